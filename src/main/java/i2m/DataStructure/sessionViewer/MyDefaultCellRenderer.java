package i2m.DataStructure.sessionViewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer delle tabelle dei giri: evidenzia il massimo (rosso) e il minimo (blu) di ogni colonna
 * calcolati da MyTableModel.calcolaEstremi.
 */
public class MyDefaultCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	boolean isBordered = true;

	public MyDefaultCellRenderer(boolean isBordered) {
		super();
		this.isBordered = isBordered;
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// setForeground also changes the renderer's unselected colour, so it is reset every call.
		if (!isSelected)
			c.setForeground(table.getForeground());
		MyTableModel model = (MyTableModel) table.getModel();
		int col = table.convertColumnIndexToModel(column);
		// The extremes arrays are indexed by model column, so reordered view columns still match.
		String max = model.getPicchiMassimo()[col], min = model.getPicchiMinimi()[col];
		// A column whose values are all equal has no extremes to show.
		if (value != null && col > 0 && max != null && !max.equals(min)) {
			if (value.equals(max)) {
				c.setForeground(Color.RED);
				// The bold font need not be reset: the superclass sets the table's font on every
				// call.
				c.setFont(c.getFont().deriveFont(Font.BOLD));
			} else if (value.equals(min)) {
				c.setForeground(Color.BLUE);
				c.setFont(c.getFont().deriveFont(Font.BOLD));
			}
		}
		return c;
	}
}
