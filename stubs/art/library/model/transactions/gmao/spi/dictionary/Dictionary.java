// Stand-in for the maker's art.library (not to be had): a dictionary of the SPI API.
package art.library.model.transactions.gmao.spi.dictionary;

import java.io.Serializable;

public class Dictionary implements Serializable {

    public String name;
}
