/*
 * Renderer for the sample list. The check column is model column 0. Each unselected cell takes its
 * background from that value, so a whole excluded row turns grey.
 */
package i2m.Dialog;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer dell'elenco dei campioni di una cella stechio: le righe escluse dallo stechio
 * (colonna 0 falsa) sono in grigio.
 */
class DettagliStechioCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	boolean isBordered = true;

	public DettagliStechioCellRenderer(boolean isBordered) {
		this.isBordered = isBordered;
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object f, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// The default renderer sets text, font and selection colours first; only the background is
		// changed here.
		Component original = super.getTableCellRendererComponent(table, f, isSelected, hasFocus, row, column);
		// Selected rows keep the table's selection background.
		if (!isSelected) {
			// The row is converted to model order and read from model column 0, so sorting or
			// moving columns does not mix up rows.
			Object usa = table.getModel().getValueAt(table.convertRowIndexToModel(row), 0);
			// Only an explicit false makes the row grey; true or null gives white. Setting white
			// every time clears grey left from an earlier row, since the renderer is reused.
			original.setBackground(Boolean.FALSE.equals(usa) ? Color.LIGHT_GRAY : Color.WHITE);
		}
		return original;
	}
}
