// Stand-in for the maker's art.library (not to be had): the state of a report on the SPI server.
package art.library.model.report;

import java.io.Serializable;

public class ReportStatus implements Serializable {

    public String identifier;
    public String name;
    public String format;
    /** 1 generating, 2 finished properly, 3 finished with errors */
    public Integer state;
    /** percent */
    public Integer progress;
    public long timestampStart;
    public long timestampEnd;
    public byte[] data;

    public String getFilename() {
        return name + "." + format;
    }

    public String getMimeType() {
        switch (format) {
            case "xlsx":
                return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "pdf":
                return "application/pdf";
            default:
                return "application/octet-stream";
        }
    }
}
