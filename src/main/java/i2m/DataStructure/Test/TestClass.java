/*
 * Loads a session file into the shared DanasDataStructure instance through a DanasParser, then
 * builds the table window and the session viewer on the Swing event thread, refreshing each one
 * right after it is created.
 */
package i2m.DataStructure.Test;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasParser;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.DataStructure.sessionViewer.SessionViewer;

import java.io.File;

import javax.swing.SwingUtilities;

public class TestClass {

	private static DanasDataStructure ds;

	public static void main(String[] args) {

		File f = new File("f:\\SessioneConIR_mod.txt");
		ds = DanasDataStructure.getInstance();

		DanasParser dp = new DanasParser(ds);

		dp.FillDsFromFile(f);

		// Parsing finishes on the main thread before this is queued, so both windows start from
		// filled data.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				TableWindow.createAndShowGUI(ds);
				TableWindow.refreshAll();

				SessionViewer.createAndShowGUI(ds);
				SessionViewer.refreshAll();
			}
		});
	}

}
