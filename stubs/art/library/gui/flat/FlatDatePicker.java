// Stand-in for the maker's art.library (not to be had): a date field starting at today.
package art.library.gui.flat;

import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

public class FlatDatePicker extends JSpinner
{
	public FlatDatePicker(byte type, int size, boolean editable, boolean time)
	{
		super(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_MONTH));
		setEditor(new JSpinner.DateEditor(this, "dd/MM/yyyy"));
	}

	/** The chosen day at 00:00, in epoch ms. */
	public long getTimestamp()
	{
		ZoneId zone = ZoneId.systemDefault();
		return ((Date) getValue()).toInstant().atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli();
	}
}
