package i2m;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Table renderer for Color cells: a swatch of the colour, framed in the table (or selection)
 * background when bordered.
 */
public class ColorRenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;
	private final boolean bordato;

	public ColorRenderer(boolean isBordered) {
		bordato = isBordered;
		setOpaque(true); // senza questo lo sfondo non viene disegnato
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		Color sfondo = isSelected ? table.getSelectionBackground() : table.getBackground();
		// A cell without a Color is painted in the row background, so it looks empty.
		setBackground(value instanceof Color ? (Color) value : sfondo);
		// Margins of 2 px at top and bottom and 5 px at the sides, in the row colour, inset the
		// swatch.
		setBorder(bordato ? BorderFactory.createMatteBorder(2, 5, 2, 5, sfondo) : null);
		return this;
	}
}
