/*
 * Colour editor for the lap table. When editing starts, it reads the row's "Session-Lap" key and
 * keeps it. After a colour is chosen, it splits the key into session and lap IDs and sets that
 * lap's colour in the shared DanasDataStructure.
 */
package i2m.DataStructure.danasTable;

import i2m.ColorEditor;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.Language;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/**
 * Colour editor of the lap table: the chosen colour becomes the lap's colour, which recolours its
 * curve and track.
 */
public class ColorEditorLap extends ColorEditor {

	private static final long serialVersionUID = 1L;
	private String sessionLap;

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// The column is found by its translated header, ignoring case, so it does not depend on
		// column order; if several headers match, the last one wins.
		for (int i = 0; i < table.getColumnCount(); i++)
			if (table.getColumnName(i).equalsIgnoreCase(Language.string("Session-Lap")))
				sessionLap = (String) table.getValueAt(row, i);
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	protected void coloreScelto(Color c) {
		// The key is split at its last "-": for "3-12" the session is 3 and the lap is 12.
		int sid = Integer.parseInt(sessionLap.substring(0, sessionLap.lastIndexOf("-")));
		int lid = Integer.parseInt(sessionLap.substring(sessionLap.lastIndexOf("-") + 1));
		DanasDataStructure.getInstance().getSession(sid).getLap(lid).setColor(c);
	}
}
