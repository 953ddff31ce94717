// Stand-in for the maker's art.library (not to be had): class-path resources.
package art.library.utils.resources;

import java.net.URL;

public class Resources {

    public static URL getResourceURL(String path) {
        return Resources.class.getClassLoader().getResource(path);
    }
}
