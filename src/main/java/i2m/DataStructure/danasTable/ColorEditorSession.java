package i2m.DataStructure.danasTable;

import i2m.ColorEditor;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.Language;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/**
 * Colour editor of the session table: the chosen colour becomes the session's colour, which
 * recolours its curve and track.
 */
public class ColorEditorSession extends ColorEditor {

	private static final long serialVersionUID = 1L;
	private int sid;

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// The Session column must hold an Integer, or the cast throws. Without that column, sid
		// keeps its previous value.
		for (int i = 0; i < table.getColumnCount(); i++)
			if (table.getColumnName(i).equalsIgnoreCase(Language.string("Session")))
				sid = (Integer) table.getValueAt(row, i);
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	protected void coloreScelto(Color c) {
		// Uses the sid read when editing started on this row.
		DanasDataStructure.getInstance().getSession(sid).setColor(c);
	}
}
