package i2m.DataStructure.danasDataStructure;

import java.io.File;
import java.io.IOException;

/**
 * Caricatore delle sessioni usato da MainFrame: passa il lavoro a DanasParserTask, eseguito sul
 * thread chiamante, cosi' i dati sono caricati quando FillDsFromFile ritorna.
 */
public class DanasParser {

	private DanasDataStructure ds;

	public DanasParser(DanasDataStructure ds) {
		this.ds = ds;
	}

	public void FillDsFromFile(File f) {
		new DanasParserTask(f, "Fill", ds).run();
	}

	/**
	 * A read error is printed with its stack trace and not passed on, so this method always
	 * returns normally.
	 */
	public static void parseImposFile(String fileName, int sid) {
		try {
			DanasParserTask.parseImposFile(fileName, sid);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
