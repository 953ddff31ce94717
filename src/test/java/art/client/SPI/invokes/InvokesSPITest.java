/*
 * Runs the calls of InvokesSPI and InvokesSPIReports against one SPIServer started once on a free
 * port, with WindowSPI's two service URLs pointed at it. All tests share that server's records, so
 * counts such as "one segment left" hold only because no other test here stores those kinds of
 * record. The error test points the URLs at a closed port and at a bare server for a while, and
 * restores them in finally blocks so later tests still reach the shared server.
 */
package art.client.SPI.invokes;

import static org.junit.jupiter.api.Assertions.*;

import art.client.SPI.WindowSPI;
import art.client.SPI.invokes.InvokesSPIReports.FORMAT;
import art.client.SPI.invokes.InvokesSPIReports.REPORT_TYPE;
import art.library.interop.InteropResponse;
import art.library.model.report.ReportStatus;
import art.library.model.transactions.gmao.spi.accidentability.Accident;
import art.library.model.transactions.gmao.spi.dictionary.Dictionary;
import art.library.model.transactions.gmao.spi.payments.Customer;
import art.library.model.transactions.gmao.spi.payments.Rate;
import art.library.model.transactions.gmao.spi.traffic.Segment;
import art.stubs.SPIServer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Every call of InvokesSPI and InvokesSPIReports against the SPI server stand-in.
 */
class InvokesSPITest {

    private static HttpServer server;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, and the port actually bound is read back from
        // the address.
        server = SPIServer.start(0);
        point(server.getAddress().getPort());
    }

    /**
     * Rewrites both service URLs to the given local port.
     */
    static void point(int port) {
        WindowSPI.configurationService = "http://localhost:" + port + "/configuration";
        WindowSPI.reportService = "http://localhost:" + port + "/report";
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void listDictionariesCreatesTheMissingOnes() throws Exception {
        // Before any listing, dct2 is absent. After listDictionaries it exists, so the listing
        // itself stored dct1 to dct4.
        assertTrue(InvokesSPI.getDictionary("dct2").isEmpty());
        Dictionary[] dictionaries = InvokesSPI.listDictionaries().get();
        assertArrayEquals(new String[]{"dct1", "dct2", "dct3", "dct4"},
                Stream.of(dictionaries).map(dictionary -> dictionary.name).toArray());
        assertEquals("dct2", InvokesSPI.getDictionary("dct2").get().name);
        // The first delete finds the dictionary and gives true, and the second finds nothing and
        // gives false.
        assertTrue(InvokesSPI.deleteDictionary("dct2").get());
        assertFalse(InvokesSPI.deleteDictionary("dct2").get());
        assertTrue(InvokesSPI.getDictionary("dct2").isEmpty());
        // Storing the copy obtained from the listing brings dct2 back.
        assertTrue(InvokesSPI.setDictionary(dictionaries[1]).get());
        assertEquals("dct2", InvokesSPI.getDictionary("dct2").get().name);
    }

    @Test
    void segmentsAreListedByNumber() throws Exception {
        // The segments are stored as 9 then 7, so getting 7, 9 back shows the list is ordered by
        // number and not by insertion.
        for (int number : new int[]{9, 7}) {
            Segment segment = new Segment();
            segment.number = number;
            assertTrue(InvokesSPI.setSegment(segment).get());
        }
        // The numbers are boxed Integers, hence the Object array on the left.
        assertArrayEquals(new Object[]{7, 9}, Stream.of(InvokesSPI.listSegments().get()).map(s -> s.number).toArray());
        assertEquals(9, InvokesSPI.getSegment(9).get().number);
        assertTrue(InvokesSPI.deleteSegment(9).get());
        // After the delete, the NoException variant gives an empty Optional for 9. Only 7 remains.
        assertTrue(InvokesSPI.getSegmentNoException(9).isEmpty());
        assertEquals(1, InvokesSPI.listSegments().get().length);
    }

    @Test
    void customersAreKeyedByIdentifier() throws Exception {
        Customer customer = new Customer();
        customer.identifier = 5;
        customer.name = "Transportes";
        // The first result is left unchecked. Storing the same identifier 5 again replaces the
        // customer instead of adding one, giving one customer with the newer name.
        InvokesSPI.setCustomer(customer);
        customer.name = "Autocares";
        assertTrue(InvokesSPI.setCustomer(customer).get());
        assertEquals(1, InvokesSPI.listCustomers().get().length);
        assertEquals("Autocares", InvokesSPI.getCustomer(5).get().name);
        assertTrue(InvokesSPI.deleteCustomer(5).get());
        assertEquals(0, InvokesSPI.listCustomers().get().length);
    }

    @Test
    void rates() throws Exception {
        Rate rate = new Rate();
        rate.number = 3;
        assertTrue(InvokesSPI.setRate(rate).get());
        assertEquals(3, InvokesSPI.listRates().get()[0].number);
        assertEquals(3, InvokesSPI.getRate(3).get().number);
        assertTrue(InvokesSPI.deleteRate(3).get());
        assertTrue(InvokesSPI.getRateNoException(3).isEmpty());
    }

    @Test
    void accidents() throws Exception {
        Accident accident = new Accident();
        // 4,000,000,000 is above the int range, so the number must travel as a long through set,
        // list, get and delete.
        accident.number = 4_000_000_000L;
        assertTrue(InvokesSPI.setAccident(accident).get());
        assertEquals(accident.number, InvokesSPI.listAccidents().get()[0].number);
        assertEquals(accident.number, InvokesSPI.getAccident(accident.number).get().number);
        assertTrue(InvokesSPI.deleteAccident(accident.number).get());
        assertTrue(InvokesSPI.getAccidentNoException(accident.number).isEmpty());
    }

    @Test
    void reportsAreMadeListedDownloadedAndDeleted() throws Exception {
        long now = System.currentTimeMillis();
        // Covers the last 24 hours (86,400,000 ms) for segments 101 and 102, waited for (true),
        // and named bill.
        ReportStatus waited = InvokesSPIReports.getReport(REPORT_TYPE.BILLING, FORMAT.PDF, new Integer[]{101, 102},
                now - 86_400_000L, now, "3600", 2, true, "bill").get();
        // State 2 is the finished state here, the one the polling below waits for. The returned
        // data holds the report's key and each segment number on its own line.
        assertEquals(2, waited.state);
        String text = new String(waited.data, StandardCharsets.UTF_8);
        assertTrue(text.contains("xunta.spi.billing") && text.contains("\n101\n102\n"), text);

        InteropResponse download = InvokesSPIReports.downloadReport(waited.identifier).get();
        // The download returns the same bytes. Its name is "bill" plus the PDF extension, taken
        // from the Content-Disposition header.
        assertArrayEquals(waited.data, (byte[]) download.getResponse());
        assertEquals("bill.pdf", download.name);
        assertEquals("application/pdf", download.mimeType);

        // Not waited for (false), so the call returns while the report is still in state 1.
        ReportStatus pending = InvokesSPIReports.getReport(REPORT_TYPE.COUNTING_LANES, FORMAT.XLSX, new Integer[]{103},
                now, now, "60", 0, false, "").get();
        assertEquals(1, pending.state);
        ReportStatus listed = null;
        // Polls at most 50 times at 100 ms, about 5 s, until the report is listed and has left
        // state 1.
        for (int i = 0; i < 50 && (listed == null || listed.state == 1); i++) {
            Thread.sleep(100);
            listed = Stream.of(InvokesSPIReports.listReports().get())
                    .filter(report -> report.identifier.equals(pending.identifier)).findFirst().orElse(null);
        }
        assertEquals(2, listed.state);

        // A second delete of the same identifier gives false, and only the billing report made
        // above is left.
        assertTrue(InvokesSPIReports.deleteReport(pending.identifier).get());
        assertFalse(InvokesSPIReports.deleteReport(pending.identifier).get());
        assertEquals(1, InvokesSPIReports.listReports().get().length);
    }

    @Test
    void errorsThrowOrGiveEmpty() throws Exception {
        // The server's error text for an unknown identifier names it, and post passes that text on
        // as the exception message.
        Exception error = assertThrows(Exception.class, () -> InvokesSPIReports.downloadReport("unknown"));
        assertTrue(error.getMessage().contains("unknown"), error.getMessage());
        // The NoException variant turns the same failure into an empty Optional.
        assertTrue(InvokesSPIReports.downloadReportNoException("unknown").isEmpty());
        assertTrue(InvokesSPI.setSegmentNoException(null).isEmpty());

        // Starting and at once stopping a server gives a port that nothing listens on, so every
        // call there fails to connect.
        HttpServer down = SPIServer.start(0);
        down.stop(0);
        point(down.getAddress().getPort());
        try {
            assertTrue(InvokesSPI.listDictionariesNoException().isEmpty());
            assertTrue(InvokesSPIReports.listReportsNoException().isEmpty());
        } finally {
            point(server.getAddress().getPort());
        }

        // A bare server answers every path with a serialized java.io.File. That class is outside
        // the allowed packages, so reading the answer must throw InvalidClassException.
        HttpServer other = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        other.createContext("/", exchange -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(new File("spi"));
            }
            // The length is known beforehand, so it is sent as a fixed content length.
            exchange.sendResponseHeaders(200, bytes.size());
            exchange.getResponseBody().write(bytes.toByteArray());
            exchange.close();
        });
        other.start();
        point(other.getAddress().getPort());
        try {
            assertThrows(InvalidClassException.class, () -> InvokesSPI.getSegment(101));
        } finally {
            other.stop(0);
            point(server.getAddress().getPort());
        }
    }
}
