// Stand-in for the maker's art.library (not to be had): a split pane keeping a proportional
// divider location given before it is on screen until it is.
package art.library.gui.flat;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JSplitPane;

public class FlatSplitPane extends JSplitPane
{
	private double proportion = -1;

	public FlatSplitPane(int orientation, Component left, Component right)
	{
		super(orientation, left, right);
		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentResized(ComponentEvent e)
			{
				if (proportion >= 0)
					setDividerLocation(proportion);
			}
		});
	}

	@Override
	public void setDividerLocation(double proportion)
	{
		if (getWidth() > 0)
		{
			this.proportion = -1;
			super.setDividerLocation(proportion);
		}
		else
			this.proportion = proportion;
	}
}
