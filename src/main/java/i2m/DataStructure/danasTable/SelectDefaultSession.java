/*
 * Popup action bound to one session ID. When run, it makes that session the default and repaints
 * the table.
 */
package i2m.DataStructure.danasTable;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.Language;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

/**
 * Popup action of the session table: makes the session the default (reference) session.
 */
public class SelectDefaultSession extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private final JTable table;
	/**
	 * The session is fixed when the action is built, usually from the row the popup was opened on.
	 */
	private final int sid;

	public SelectDefaultSession(JTable table, int sid) {
		super(Language.string("Set as default session"));
		this.table = table;
		this.sid = sid;
	}

	public void actionPerformed(ActionEvent e) {
		DanasDataStructure ds = DanasDataStructure.getInstance();
		ds.setDefaultSession(ds.getSession(sid));
		// Repainting makes the renderers show the new default at once.
		table.repaint();
	}
}
