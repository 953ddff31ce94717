// Stand-in for the maker's art.library (not to be had): a short message that closes by itself.
package art.library.gui.flat;

import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

public class FlatToast
{
	public static void showToast(Window owner, String message, byte type)
	{
		JWindow toast = new JWindow(owner);
		JLabel label = new JLabel(message);
		label.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
		toast.add(label);
		toast.pack();
		toast.setLocationRelativeTo(owner);
		toast.setVisible(true);

		Timer timer = new Timer(3000, event -> toast.dispose());
		timer.setRepeats(false);
		timer.start();
	}
}
