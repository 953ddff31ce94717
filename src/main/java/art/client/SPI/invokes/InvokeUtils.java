/*
 * Sends API calls as HTTP POSTs to service/route/method, where route and method come from the
 * implementing type's getRoute and getMethod. post builds the URL with the query, sends the
 * optional body and turns any status other than 200 into an exception. getValue then reads a
 * single object through a class filter, while getResponse keeps the raw bytes together with the
 * content type and the file name.
 */
package art.client.SPI.invokes;

import art.client.gost.components.accessprofiles.invokes.IReflectionMethod;
import art.library.interop.InteropParameter;
import art.library.interop.InteropResponse;

import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.StringJoiner;

/**
 * Calls of an API method: HTTP POST to service/route/method, the parameters in the query,
 * the body and the answer Java-serialized.
 */
public interface InvokeUtils {

    /**
     * The constant's lower-case name becomes the second path segment, so ART gives "/art/".
     */
    enum ROUTE {
        ART
    }

    ROUTE getRoute();

    /**
     * Its toString() is the last path segment of every call.
     */
    IReflectionMethod getMethod();

    default <T> Optional<T> getValue(String service, InteropParameter... parameters) throws Exception {
        // A null body makes post send the POST with an empty request body.
        return read(post(service, null, parameters));
    }

    default <T> Optional<T> getValue(String service, Object body) throws Exception {
        return read(post(service, body));
    }

    default Optional<InteropResponse> getResponse(String service, InteropParameter... parameters) throws Exception {
        HttpURLConnection connection = post(service, null, parameters);
        InteropResponse response;
        try (InputStream in = connection.getInputStream()) {
            response = new InteropResponse(in.readAllBytes(), connection.getContentType(), false);
        }
        String disposition = connection.getHeaderField("Content-Disposition");
        if (disposition != null) {
            // For the header attachment; filename="bill.pdf" the capture gives bill.pdf. A header
            // with no filename= does not match the pattern, so name gets the whole header text.
            response.name = disposition.replaceAll(".*filename=\"?([^\";]*)\"?.*", "$1");
        }
        return Optional.of(response);
    }

    @SuppressWarnings("unchecked")
    private <T> Optional<T> read(HttpURLConnection connection) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(connection.getInputStream())) {
            // The filter is set before readObject. Only classes under art.library.model (including
            // subpackages) and in java.lang pass, and any other class makes readObject throw
            // InvalidClassException.
            in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("art.library.model.**;java.lang.*;!*"));
            // A serialized null gives an empty Optional. The cast is unchecked, so a wrong type
            // fails only where the caller uses the value.
            return Optional.ofNullable((T) in.readObject());
        }
    }

    private HttpURLConnection post(String service, Object body, InteropParameter... parameters) throws Exception {
        // With no non-null parameters the empty value applies and no "?" is added. One parameter a
        // with value "x y" gives "?a=x+y".
        StringJoiner query = new StringJoiner("&", "?", "").setEmptyValue("");
        for (InteropParameter parameter : parameters) {
            if (parameter != null) {
                // Only the value is encoded, not the name, and null entries are skipped.
                query.add(parameter.name + "=" + URLEncoder.encode(parameter.value, StandardCharsets.UTF_8));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(service + "/"
                + getRoute().name().toLowerCase() + "/" + getMethod() + query).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The output stream is opened and closed even without a body, so the POST always carries a
        // body, possibly empty.
        try (OutputStream out = connection.getOutputStream()) {
            if (body != null) {
                ObjectOutputStream object = new ObjectOutputStream(out);
                object.writeObject(body);
                object.flush();
            }
        }
        // This call sends the request and waits for the answer. Any code but 200 throws, with the
        // server's error text decoded as UTF-8 if it sent one, otherwise the status message.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            InputStream error = connection.getErrorStream();
            throw new Exception(error == null ? connection.getResponseMessage()
                    : new String(error.readAllBytes(), StandardCharsets.UTF_8));
        }
        return connection;
    }
}
