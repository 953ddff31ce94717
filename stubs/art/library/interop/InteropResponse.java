// Stand-in for the maker's art.library (not to be had): the raw answer of an API call.
package art.library.interop;

public class InteropResponse {

    public String name;
    public final String mimeType;
    private final Object response;

    public InteropResponse(Object response, String mimeType, boolean compressed) {
        this.response = response;
        this.mimeType = mimeType;
    }

    public Object getResponse() {
        return response;
    }
}
