package i2m;

import static i2m.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import i2m.Dialog.InserisciNomeDanas;

/** File > Nome Danas against the stand-in logger on a pty. */
class LoggerNameTest {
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
	void loggerNameReadAndWritten() throws Exception {
		EventQueue.invokeLater(f.nomeMenuItem::doClick);
		InserisciNomeDanas d = waitWindow(InserisciNomeDanas.class, x -> true);
		JTextField nome = find(d, JTextField.class, x -> true);
		press(d, "Leggi");
		idle();
		assertEquals("STANDIN", nome.getText());
		edt(() -> nome.setText("PISTA7"));
		press(d, "Scrivi");
		idle();
		edt(() -> nome.setText(""));
		press(d, "Leggi");
		idle();
		assertEquals("PISTA7", nome.getText());
		edt(d::dispose);
	}
}
