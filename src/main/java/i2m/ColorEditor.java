package i2m;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Table editor for Color cells: a click on the cell opens a colour chooser; the chosen colour
 * becomes the cell value, cancelling leaves it unchanged.
 */
public class ColorEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Borderless, so the button's background fills the whole cell as a colour swatch.
	 */
	private final JButton button = new JButton();
	private Color colore;

	public ColorEditor() {
		button.setBorderPainted(false);
		button.addActionListener(this);
	}

	/**
	 * The chooser is modal, so this call waits until it closes. Cancelling only cancels editing:
	 * the cell keeps its value and coloreScelto is not called.
	 */
	public void actionPerformed(ActionEvent e) {
		Color scelto = JColorChooser.showDialog(button, Language.string("Colore"), colore);
		if (scelto == null) {
			fireEditingCanceled();
			return;
		}
		colore = scelto;
		// Editing stops first, so the table stores the new colour before subclasses copy it into
		// the data.
		fireEditingStopped();
		coloreScelto(scelto);
	}

	/** chiamato dopo che la cella ha preso il nuovo colore; le sottoclassi lo portano nei dati */
	protected void coloreScelto(Color c) {
	}

	public Object getCellEditorValue() {
		return colore;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Any value that is not a Color, null included, opens the chooser on white.
		colore = (value instanceof Color) ? (Color) value : Color.WHITE;
		button.setBackground(colore);
		return button;
	}
}
