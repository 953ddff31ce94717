/*
 * A BorderLayout panel whose north, center and south slots each hold at most one component,
 * replaced when set again. Fluent methods draw light-gray matte lines above and/or below it, and
 * getPanelWithTitle wraps it in a new panel with a padded label on top. The empty reload,
 * selection, deselection and timer hooks do nothing here and are left for subclasses to override.
 */
package art.client.GUI.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ArticFlatPanel extends JPanel
{
	public ArticFlatPanel()
	{
		super(new BorderLayout());
	}

	public void setNorthComponent(Component component)
	{
		setComponent(component, BorderLayout.NORTH);
	}

	public void setCenterComponent(Component component)
	{
		setComponent(component, BorderLayout.CENTER);
	}

	public void setSouthComponent(Component component)
	{
		setComponent(component, BorderLayout.SOUTH);
	}

	private void setComponent(Component component, String place)
	{
		// The old occupant is removed first so it does not linger as a child of the container;
		// revalidate and repaint then make the swap show on a panel already on screen.
		Component current = ((BorderLayout) getLayout()).getLayoutComponent(place);

		if (current != null)
			remove(current);

		add(component, place);
		revalidate();
		repaint();
	}

	public static ArticFlatPanel getPanelWith(Component component)
	{
		ArticFlatPanel panel = new ArticFlatPanel();
		panel.setCenterComponent(component);
		return panel;
	}

	public ArticFlatPanel withTopBorder()
	{
		return withBorders(1, 0);
	}

	public ArticFlatPanel withBottomBorder()
	{
		return withBorders(0, 1);
	}

	public ArticFlatPanel withTopAndBottomBorders()
	{
		return withBorders(1, 1);
	}

	/**
	 * Widths are in pixels, with none on the left or right.
	 */
	private ArticFlatPanel withBorders(int top, int bottom)
	{
		setBorder(BorderFactory.createMatteBorder(top, 0, bottom, 0, Color.LIGHT_GRAY));
		return this;
	}

	/**
	 * Returns a new outer panel holding this one in its center; this panel itself gets no label.
	 */
	public ArticFlatPanel getPanelWithTitle(String title)
	{
		ArticFlatPanel panel = getPanelWith(this);
		JLabel label = new JLabel(title);
		label.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		panel.setNorthComponent(label);
		return panel;
	}

	public void reload()
	{
	}

	public void selection()
	{
	}

	public void deselection()
	{
	}

	public void timer()
	{
	}
}
