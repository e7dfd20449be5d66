/*
 * Runs the online circuit dialogs from the main frame against a logger process on a pty. One test
 * writes two library circuits to the miniLAP and reads them back; the other exports them to a
 * Chrome text file. start writes a four-line circuit library that both tests use, in which Monza
 * is followed by two s lines and Mugello by none.
 */
package i2m.onLine;

import static i2m.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import i2m.Language;
import i2m.MainFrame;
import i2m.traguardi.Circuit;

/** Online menu: miniLAP circuits over the port (stand-in logger on a pty), and the Chrome circuit list. */
class CircuitDialogsTest {
	@TempDir
	static Path dir;
	static List<Process> logger;
	static MainFrame f;
	static File libreria;

	@BeforeAll
	static void start() throws Exception {
		// The logger is started in the temporary folder before the main frame; stop destroys each
		// of its processes after all tests.
		logger = startLogger(dir);
		f = startMainFrame();
		libreria = dir.resolve("lib.cir").toFile();
		Files.write(libreria.toPath(), List.of("t,01,Monza   ,4530.0000,N,00912.5000,E,090,1,2,,",
				"s,01,SPLIT1  ,4530.2500,N,00912.7500,E,180,1,2,", "s,02,SPLIT2  ,4529.7500,N,00912.1250,E,000,0,2,",
				"t,02,Mugello ,4359.7500,N,01122.2500,E,270,1,1,,"));
	}

	@AfterAll
	static void stop() {
		logger.forEach(Process::destroy);
	}

	@Test
	void miniLapCircuitsWrittenToTheLoggerAndReadBack() throws Exception {
		// The dialog is opened with invokeLater, so this thread stays free to find and drive it.
		EventQueue.invokeLater(f::doConfiguraMini);
		CircuitDialog d = waitWindow(CircuitDialog.class, x -> true);
		press(d, "Apri libreria...");
		choose(libreria);
		JList<?> lib = find(d, JList.class, x -> true);
		// Rows 0 and 1 are the two circuits that the read-back later expects.
		edt(() -> lib.setSelectionInterval(0, 1));
		press(d, "Scrivi sul miniLAP");
		assertEquals(Language.string("Circuiti scritti e verificati"), message());
		edt(d::dispose);

		EventQueue.invokeLater(f::doConfiguraMini);
		// The wait must skip the disposed first dialog, or it could return that old window.
		CircuitDialog d2 = waitWindow(CircuitDialog.class, x -> x != d);
		press(d2, "Leggi dal miniLAP");
		idle();
		JList<?> mini = find(d2, JList.class, x -> x.getModel().getSize() != 1); // the library holds ./defaultCircuits.cir
		ListModel<?> m = mini.getModel();
		assertEquals(2, m.getSize());
		assertEquals("Monza", m.getElementAt(0).toString().trim());
		// Monza comes back with 3 crossings, its t line plus the two s lines after it, and Mugello
		// with 1.
		assertEquals(3, ((Circuit) m.getElementAt(0)).numeroAttraversamenti());
		assertEquals("Mugello", m.getElementAt(1).toString().trim());
		assertEquals(1, ((Circuit) m.getElementAt(1)).numeroAttraversamenti());
		edt(d2::dispose);
	}

	@Test
	void chromeCircuitListFileWritten() throws Exception {
		File lista = dir.resolve("CIRCUITI.TXT").toFile();
		EventQueue.invokeLater(f::doConfiguraChrome);
		ChromeCircuitDialog d = waitWindow(ChromeCircuitDialog.class, x -> true);
		press(d, "Apri libreria...");
		choose(libreria);
		JList<?> lib = find(d, JList.class, x -> true);
		edt(() -> lib.setSelectionInterval(0, 1));
		press(d, "Salva per Chrome...");
		choose(lista);
		// Polls up to 200 times at 25 ms, 5 seconds in all, for the file to appear before it is
		// read.
		for (int i = 0; i < 200 && !lista.exists(); i++)
			Thread.sleep(25);
		idle();
		List<String> righe = Files.readAllLines(lista.toPath());
		assertEquals(2, righe.size());
		// Chrome lines are semicolon-separated; Mugello has no s lines, so its split slots hold
		// zeroed coordinates.
		assertTrue(righe.get(0).startsWith("Monza   ;4530.0000,N;00912.5000,E;090;4530.2500,N;00912.7500,E;180;4529.7500,N;00912.1250,E;000;59:59.000;"), righe.get(0));
		assertTrue(righe.get(1).startsWith("Mugello ;4359.7500,N;01122.2500,E;270;0000.0000,S;00000.0000,E;000;0000.0000,S;"), righe.get(1));
		edt(d::dispose);
	}
}
