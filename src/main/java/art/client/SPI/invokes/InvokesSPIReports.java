/*
 * Requests, lists, downloads and deletes reports through WindowSPI.reportService and saves report
 * bytes to a file the user picks. getReport turns its arguments into named InteropParameters,
 * using the REPORT_TYPE and FORMAT parameter strings, a comma-joined segment list and
 * day-resolution dates, and returns the service's ReportStatus. The saveReport overloads take
 * either a downloaded InteropResponse or a ReportStatus carrying data, show a Swing save dialog
 * and write the bytes. Each throwing call has a NoException twin that returns Optional.empty() on
 * any Exception.
 */
package art.client.SPI.invokes;

import art.client.SPI.WindowSPI;
import art.client.gost.components.accessprofiles.invokes.IReflectionMethod;
import art.client.models.Shared;
import art.library.gui.flat.FlatToast;
import art.library.interop.InteropParameter;
import art.library.interop.InteropResponse;
import art.library.model.report.ReportStatus;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * Class containing method calls for obtaining information from SPI API.
 */
public class InvokesSPIReports {

    /**
     * Every constant uses ROUTE.ART; DOWNLOAD_REPORT is invoked through getResponse instead of
     * getValue, so its caller gets the whole InteropResponse rather than a decoded value.
     */
    public enum INVOKE implements InvokeUtils {

        DOWNLOAD_REPORT(ROUTE.ART, "downloadReport"),
        DELETE_REPORT(ROUTE.ART, "deleteReport"),
        LIST_REPORTS(ROUTE.ART, "listReports"),
        GET_REPORT(ROUTE.ART, "getReport");

        private final ROUTE route;
        private final IReflectionMethod method;

        private INVOKE(ROUTE route, String method) {
            this.route = route;
            this.method = new IReflectionMethod() {
                @Override
                public String toString() {
                    return method;
                }
            };
        }

        public ROUTE getRoute() {
            return route;
        }

        public IReflectionMethod getMethod() {
            return method;
        }
    }

    public enum REPORT_TYPE {
        COUTING_DIRECTIONS("counting.directions"),
        COUNTING_LANES("counting.lanes"),
        LEVEL_OF_SERVICE("los"),
        BILLING("billing");
        private final String parameter;

        private REPORT_TYPE(String parameter) {
            this.parameter = parameter;
        }

        /**
         * Prefixes the short key with "xunta.spi.", e.g. LEVEL_OF_SERVICE yields "xunta.spi.los",
         * which getReport sends as the report parameter.
         */
        public String getParameter() {
            return "xunta.spi." + parameter;
        }
    }

    public enum FORMAT {
        XLSX("xlsx"),
        PDF("pdf");
        private final String parameter;

        private FORMAT(String parameter) {
            this.parameter = parameter;
        }

        public String getParameter() {
            return parameter;
        }
    }

    /**
     * Each constant carries a message key and a length in seconds: 60, 900, 3600, 43200 and 86400.
     * Later constants are computed from earlier ones, so they must stay declared after the
     * constant they read.
     */
    public enum PERIOD {

        ONE_MINUTE("1 minute", 60),
        FIFTEEN_MINUTES("15 minutes", 15 * ONE_MINUTE.seconds),
        ONE_HOUR("1 hour", 60 * ONE_MINUTE.seconds),
        TWELVE_HOURS("12 hours", 12 * ONE_HOUR.seconds),
        ONE_DAY("1 day", 24 * ONE_HOUR.seconds);
        public final String text;
        public final int seconds;

        private PERIOD(String period, int seconds) {
            this.text = period;
            this.seconds = seconds;
        }

        @Override
        public String toString() {
            // Display text goes through Shared.getMessage rather than showing the raw key;
            // getReport receives its period as a separate string, not from this method.
            return Shared.getMessage(this.text);
        }
    }

    public static Optional<ReportStatus> getReport(REPORT_TYPE type, FORMAT format, Integer[] segments, long from, long to, String period, long customer, boolean wait, String filename) throws Exception {
        String startDate = "";
        String endDate = "";
        // Both timestamps are epoch milliseconds formatted as yyyyMMdd in the JVM default time
        // zone, so the time of day is dropped and two instants on the same local day give the same
        // string.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        startDate = dateFormat.format(from);
        endDate = dateFormat.format(to);

        System.out.println("GetReport: " + type.getParameter() + ", period=" + period
                + ", from=" + from + ", to=" + to + ", segments="+segments.length
                + ", format=" + format.getParameter() + ", customer=" + customer);
        // The period is lowercased, customer and wait are sent as their decimal and true/false
        // strings, and an empty filename leaves a null slot in place of the filename parameter
        // instead of sending an empty value.
        Optional<ReportStatus> response = INVOKE.GET_REPORT.getValue(
                WindowSPI.reportService,
                new InteropParameter[]{
                    new InteropParameter("report", type.getParameter()),
                    new InteropParameter("format", format.getParameter()),
                    new InteropParameter("segments", getSegments(segments)),
                    new InteropParameter("from", startDate),
                    new InteropParameter("to", endDate),
                    new InteropParameter("period", period.toLowerCase()),
                    new InteropParameter("customer", String.valueOf(customer)),
                    filename.isEmpty() ? null : new InteropParameter("filename", filename),
                    new InteropParameter("wait", String.valueOf(wait)),});
        return Optional.of(response.get());
    }

    public static Optional<ReportStatus[]> listReports() throws Exception {
        Optional<ReportStatus[]> response = INVOKE.LIST_REPORTS.getValue(WindowSPI.reportService);
        return Optional.of(response.get());
    }

    public static Optional<InteropResponse> downloadReport(String identifier) throws Exception {
        // Returns the getResponse Optional unchanged, so the caller receives the full
        // InteropResponse whose name and payload saveReport reads.
        Optional<InteropResponse> response = INVOKE.DOWNLOAD_REPORT.getResponse(WindowSPI.reportService, new InteropParameter[]{new InteropParameter("identifier", identifier)});
        return response;
    }

    public static Optional<Boolean> deleteReport(String identifier) throws Exception {
        Optional<Boolean> response = INVOKE.DELETE_REPORT.getValue(WindowSPI.reportService, new InteropParameter[]{new InteropParameter("identifier", identifier)});
        return Optional.of(response.get());
    }

    // Methods returning an empty result instead of throwing
    public static Optional<ReportStatus> getReportNoException(REPORT_TYPE type, FORMAT format, Integer[] segments, long from, long to, String period, long customer, boolean wait, String filename) {
        // Any Exception, including runtime ones raised while building the parameters, becomes
        // Optional.empty(), so the cause of the failure is not visible to the caller.
        try {
            return getReport(type, format, segments, from, to, period, customer, wait, filename);
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    public static Optional<ReportStatus[]> listReportsNoException() {
        try {
            return listReports();
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    public static Optional<InteropResponse> downloadReportNoException(String identifier) {
        try {
            return downloadReport(identifier);
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    public static Optional<Boolean> deleteReportNoException(String identifier) {
        try {
            return deleteReport(identifier);
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    private static String getSegments(Integer[] segments) {
        // Null or empty input yields an empty string; otherwise values are joined in array order
        // with commas and no spaces, e.g. {3, 7, 12} becomes "3,7,12" and {5} becomes "5". The
        // final get() cannot fail because the guard ensures at least one element.
        if (segments==null || segments.length < 1) return "";
        return Stream.of(segments)
                .map(String::valueOf)
                .reduce((acc, next) -> acc + "," + next)
                .get();
    }
    
    public static void saveReport(InteropResponse response, Component com) {
      String fileName = response.name;
        // The dialog opens in the home directory with the response name pre-filled and an xls
        // filter selected; the filter only narrows what is listed and does not add an extension to
        // the chosen name.
        FileNameExtensionFilter fileNameExtensionFilter = new FileNameExtensionFilter("xls", "xls");
        JFileChooser jFileChooser = new JFileChooser();
        jFileChooser.setDialogTitle(Shared.getMessage("Save the file"));
        jFileChooser.setCurrentDirectory(FileSystemView.getFileSystemView().getHomeDirectory());
        jFileChooser.setSelectedFile(new File(fileName));
        jFileChooser.addChoosableFileFilter(fileNameExtensionFilter);
        jFileChooser.setFileFilter(fileNameExtensionFilter);
        jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int userSelection = jFileChooser.showSaveDialog(com);
        // Only an approved dialog leads to a write; cancel or error returns without touching the
        // file system. The payload is cast to byte[], so the response must carry raw bytes, and
        // Files.write with default options creates the file or overwrites an existing one before
        // the toast is shown.
        if (userSelection == JFileChooser.APPROVE_OPTION) {  //IF PRESS THE OPTION THAT SAVES FILE
            try {
                File fileToSave = jFileChooser.getSelectedFile();
                Path file = Paths.get(fileToSave.getAbsolutePath());
                if (Files.write(file,  (byte[]) response.getResponse()) != null) {
                    FlatToast.showToast(SwingUtilities.getWindowAncestor(com), Shared.getMessage("File") + " " + file.getFileName() + " " + Shared.getMessage("saved correctly") + ".", (byte) 0);
                }
            } catch (IOException ex) {
            }
        }
    }
    
    public static void saveReport(ReportStatus status, Component com) {
        // Wraps the status data and mime type in a new InteropResponse and names it after the
        // status filename, so the other overload can pre-fill the dialog with that name.
        InteropResponse response = new InteropResponse(status.data, status.getMimeType(), false);
        response.name = status.getFilename();
        saveReport(response, com);
    }
    
}
