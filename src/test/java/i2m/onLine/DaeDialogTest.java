package i2m.onLine;

import static i2m.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import i2m.Language;
import i2m.MainFrame;

/** Online > Configura DAE against the stand-in logger on a pty. */
class DaeDialogTest {
	@TempDir
	static Path dir;
	static List<Process> logger;
	static MainFrame f;

	@BeforeAll
	static void start() throws Exception {
		logger = startLogger(dir);
		f = startMainFrame();
	}

	@AfterAll
	static void stop() {
		logger.forEach(Process::destroy);
	}

	@Test
	void daeParametersReadWrittenAndRefusedOutOfRange() throws Exception {
		EventQueue.invokeLater(f::doConfiguraDae);
		DaeDialog d = waitWindow(DaeDialog.class, x -> true);
		JTextArea t = find(d, JTextArea.class, x -> true);
		press(d, "Leggi");
		idle();
		assertTrue(t.getText().contains("\nCAMPIONAMENTO=10\n"), t.getText());

		edt(() -> t.setText(t.getText().replace("CAMPIONAMENTO=10", "CAMPIONAMENTO=20")));
		press(d, "Scrivi");
		idle();
		edt(() -> t.setText(""));
		press(d, "Leggi");
		idle();
		assertTrue(t.getText().contains("\nCAMPIONAMENTO=20\n"), t.getText());

		edt(() -> t.setText(t.getText().replace("CAMPIONAMENTO=20", "CAMPIONAMENTO=900")));
		press(d, "Scrivi");
		assertEquals(Language.string("Parametri non accettati dal DAE o sistema remoto che non risponde"), message());
		press(d, "Leggi");
		idle();
		assertTrue(t.getText().contains("\nCAMPIONAMENTO=20\n"), t.getText());
		edt(d::dispose);
	}
}
