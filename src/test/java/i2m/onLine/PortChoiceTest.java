/*
 * Runs the serial-port choice from the main window against a pty that socat links under /dev. It
 * checks that the port is listed and can be picked, and that OK stores it in the user preferences.
 * It also checks that a later scan preselects it and that Annulla leaves it as stored.
 */
package i2m.onLine;

import static i2m.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import javax.swing.JList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.MainFrame;

class PortChoiceTest {
	@TempDir
	static Path dir;
	// the port scan looks under /dev only
	static final String PORT = "/dev/ttyDANASp" + ProcessHandle.current().pid();
	static Process socat;
	static MainFrame f;

	@BeforeAll
	static void avvia() throws Exception {
		// The second end of the pair is linked in the temporary folder; nothing here reads it, but
		// socat needs two addresses.
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + PORT, "pty,raw,echo=0,link=" + dir.resolve("dev-pty")).start();
		until(() -> Files.exists(Path.of(PORT)));
		f = startMainFrame();
	}

	@AfterAll
	static void ferma() throws Exception {
		socat.destroy();
		socat.waitFor();
	}

	@Test
	void theScanListsTheLoggerPortAndTheChoiceIsRemembered() throws Exception {
		// With no stored port, the value checked after OK can only come from this choice.
		Preferences.userNodeForPackage(DanasPreferences.class).remove("portaCom");
		f.doCOM();
		assertEquals(Language.string(" Se si sta usando uncollegamento USB o USB/Seriale controllare che i driver siano stati installati "), message());
		COMDialog d = waitWindow(COMDialog.class, x -> true);
		@SuppressWarnings("unchecked")
		JList<String> lista = find(d, JList.class, x -> true);
		edt(() -> lista.setSelectedValue(PORT, true));
		assertEquals(PORT, lista.getSelectedValue());
		press(d, "OK");
		until(() -> !d.isShowing());
		assertEquals(PORT, DanasPreferences.getPrefCom());

		// the next scan shows the remembered port chosen; Annulla keeps it
		f.doCOM();
		message();
		COMDialog d2 = waitWindow(COMDialog.class, x -> true);
		assertEquals(PORT, find(d2, JList.class, x -> true).getSelectedValue());
		press(d2, "Annulla");
		until(() -> !d2.isShowing());
		assertEquals(PORT, DanasPreferences.getPrefCom());
	}
}
