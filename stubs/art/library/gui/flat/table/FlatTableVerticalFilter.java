// Stand-in for the maker's art.library (not to be had): a table of row objects, in a scroll pane.
package art.library.gui.flat.table;

import art.library.gui.flat.table.Model.TableData;

import java.awt.BorderLayout;
import java.util.stream.IntStream;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class FlatTableVerticalFilter extends JPanel
{
	public final TableData tableData = new TableData();
	public JTable table;

	public FlatTableVerticalFilter()
	{
		super(new BorderLayout());
	}

	/** Builds the table from tableData's columns. */
	public void initialise()
	{
		table = new JTable(tableData);
		for (int i = 0; i < tableData.columns.size(); i++)
			table.getColumnModel().getColumn(i).setPreferredWidth((int) (tableData.columns.get(i).width * 100));
		add(new JScrollPane(table));
	}

	/** The row objects in order. */
	public Object[] getData()
	{
		return tableData.getData();
	}

	public Object[] getSelectedData()
	{
		return IntStream.of(table.getSelectedRows()).mapToObj(tableData::getRow).toArray();
	}

	public void setEditable(boolean editable)
	{
		tableData.editable = editable;
	}

	public void allowEditing(boolean allow)
	{
		tableData.editable = allow;
	}

	public void addFlatTableListener(FlatTableListener listener)
	{
		table.getSelectionModel().addListSelectionListener(event ->
		{
			if (!event.getValueIsAdjusting())
				listener.selectionChanged(getSelectedData());
		});
	}
}
