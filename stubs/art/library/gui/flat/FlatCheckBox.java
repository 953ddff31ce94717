// Stand-in for the maker's art.library (not to be had): a check box showing one text ticked, another not.
package art.library.gui.flat;

import javax.swing.JCheckBox;

public class FlatCheckBox extends JCheckBox
{
	public FlatCheckBox(String selectedText, String unselectedText)
	{
		super(unselectedText);
		addItemListener(event -> setText(isSelected() ? selectedText : unselectedText));
	}
}
