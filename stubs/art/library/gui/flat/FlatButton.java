// Stand-in for the maker's art.library (not to be had): a button with an icon and a look.
package art.library.gui.flat;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

public class FlatButton extends JButton
{
	public static class Look
	{
		public int horizontalAlignment = SwingConstants.LEFT;
	}

	private Look look;

	public FlatButton(String text)
	{
		super(text);
		look = new Look();
	}

	public void setIcon(URL url)
	{
		setIcon(new ImageIcon(url));
	}

	public Look getLook()
	{
		return look;
	}

	@Override
	public int getHorizontalAlignment()
	{
		return look == null ? super.getHorizontalAlignment() : look.horizontalAlignment;
	}
}
