// Stand-in for the maker's art.library (not to be had): a window with a menu bar of buttons along the top.
package art.library.gui.flat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class FlatWindow extends javax.swing.JFrame
{
	private final JPanel menu = new JPanel(new FlowLayout(FlowLayout.LEFT));

	public FlatWindow()
	{
		add(menu, BorderLayout.NORTH);
	}

	public void addButtonMenu(FlatButton button)
	{
		addComponentMenu(button);
	}

	public void addButtonSeparator()
	{
		JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
		separator.setPreferredSize(new Dimension(2, 24));
		addComponentMenu(separator);
	}

	private void addComponentMenu(Component component)
	{
		menu.add(component);
		menu.revalidate();
	}

	public void removeComponentMenu(Component component)
	{
		menu.remove(component);
		menu.revalidate();
		menu.repaint();
	}
}
