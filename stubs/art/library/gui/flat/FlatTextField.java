// Stand-in for the maker's art.library (not to be had): a text field.
package art.library.gui.flat;

public class FlatTextField extends javax.swing.JTextField
{
}
