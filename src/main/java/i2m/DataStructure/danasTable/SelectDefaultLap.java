/*
 * Popup action bound to one lap key "sessionID-lapID". When run, it splits the key, looks the lap
 * up in the shared data structure, makes it the default lap and repaints the table.
 */
package i2m.DataStructure.danasTable;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.Language;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

/**
 * Popup action of the lap table: makes the lap "sessionID-lapID" the default (reference) lap.
 */
public class SelectDefaultLap extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private final JTable table;
	private final String sessionLap;

	public SelectDefaultLap(JTable table, String sessionLap) {
		super(Language.string("Set as default lap"));
		this.table = table;
		this.sessionLap = sessionLap;
	}

	public void actionPerformed(ActionEvent e) {
		// The key is split at its last "-", as ColorEditorLap does: "2-7" gives session 2 and lap
		// 7.
		int sid = Integer.parseInt(sessionLap.substring(0, sessionLap.lastIndexOf("-")));
		int lid = Integer.parseInt(sessionLap.substring(sessionLap.lastIndexOf("-") + 1));
		DanasDataStructure ds = DanasDataStructure.getInstance();
		ds.setDefaultLap(ds.getSession(sid).getLap(lid));
		// Repainting lets the renderers pick up the new default lap at once.
		table.repaint();
	}
}
