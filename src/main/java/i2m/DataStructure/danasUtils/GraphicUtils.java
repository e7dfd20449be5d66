package i2m.DataStructure.danasUtils;

import java.net.URL;

import javax.swing.ImageIcon;

public class GraphicUtils {

	/** Icona dal classpath, o null se la risorsa manca. */
	public static ImageIcon createImageIcon(String path) {
		// A path without a leading slash resolves against this class's package.
		URL imgURL = GraphicUtils.class.getResource(path);
		if (imgURL != null)
			return new ImageIcon(imgURL);
		System.err.println("Couldn't find file: " + path);
		return null;
	}
}
