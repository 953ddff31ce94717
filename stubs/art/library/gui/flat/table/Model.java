// Stand-in for the maker's art.library (not to be had): the data and the columns of a table.
package art.library.gui.flat.table;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class Model
{
	public static class TableProperties
	{
		/** The title of the column the rows are sorted by; none such: the order they came in. */
		public String sortNameColumn;
		public boolean sortAscendent = true;
	}

	/**
	 * The rows may change from any thread; the table is told on the event thread.
	 */
	public static class TableData extends AbstractTableModel
	{
		public final TableProperties properties = new TableProperties();
		final List<TableDataColumn> columns = new ArrayList<>();
		private final List<Object> data = new ArrayList<>();
		private Object[] rows = {};
		boolean editable;

		public void addTableColumn(TableDataColumn column)
		{
			columns.add(column);
		}

		public synchronized void addData(Object row)
		{
			data.add(row);
			changed();
		}

		public synchronized void removeData(Object row)
		{
			data.remove(row);
			changed();
		}

		public synchronized void setData(Object[] rows)
		{
			data.clear();
			data.addAll(List.of(rows));
			changed();
		}

		/** The rows in the order shown. */
		synchronized Object[] getData()
		{
			List<Object> sorted = new ArrayList<>(data);
			for (int i = 0; i < columns.size(); i++)
				if (columns.get(i).title.equals(properties.sortNameColumn))
				{
					int column = i;
					Comparator<Object> order = Comparator.comparing(row -> String.valueOf(value(row, column)));
					sorted.sort(properties.sortAscendent ? order : order.reversed());
				}
			return sorted.toArray();
		}

		private void changed()
		{
			SwingUtilities.invokeLater(() ->
			{
				Object[] previous = rows;
				rows = getData();
				if (rows.length == previous.length && rows.length > 0)
					fireTableRowsUpdated(0, rows.length - 1);
				else
					fireTableDataChanged();
			});
		}

		Object getRow(int index)
		{
			return rows[index];
		}

		private Object value(Object row, int column)
		{
			try
			{
				return columns.get(column).value.get(row);
			}
			catch (Exception ex)
			{
				return null;
			}
		}

		@Override
		public int getRowCount()
		{
			return rows.length;
		}

		@Override
		public int getColumnCount()
		{
			return columns.size();
		}

		@Override
		public String getColumnName(int column)
		{
			return columns.get(column).title;
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			return value(rows[row], column);
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			return editable;
		}
	}

	public static class TableDataColumn
	{
		interface Value
		{
			Object get(Object row) throws Exception;
		}

		final String title;
		final float width;
		private final Value value;

		private TableDataColumn(String title, float width, Value value)
		{
			this.title = title;
			this.width = width;
			this.value = value;
		}

		/** Shows the row's public field of that name, else what its no-arg method of that name returns. */
		public static TableDataColumn newTableDataColumnAlphanumeric(String title, String name, float width,
				boolean editable, boolean visible, int alignment)
		{
			return new TableDataColumn(title, width, row -> read(row, name));
		}

		/** Shows what target's method of that name returns for the row. */
		public static TableDataColumn newTableDataColumnAlphanumeric(String title, Object target, String method,
				float width, boolean editable, boolean visible, int alignment)
		{
			for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass())
				for (Method candidate : type.getDeclaredMethods())
					if (candidate.getName().equals(method) && candidate.getParameterCount() == 1)
					{
						candidate.setAccessible(true);
						return new TableDataColumn(title, width, row -> candidate.invoke(target, row));
					}
			throw new IllegalArgumentException(method);
		}

		/** Shows a long epoch-ms field as dd/MM/yyyy HH:mm:ss. */
		public static TableDataColumn newTableDataColumnDateTime(String title, String name, float width,
				boolean editable, boolean visible, int alignment)
		{
			return new TableDataColumn(title, width, row ->
			{
				long timestamp = (Long) read(row, name);
				return timestamp == 0 ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(timestamp);
			});
		}

		private static Object read(Object row, String name) throws Exception
		{
			try
			{
				return row.getClass().getField(name).get(row);
			}
			catch (NoSuchFieldException ex)
			{
				return row.getClass().getMethod(name).invoke(row);
			}
		}
	}
}
