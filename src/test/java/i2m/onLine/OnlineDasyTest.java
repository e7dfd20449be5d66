/*
 * Drives "Dasy Online" from the main frame against logger processes on a pty. It covers
 * connecting, single and continuous readings, writing settings, sensor scaling and the failure
 * paths. apri sets the port, opens the dialog and consumes the cable warning shown first; connetti
 * clicks connect and waits for the Disconnetti label; chiudi closes the window and checks that the
 * link is down. Private fields are reached by name through field. Expected values are taken from
 * the logger's own replies rather than written into the tests.
 */
package i2m.onLine;

import static i2m.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import i2m.DanasPreferences;
import i2m.Language;

/** Online > "Dasy Online..." against the stand-in logger, as MainFrame opens it. */
class OnlineDasyTest extends OnlineStandIn.AccesoESpento {
	@Test
	void connettiReadsSettingsAndVersionAndAcquisisciShowsOneSample() throws Exception {
		OnLineDialog d = apri(logger.port);
		connetti(d);
		// substring(9) drops the nine characters of "$VERSION,".
		String versione = logger.risposta("$VERSION,").substring(9);
		assertEquals(Language.string("Connessione On-line    DasyX:") + versione, d.getTitle());
		String[] imp = logger.risposta("$IMP,").split(","), s = logger.risposta("$SETTINGS,").split(",");
		Object dig = field(d, "digitalPanel"), all = field(d, "allPan");
		assertEquals(imp[1], testo(dig, "impulseSpeed1TField"));
		assertEquals(imp[3], testo(dig, "impulseRpmTField"));
		// Fields 25, 26 and 27 of the $SETTINGS reply must fill wheelCirc1TField, pignone1TField
		// and corona1TField in that order; they are compared as one joined string.
		assertEquals(s[25] + s[26] + s[27], testo(dig, "wheelCirc1TField") + testo(dig, "pignone1TField") + testo(dig, "corona1TField"));
		assertEquals(s[1], ((JLabel) field(all, "analog1Label")).getText());

		edt(((JButton) field(all, "readButton"))::doClick);
		// Field 6 of the $VALUE reply is the engine period, turned into rpm by rpm() and compared
		// with the shown value within 0.06.
		assertEquals(rpm(logger.risposta("$VALUE,").split(",")[6]), numero(all, "rpm"), 0.06);
		chiudi(d);
	}

	@Test
	void acquisisciContinuoRefreshesUntilStop() throws Exception {
		OnLineDialog d = apri(logger.port);
		connetti(d);
		Object all = field(d, "allPan");
		JButton continuo = field(all, "continuousReadButton");
		// Counting $GETVALUE commands at the logger shows whether polling runs: at least 5 new
		// ones while it is on, and none in the 400 ms after stop.
		long prima = logger.comandi("$GETVALUE");
		edt(continuo::doClick);
		assertEquals(Language.string("Stop Acquisizione"), continuo.getText());
		until(() -> logger.comandi("$GETVALUE") >= prima + 5);
		edt(continuo::doClick);
		long dopo = logger.comandi("$GETVALUE");
		Thread.sleep(400);
		assertEquals(dopo, logger.comandi("$GETVALUE"));
		assertEquals(Language.string("Acquisisci continuo"), continuo.getText());
		chiudi(d);
	}

	@Test
	void applicaWritesSettingsAndImpulsesThatReadBackTheSame_Disconnetti() throws Exception {
		OnLineDialog d = apri(logger.port);
		connetti(d);
		Object dig = field(d, "digitalPanel"), an = field(d, "analogPanel");
		digita(dig, "impulseSpeed1TField", "6");
		digita(dig, "impulseRpmTField", "2");
		digita(dig, "pignone1TField", "16");
		digita(dig, "gear1TField", "2.75");
		edt(((JButton) field(dig, "applyButton"))::doClick);
		digita(an, "analog1NomeTField", "FORCELLA");
		digita(an, "analog1MaxTField", "150");
		digita(an, "analog2MinTField", "100");
		digita(an, "analog2MaxTField", "0");
		edt(((JButton) field(an, "applyButton"))::doClick);

		JButton connetti = field(field(d, "allPan"), "connectButton");
		// Disconnecting must send exactly one $BYE.
		long bye = logger.comandi("$BYE");
		edt(connetti::doClick);
		assertEquals(Language.string("Connetti"), connetti.getText());
		assertEquals(bye + 1, logger.comandi("$BYE"));
		// Reconnecting reads everything back from the logger, so the boxes show what was applied.
		// Analog values come back as decimals, for example 150 as 150.0, and analog1 min, which
		// was never typed, shows 0.0.
		connetti(d);
		assertEquals("6 2 16 2.75", testo(dig, "impulseSpeed1TField") + " " + testo(dig, "impulseRpmTField") + " "
				+ testo(dig, "pignone1TField") + " " + testo(dig, "gear1TField"));
		assertEquals("FORCELLA 0.0 150.0 100.0 0.0", testo(an, "analog1NomeTField") + " " + testo(an, "analog1MinTField") + " "
				+ testo(an, "analog1MaxTField") + " " + testo(an, "analog2MinTField") + " " + testo(an, "analog2MaxTField"));
		chiudi(d);
	}

	@Test
	void configuraSensoriSetsTheScaleFromTwoReadings() throws Exception {
		OnLineDialog d = apri(logger.port);
		connetti(d);
		Object an = field(d, "analogPanel");
		EventQueue.invokeLater(((JButton) field(an, "sensoriButton"))::doClick);
		SensoriDialog s = waitWindow(SensoriDialog.class, x -> true);
		JCheckBox[] usa = field(s, "usa");
		JTextField[][] valore = field(s, "valore");
		JLabel[][] grezzo = field(s, "grezzo");
		List<JButton> leggi = new ArrayList<>();
		// Buttons are gathered in component order; the test uses items 4 and 5 as the first and
		// second reading of row 2.
		bottoni(s, Language.string("Leggi"), leggi);
		edt(() -> {
			usa[2].setSelected(true); // analog 3, the front
			valore[2][0].setText("10");
			valore[2][1].setText("90");
		});
		edt(leggi.get(4)::doClick);
		assertEquals(logger.risposta("$VALUE,").split(",")[2], grezzo[2][0].getText());
		// Reading again until the second raw value differs keeps r2 - r1 from being zero in the
		// scale below.
		until(() -> { // a second, different reading
			leggi.get(5).doClick();
			return !grezzo[2][1].getText().equals(grezzo[2][0].getText());
		});
		double r1 = Double.parseDouble(grezzo[2][0].getText()), r2 = Double.parseDouble(grezzo[2][1].getText());
		press(s, "OK");
		until(() -> !s.isShowing());
		idle();
		// The scale is the line through (r1, 10) and (r2, 90), taken over raw values 0 to 1023.
		// For example, r1 = 100 and r2 = 500 give k = 0.2, min = -10 and max = 194.6. The
		// tolerance also grows by a thousandth of the value.
		double k = 80 / (r2 - r1), min = 10 - r1 * k, max = 10 + (1023 - r1) * k;
		assertEquals(min, numero(an, "frontMinTField"), 0.1 + Math.abs(min) / 1000);
		assertEquals(max, numero(an, "frontMaxTField"), 0.1 + Math.abs(max) / 1000);
		// The apply button is left enabled, so the new scale can be written to the logger.
		assertTrue(((JButton) field(an, "applyButton")).isEnabled());
		chiudi(d);
	}

	@Test
	void noPortChosenOrLoggerOffShowTheirMessages() throws Exception {
		Preferences.userNodeForPackage(DanasPreferences.class).remove("portaCom");
		EventQueue.invokeLater(f::doConfiguraDasy);
		// Without a port, the cable warning comes first and the missing-port message second.
		assertEquals(Language.string("Verificare che il cavo sia collegato alla porta COM prescelta prima di proseguire"), message());
		assertEquals(Language.string("Porta seriale inesistente o non selezionata!."), message());

		OnLineDialog d = apri(spento.port);
		JButton connetti = field(field(d, "allPan"), "connectButton");
		edt(connetti::doClick);
		assertEquals(Language.string("Errore di connessione col sistema remoto: impossibile creare la connessione"), message());
		// A failed connect leaves the button on Connetti.
		assertEquals(Language.string("Connetti"), connetti.getText());
		chiudi(d);
	}

	@Test
	void aLoggerThatStopsAnsweringGivesOneMessageAndTheLinkCloses() throws Exception {
		// A separate logger is used, so stopping it leaves the shared one running;
		// try-with-resources closes it afterwards.
		try (OnlineStandIn breve = new OnlineStandIn(dir.resolve("stop"))) {
			OnLineDialog d = apri(breve.port);
			connetti(d);
			breve.spegni();
			Object all = field(d, "allPan");
			JButton connetti = field(all, "connectButton");
			// The click is queued with invokeLater, so this thread stays free to read the message
			// it raises.
			EventQueue.invokeLater(((JButton) field(all, "readButton"))::doClick);
			assertEquals(Language.string("Il sistema remoto non risponde,controllare la connessione"), message());
			// no second message ("impossibile chiudere") stands in the way of the disconnection
			until(() -> connetti.getText().equals(Language.string("Connetti")));
			assertFalse(((DeviceConnection) field(d, "conn")).isConnected());
			chiudi(d);
		}
	}

	/**
	 * The 60 s limit runs the test on its own thread, so a window that stops answering fails the
	 * test instead of hanging the run.
	 */
	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void stopWhileTheLoggerStopsAnsweringGivesOneMessageAndTheWindowAnswers() throws Exception {
		try (OnlineStandIn breve = new OnlineStandIn(dir.resolve("continuo"))) {
			OnLineDialog d = apri(breve.port);
			connetti(d);
			Object all = field(d, "allPan");
			JButton continuo = field(all, "continuousReadButton"), connetti = field(all, "connectButton");
			edt(continuo::doClick);
			breve.spegni();
			Thread.sleep(500); // the reading thread now waits for a reply that never comes
			// Stop is queued while the reading thread waits. One message must follow, the link
			// must close, and both button labels must be restored.
			EventQueue.invokeLater(continuo::doClick);
			assertEquals(Language.string("Il sistema remoto non risponde,controllare la connessione"), message());
			until(() -> connetti.getText().equals(Language.string("Connetti")));
			assertEquals(Language.string("Acquisisci continuo"), continuo.getText());
			chiudi(d);
		}
	}

	// ---- the dialog as MainFrame opens it ----

	static OnLineDialog apri(String porta) throws Exception {
		// The port is set before the dialog opens; the cable warning shown first is consumed here,
		// so callers start with the dialog itself.
		DanasPreferences.setPrefCom(porta);
		EventQueue.invokeLater(f::doConfiguraDasy);
		assertEquals(Language.string("Verificare che il cavo sia collegato alla porta COM prescelta prima di proseguire"), message());
		return waitWindow(OnLineDialog.class, x -> true);
	}

	static void connetti(OnLineDialog d) throws Exception {
		JButton b = field(field(d, "allPan"), "connectButton");
		edt(b::doClick);
		// Connecting is done when the label turns to Disconnetti; idle then lets the queued
		// updates finish.
		until(() -> b.getText().equals(Language.string("Disconnetti")));
		idle();
	}

	/** Closing the window disconnects. */
	static void chiudi(OnLineDialog d) throws Exception {
		edt(() -> {
			// The closing event runs the window's own close handling, which must disconnect;
			// dispose then releases the window.
			d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
			d.dispose();
		});
		assertFalse(((DeviceConnection) field(d, "conn")).isConnected());
	}

	/** Types into a field: the text, then the key press its listeners see. */
	static void digita(Object panel, String field, String text) throws Exception {
		JTextField t = field(panel, field);
		edt(() -> {
			t.setText(text);
			// A VK_END press is fed straight to each key listener, so handlers that react to
			// typing run as if the user had typed.
			KeyEvent k = new KeyEvent(t, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED);
			for (KeyListener l : t.getKeyListeners())
				l.keyPressed(k);
		});
	}

	static void bottoni(Container c, String text, List<JButton> out) {
		// Searches depth-first in component order, which fixes the index of each match; a matching
		// button is not searched inside.
		for (Component x : c.getComponents())
			if (x instanceof JButton b && text.equals(b.getText()))
				out.add(b);
			else if (x instanceof Container k)
				bottoni(k, text, out);
	}

	static String testo(Object panel, String field) throws Exception {
		return ((JTextField) field(panel, field)).getText();
	}

	static double numero(Object panel, String field) throws Exception {
		return Double.parseDouble(testo(panel, field));
	}

	/** Engine pulse period in 1.6 us ticks to rpm. */
	static double rpm(String raw) {
		// For example, a raw 12500 ticks is a period of 0.02 s, and 60 / 0.02 = 3000 rpm.
		return 60 / (Integer.parseInt(raw) * 0.0000016);
	}
}
