/*
 * Reads the DAE parameters from the logger, changes CAMPIONAMENTO from 10 to 20, writes them, and
 * reads them back to check the change.
 */
package i2m.onLine;

import static i2m.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

/** Online > Configura DAE against the stand-in logger on a pty. */
class DaeDialogTest extends WithLogger {
	@Test
	void daeParametersReadAndWritten() throws Exception {
		EventQueue.invokeLater(f::doConfiguraDae);
		DaeDialog d = waitWindow(DaeDialog.class, x -> true);
		JTextArea t = find(d, JTextArea.class, x -> true);
		press(d, "Leggi");
		idle();
		assertTrue(t.getText().contains("\nCAMPIONAMENTO=10\n"), t.getText());

		edt(() -> t.setText(t.getText().replace("CAMPIONAMENTO=10", "CAMPIONAMENTO=20")));
		press(d, "Scrivi");
		idle();
		// Clearing the text first proves that the 20 seen next came back from the logger and was
		// not left over from the edit.
		edt(() -> t.setText(""));
		press(d, "Leggi");
		idle();
		assertTrue(t.getText().contains("\nCAMPIONAMENTO=20\n"), t.getText());
		edt(d::dispose);
	}
}
