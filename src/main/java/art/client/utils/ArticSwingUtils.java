package art.client.utils;

import art.library.gui.flat.FlatSplitPane;
import art.library.gui.flat.table.FlatTableListener;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JSplitPane;

public class ArticSwingUtils
{
	public static JSplitPane getHorizontalSplitPane(Component left, Component right)
	{
		return new FlatSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
	}

	/**
	 * The container and all the components below it.
	 */
	public static List<Component> getAllComponents(Container container)
	{
		List<Component> components = new ArrayList<>();
		components.add(container);

		for (Component component : container.getComponents())
			if (component instanceof Container)
				components.addAll(getAllComponents((Container) component));
			else
				components.add(component);

		return components;
	}

	/**
	 * A listener handing the selected row objects to the consumer each time the selection changes.
	 */
	public static FlatTableListener getFlatTableListenerSelection(Consumer<Object[]> consumer)
	{
		return consumer::accept;
	}
}
