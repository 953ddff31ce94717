// Stand-in for the maker's art.library (not to be had): told the selected rows' objects.
package art.library.gui.flat.table;

public interface FlatTableListener
{
	void selectionChanged(Object[] data);
}
