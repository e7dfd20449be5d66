package i2m.DataStructure.danasTable;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for settings files (*.cfg).
 */
public class ImposFilter extends FileFilter {

	public boolean accept(File f) {
		// Directories pass so the chooser can navigate. The extension check ignores case, so
		// "A.CFG" matches.
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".cfg");
	}

	public String getDescription() {
		return "Settaggi (*.cfg)";
	}
}
