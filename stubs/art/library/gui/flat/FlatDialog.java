// Stand-in for the maker's art.library (not to be had): a modal message dialog.
package art.library.gui.flat;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class FlatDialog
{
	/** type 3 is an error */
	public static void showDialog(JFrame owner, String title, String message, boolean modal, byte type)
	{
		JOptionPane.showMessageDialog(owner, message, title,
				type == 3 ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
	}
}
