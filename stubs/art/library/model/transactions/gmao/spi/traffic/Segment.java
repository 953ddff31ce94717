// Stand-in for the maker's art.library (not to be had): a road segment of the SPI API.
package art.library.model.transactions.gmao.spi.traffic;

import java.io.Serializable;

public class Segment implements Serializable {

    public int number;
}
