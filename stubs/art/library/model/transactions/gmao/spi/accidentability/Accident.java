// Stand-in for the maker's art.library (not to be had): an accident of the SPI API.
package art.library.model.transactions.gmao.spi.accidentability;

import java.io.Serializable;

public class Accident implements Serializable {

    public long number;
}
