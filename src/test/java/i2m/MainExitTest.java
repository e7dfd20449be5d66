/*
 * Tests the program's exit path in a second JVM, whose main closes the window and answers No, then
 * chooses File > Esci and answers Yes. The parent gives that JVM a temporary preferences root and
 * sends its combined output to a file. Afterwards it checks the exit code, the printed line, and
 * the width and status-bar values saved in prefs.xml.
 */
package i2m;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Exit ends the JVM, so the program runs in a child JVM (main below) with its own preferences. */
class MainExitTest {
	@Test
	void closingAsksAndEsciSavesThePreferencesAndEnds(@TempDir Path dir) throws Exception {
		// The child reuses this JVM's java command and the test classpath. The userRoot property
		// points the file-based preferences at the temp directory, so only that directory's
		// prefs.xml is read back.
		Process p = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"),
				"-Djava.util.prefs.userRoot=" + dir, "-cp", TestSupport.classpath(), "i2m.MainExitTest")
				.redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
		boolean ended = p.waitFor(90, TimeUnit.SECONDS);
		// Kills a child still running after 90 s. The result of waitFor is kept in ended, so the
		// check below still fails in that case.
		p.destroyForcibly();
		String out = Files.readString(dir.resolve("out.txt"));
		// ended is checked first, so exitValue is only read from a process that has finished. The
		// child's output becomes the failure message.
		assertTrue(ended && p.exitValue() == 0, out);
		assertTrue(out.contains("open after No: true"), out);
		try (Stream<Path> s = Files.walk(dir)) {
			String prefs = Files.readString(s.filter(x -> x.endsWith("i2m/prefs.xml")).findFirst().get());
			// 900 comes from setSize in the child, and false from the Visualizza toggle it clicked
			// before exiting.
			assertTrue(prefs.contains("\"larghezzaMain\" value=\"900\"") && prefs.contains("\"barraStato\" value=\"false\""), prefs);
		}
	}

	/** The child: closing the window answered No keeps it open; Esci answered Yes saves and ends. */
	public static void main(String[] a) {
		try {
			MainFrame f = TestSupport.startMainFrame();
			TestSupport.edt(() -> {
				f.setSize(900, 650);
				TestSupport.menuItem(f, "Visualizza", "Mostra barra di stato").doClick();
			});
			// Posted through invokeLater so this thread stays free to answer the confirmation box
			// with No.
			EventQueue.invokeLater(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
			assertEquals(Language.string("Sei sicuro di voler uscire ?"), TestSupport.answer(JOptionPane.NO_OPTION));
			TestSupport.idle();
			System.out.println("open after No: " + f.isShowing());
			EventQueue.invokeLater(TestSupport.menuItem(f, "File", "Esci ")::doClick);
			TestSupport.answer(JOptionPane.YES_OPTION);
		} catch (Throwable t) {
			t.printStackTrace();
			// Exit code 2 fails the parent's exit-value check, with the stack trace in the
			// captured output.
			System.exit(2);
		}
	}
}
