/*
 * Stand-in for the SPI API server (it cannot be had): it keeps its data in memory, speaks the
 * protocol of InvokeUtils (POST service/art/method, the parameters in the query, the body and the
 * answer Java-serialized; an error is any other status with its text) and renders each report as
 * a plain text table. Start: java -cp target/spi-client.jar art.stubs.SPIServer [port] [data file]
 */
package art.stubs;

import art.library.model.report.ReportStatus;
import art.library.model.transactions.gmao.spi.accidentability.Accident;
import art.library.model.transactions.gmao.spi.dictionary.Dictionary;
import art.library.model.transactions.gmao.spi.payments.Customer;
import art.library.model.transactions.gmao.spi.payments.Rate;
import art.library.model.transactions.gmao.spi.traffic.Segment;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SPIServer {

    /** The configuration's types, with the field that keys them. */
    private static final Map<Class<?>, String> KEYS = Map.of(Dictionary.class, "name", Segment.class, "number",
            Customer.class, "identifier", Rate.class, "number", Accident.class, "number");
    private static final Pattern CONFIGURATION_METHOD = Pattern.compile("(list|get|set|delete)(\\w+?)s?");

    private final Map<Class<?>, Map<Object, Object>> configuration = new HashMap<>();
    private final Map<String, ReportStatus> reports = new LinkedHashMap<>();
    /** One thread handles every request and background report, so the data need no locks. */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });

    private interface Call {
        Object answer(String method, Map<String, String> parameters, Object body, Headers headers) throws Exception;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Files.readAllLines(Path.of(args[1])) : List.of());
    }

    public static HttpServer start(int port) throws Exception {
        return start(port, List.of());
    }

    /** data: lines "segment <number>" and "customer <identifier> <name>" */
    private static HttpServer start(int port, List<String> data) throws Exception {
        SPIServer spi = new SPIServer();
        for (String line : data) {
            String[] fields = line.trim().split("\\s+", 3);
            if (fields[0].equals("segment")) {
                Segment segment = new Segment();
                segment.number = Integer.parseInt(fields[1]);
                spi.store(segment);
            } else if (fields[0].equals("customer")) {
                Customer customer = new Customer();
                customer.identifier = Long.parseLong(fields[1]);
                customer.name = fields[2];
                spi.store(customer);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/configuration/art/", exchange -> spi.answer(exchange, spi::configuration));
        server.createContext("/report/art/", exchange -> spi.answer(exchange, spi::report));
        server.setExecutor(spi.executor);
        server.start();
        return server;
    }

    private void answer(HttpExchange exchange, Call call) throws IOException {
        try (exchange) {
            int status = 200;
            byte[] reply;
            try {
                byte[] request = exchange.getRequestBody().readAllBytes();
                Object body = null;
                if (request.length > 0) {
                    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(request));
                    in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("art.library.model.**;java.lang.*;!*"));
                    body = in.readObject();
                }
                Map<String, String> parameters = new HashMap<>();
                String query = exchange.getRequestURI().getRawQuery();
                for (String parameter : query == null ? new String[0] : query.split("&")) {
                    String[] pair = parameter.split("=", 2);
                    parameters.put(pair[0], URLDecoder.decode(pair.length > 1 ? pair[1] : "", StandardCharsets.UTF_8));
                }
                String path = exchange.getRequestURI().getPath();
                Object answer = call.answer(path.substring(path.lastIndexOf('/') + 1), parameters, body,
                        exchange.getResponseHeaders());
                if (answer instanceof byte[]) {
                    reply = (byte[]) answer;
                } else {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                        out.writeObject(answer);
                    }
                    reply = bytes.toByteArray();
                }
            } catch (Exception ex) {
                status = 500;
                reply = String.valueOf(ex.getMessage()).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, reply.length);
            exchange.getResponseBody().write(reply);
        }
    }

    private Object configuration(String method, Map<String, String> parameters, Object body, Headers headers)
            throws Exception {
        Matcher matcher = CONFIGURATION_METHOD.matcher(method);
        Class<?> type = !matcher.matches() ? null : KEYS.keySet().stream()
                .filter(candidate -> candidate.getSimpleName().equals(matcher.group(2))).findFirst().orElse(null);
        if (type == null) {
            throw new IllegalArgumentException("Unknown method " + method);
        }
        Map<Object, Object> table = configuration.computeIfAbsent(type, key -> new TreeMap<>());
        Object key = type == Dictionary.class ? parameters.get("name")
                : parameters.containsKey("number") ? Long.valueOf(parameters.get("number")) : null;
        switch (matcher.group(1)) {
            case "list":
                return table.values().toArray((Object[]) Array.newInstance(type, 0));
            case "get":
                return table.get(key);
            case "set":
                store(type.cast(body));
                return Boolean.TRUE;
            default:
                return table.remove(key) != null;
        }
    }

    private void store(Object value) throws Exception {
        Object key = value.getClass().getField(KEYS.get(value.getClass())).get(value);
        configuration.computeIfAbsent(value.getClass(), type -> new TreeMap<>())
                .put(key instanceof Number ? (Object) ((Number) key).longValue() : key, value);
    }

    private Object report(String method, Map<String, String> parameters, Object body, Headers headers) {
        String identifier = parameters.get("identifier");
        switch (method) {
            case "getReport":
                ReportStatus status = new ReportStatus();
                status.identifier = UUID.randomUUID().toString();
                status.name = parameters.getOrDefault("filename",
                        parameters.get("report") + "-" + parameters.get("from") + "-" + parameters.get("to"));
                status.format = parameters.get("format");
                status.state = 1;
                status.progress = 0;
                status.timestampStart = System.currentTimeMillis();
                reports.put(status.identifier, status);
                if (Boolean.parseBoolean(parameters.get("wait"))) {
                    render(status, parameters);
                } else {
                    // runs on the one thread once this answer, still generating, is sent
                    executor.execute(() -> render(status, parameters));
                }
                return status;
            case "listReports":
                return reports.values().toArray(new ReportStatus[0]);
            case "downloadReport":
                ReportStatus report = reports.get(identifier);
                if (report == null || report.data == null) {
                    throw new IllegalArgumentException("Report " + identifier + " is unknown or has no data");
                }
                headers.set("Content-Type", report.getMimeType());
                headers.set("Content-Disposition", "attachment; filename=\"" + report.getFilename() + "\"");
                return report.data;
            case "deleteReport":
                return reports.remove(identifier) != null;
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    private static void render(ReportStatus status, Map<String, String> parameters) {
        try {
            if (LocalDate.parse(parameters.get("from"), DateTimeFormatter.BASIC_ISO_DATE)
                    .isAfter(LocalDate.parse(parameters.get("to"), DateTimeFormatter.BASIC_ISO_DATE))) {
                throw new IllegalArgumentException("From is after To");
            }
            StringBuilder text = new StringBuilder();
            for (String name : List.of("report", "format", "from", "to", "period", "customer")) {
                text.append(name).append(": ").append(parameters.get(name)).append('\n');
            }
            text.append("\nsegment\n");
            for (String segment : parameters.get("segments").split(",")) {
                text.append(segment).append('\n');
            }
            status.data = text.toString().getBytes(StandardCharsets.UTF_8);
            status.state = 2;
            status.progress = 100;
        } catch (Exception ex) {
            status.state = 3;
        }
        status.timestampEnd = System.currentTimeMillis();
    }
}
