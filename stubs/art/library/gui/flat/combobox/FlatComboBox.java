// Stand-in for the maker's art.library (not to be had): a combo box whose items can be replaced.
package art.library.gui.flat.combobox;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class FlatComboBox extends JComboBox<Object>
{
	/** Replaces the items, the first selected. */
	public void setItems(Object[] items)
	{
		setModel(new DefaultComboBoxModel<>(items));
	}
}
