/*
 * File chooser filter that shows directories and files whose name ends in one of five extensions,
 * ignoring case.
 */
package i2m.DataStructure.danasTable;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for the media files the video player opens.
 */
public class VideoFilter extends FileFilter {

	private static final String[] ESTENSIONI = {"avi", "mpg", "au", "wav", "mid"};

	public boolean accept(File f) {
		// Directories always pass, so the user can browse into them.
		if (f.isDirectory())
			return true;
		// Lowercasing makes "CLIP.AVI" match too.
		String nome = f.getName().toLowerCase();
		for (String e : ESTENSIONI)
			if (nome.endsWith("." + e))
				return true;
		return false;
	}

	public String getDescription() {
		return "Video (*.avi, *.mpg, *.au, *.wav, *.mid)";
	}
}
