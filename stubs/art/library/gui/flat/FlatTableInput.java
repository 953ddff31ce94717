// Stand-in for the maker's art.library (not to be had): a form, a labelled row per component.
package art.library.gui.flat;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FlatTableInput extends JPanel
{
	private final int labelWidth;

	public FlatTableInput(int labelWidth)
	{
		super(new GridBagLayout());
		this.labelWidth = labelWidth;
	}

	public void addComponent(String label, Component component)
	{
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = getComponentCount() / 2;
		constraints.insets = new Insets(2, 4, 2, 4);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		JLabel jLabel = new JLabel(label);
		jLabel.setPreferredSize(new Dimension(labelWidth, jLabel.getPreferredSize().height));
		add(jLabel, constraints);
		constraints.weightx = 1;
		add(component, constraints);
	}

	public void setEditable(boolean editable)
	{
		for (Component component : getComponents())
			component.setEnabled(editable);
	}

	public JScrollPane getScrollPane()
	{
		return new JScrollPane(this);
	}
}
