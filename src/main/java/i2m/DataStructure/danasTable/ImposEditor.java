package i2m.DataStructure.danasTable;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Editor of the text cells of the session table, a plain text field.
 */
public class ImposEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 1L;

	public ImposEditor() {
		// A DefaultCellEditor on a text field starts editing on a double click.
		super(new JTextField());
	}
}
