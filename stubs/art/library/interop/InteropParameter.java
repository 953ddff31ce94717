// Stand-in for the maker's art.library (not to be had): a parameter of an API call.
package art.library.interop;

public class InteropParameter {

    public final String name;
    public final String value;

    public InteropParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
