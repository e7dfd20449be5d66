package i2m.Dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer della tabella stechio misurata: verde se il valore e' fino alla soglia "Verde" (min),
 * rosso se e' dalla soglia "Rosso" (max) in su, bianco in mezzo. Riga 0 e colonna 0 sono
 * intestazioni.
 */
class StechioCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	boolean isBordered = true;
	double min = 0;
	double max = 0;

	public StechioCellRenderer(boolean isBordered) {
		this.isBordered = isBordered;
		setOpaque(true);
	}

	public void setMin(double valore) {
		min = valore;
	}

	public void setMax(double valore) {
		max = valore;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object f, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Component original = super.getTableCellRendererComponent(table, f, isSelected, hasFocus, row, column);
		if ((row != 0) && (column != 0)) {
			// Empty cells are shown in gray.
			if (f == null)
				original.setBackground(Color.LIGHT_GRAY);
			else {
				// Cell text must be numeric, or this throws NumberFormatException.
				double valore = Double.valueOf(f.toString());
				// min is tested before max, so when the thresholds overlap a value matching both
				// shows green.
				if (valore <= min)
					original.setBackground(Color.GREEN);
				else if (valore >= max)
					original.setBackground(Color.RED);
				else
					original.setBackground(Color.WHITE);
			}
			// Selection overrides the threshold colour.
			if (isSelected)
				original.setBackground(Color.YELLOW);
		} else {
			// The superclass call resets the font on every cell, so bold applies only to header
			// cells.
			setFont(new Font("sansserif", Font.BOLD, 12));
			original.setBackground(Color.WHITE);
		}
		return original;
	}
}
