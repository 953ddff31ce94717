// Stand-in for the maker's art.library (not to be had): a toll rate of the SPI API.
package art.library.model.transactions.gmao.spi.payments;

import java.io.Serializable;

public class Rate implements Serializable {

    public int number;
}
