// Stand-in for the maker's art.library (not to be had): a toll customer of the SPI API.
package art.library.model.transactions.gmao.spi.payments;

import java.io.Serializable;

public class Customer implements Serializable {

    public long identifier;
    public String name;
}
