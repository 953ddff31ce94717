// Stand-in for the maker's art.library (not to be had): the renderer of a combo box's items.
package art.library.gui.flat.combobox;

public class FlatComboBoxItemRenderer extends javax.swing.DefaultListCellRenderer
{
}
