/*
 * Opens the Dasy settings dialogs from a single shared MainFrame and checks that values survive a
 * round trip through the settings file: save, overwrite every field, load, then compare. imposta
 * fills the four number fields and the five start check boxes on the event thread. campi turns
 * what is shown into one string for comparison. viaSd presses a save or load button and answers
 * the path dialog it opens. Menu actions run through EventQueue.invokeLater, so the test thread
 * stays free to find the new window with waitWindow.
 */
package i2m.Dialog;

import static i2m.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import i2m.Language;
import i2m.MainFrame;

/** Settaggi menu: Dasy4/Dasy6/DasyX settings on the memory's DATI.TXT, and the Dasy4 auto-calibration. */
class SettingsDasyTest {
	/**
	 * Started once, and shared by all the tests.
	 */
	static MainFrame f;
	/**
	 * Compared through Language.string, so the check holds in whichever language the program is
	 * running.
	 */
	static final String FUORI = "Controllare i valori impostati: mancanti o fuori dai limiti";

	@BeforeAll
	static void start() throws Exception {
		f = startMainFrame();
	}

	/** Presses the dialog's button, then answers the SD/USB file dialog with the path and waits for both to close. */
	static void viaSd(SettingsDasy4 d, String bottone, File dati) throws Exception {
		press(d, bottone);
		// The path dialog is found as a JDialog owned by d that holds a text field.
		JDialog sd = waitWindow(JDialog.class, x -> x.getOwner() == d && find(x, JTextField.class, t -> true) != null);
		edt(() -> find(sd, JTextField.class, t -> true).setText(dati.getPath()));
		// Both "Salva su SD" and "Salva su USB" start with "Salva", so every save button maps to
		// "Salva" and every load button to "Carica".
		press(sd, bottone.startsWith("Salva") ? "Salva" : "Carica");
		// Waits at most 200 × 25 ms = 5 s for the path dialog to close, then lets pending events
		// finish.
		for (int i = 0; i < 200 && sd.isShowing(); i++)
			Thread.sleep(25);
		idle();
	}

	/**
	 * avvio needs at least five values, in the order of cb below; fewer would throw inside the
	 * event-thread task.
	 */
	static void imposta(SettingsDasy4 d, int rpm, int vel1, int vel2, int tempo, boolean... avvio) throws Exception {
		edt(() -> {
			d.rpmTF.setValue(rpm);
			d.vel1TF.setValue(vel1);
			d.vel2TF.setValue(vel2);
			d.campionamento.setValue(tempo);
			// This order matches the five 0/1 flags at the end of the saved $IMPOS line: false,
			// false, true, true, false is written as 0,0,1,1,0.
			JCheckBox[] cb = { d.velGpsCB, d.rpmCB, d.remotoCB, d.vel1CB, d.vel2CB };
			for (int i = 0; i < 5; i++)
				cb[i].setSelected(avvio[i]);
		});
	}

	/**
	 * Reads the field texts, not their values, so load is checked against what the user sees.
	 */
	static String campi(SettingsDasy4 d) {
		return d.rpmTF.getText() + "," + d.vel1TF.getText() + "," + d.vel2TF.getText() + "," + d.campionamento.getText() + " gps="
				+ d.velGpsCB.isSelected() + " rpm=" + d.rpmCB.isSelected() + " remoto=" + d.remotoCB.isSelected() + " vel1="
				+ d.vel1CB.isSelected() + " vel2=" + d.vel2CB.isSelected();
	}

	@Test
	void dasy4SettingsSavedToSdAndLoadedBack(@TempDir Path dir) throws Exception {
		File dati = dir.resolve("DATI.TXT").toFile();
		EventQueue.invokeLater(f::doSettaggiDasy4);
		// SettingsDasy6 is a SettingsDasy4, so the filter keeps a Dasy6 window from being taken
		// for the Dasy4 one.
		SettingsDasy4 d = waitWindow(SettingsDasy4.class, x -> !(x instanceof SettingsDasy6));
		imposta(d, 2, 7, 9, 20, false, false, true, true, false);
		String scritti = campi(d);
		viaSd(d, "Salva su SD", dati);
		// The line holds 4, then rpm, vel1, vel2 and sample time, then the five check box flags.
		assertEquals(List.of("$IMPOS,4,2,7,9,20,0,0,1,1,0"), Files.readAllLines(dati.toPath()));

		// Every field is changed before loading, so each one must come back from the file.
		imposta(d, 1, 4, 4, 10, true, true, false, false, true);
		viaSd(d, "Carica da SD", dati);
		assertEquals(scritti, campi(d));
		edt(d::dispose);
	}

	@Test
	void dasy4CheckBoxesKeepTheirPlaceThroughSaveAndLoad(@TempDir Path dir) throws Exception {
		File dati = dir.resolve("DATI.TXT").toFile();
		EventQueue.invokeLater(f::doSettaggiDasy4);
		SettingsDasy4 d = waitWindow(SettingsDasy4.class, x -> !(x instanceof SettingsDasy6));
		// One box ticked at a time, and the inverse set before loading, so a box saved or loaded
		// in the wrong place makes the strings differ.
		for (int k = 0; k < 5; k++) {
			boolean[] uno = new boolean[5];
			uno[k] = true;
			imposta(d, 3, 5, 6, 50, uno[0], uno[1], uno[2], uno[3], uno[4]);
			String scritti = campi(d);
			viaSd(d, "Salva su SD", dati);
			imposta(d, 3, 5, 6, 50, !uno[0], !uno[1], !uno[2], !uno[3], !uno[4]);
			viaSd(d, "Carica da SD", dati);
			assertEquals(scritti, campi(d), "only check box " + k);
		}
		edt(d::dispose);
	}

	@Test
	void dasy6AndDasyXSettingsSavedToUsbAndLoadedBack(@TempDir Path dir) throws Exception {
		for (String tipo : new String[] { "6", "X" }) {
			File dati = dir.resolve("DATI" + tipo + ".TXT").toFile();
			EventQueue.invokeLater(tipo.equals("6") ? f::doSettaggiDasy6 : f::doSettaggiDasyX);
			// SettingsDasyX is a SettingsDasy6, so instanceof picks the Dasy6 window for "6" and
			// the DasyX window for "X".
			SettingsDasy6 d = waitWindow(SettingsDasy6.class, x -> x instanceof SettingsDasyX == tipo.equals("X"));
			imposta(d, 2, 8, 12, 25, true, true, false, false, false);
			edt(() -> d.canTF.setValue(5));
			String scritti = campi(d);
			viaSd(d, "Salva su USB", dati);
			// The Dasy6 and DasyX record carries further zero fields after the five flags and ends
			// with the CAN value, 5.
			assertEquals("$IMPOS," + tipo + ",2,8,12,25,1,1,0,0,0,0,0,0,0,0,0,0,0,5", Files.readAllLines(dati.toPath()).get(0));

			imposta(d, 1, 4, 4, 10, false, false, true, true, true);
			edt(() -> d.canTF.setValue(0));
			viaSd(d, "Carica da USB", dati);
			assertEquals(scritti, campi(d));
			assertEquals("5", d.canTF.getText());
			edt(d::dispose);
		}
	}

	@Test
	void outOfRangeValuesAreRefusedWithTheDialogsMessage() throws Exception {
		EventQueue.invokeLater(f::doSettaggiDasy4);
		SettingsDasy4 d = waitWindow(SettingsDasy4.class, x -> !(x instanceof SettingsDasy6));
		// Each pair puts one field out of range; the last value does not fit in an int.
		Object[][] fuori = { { d.rpmTF, 0 }, { d.rpmTF, 11 }, { d.vel1TF, 0 }, { d.vel1TF, 101 }, { d.vel2TF, 101 },
				{ d.campionamento, 1 }, { d.campionamento, 501 }, { d.vel1TF, 9999999999L } };
		for (Object[] v : fuori) {
			// Before each pair, all fields are set to accepted upper limits with the GPS box on,
			// so only the one field under test is wrong.
			imposta(d, 10, 100, 100, 500, true, false, false, false, false);
			edt(() -> ((JFormattedTextField) v[0]).setValue(v[1]));
			press(d, "Salva su SD");
			assertEquals(Language.string(FUORI), message(), "value " + v[1]);
		}
		// In-range values with no start box ticked are refused as well.
		imposta(d, 10, 100, 100, 2, false, false, false, false, false); // no start trigger
		press(d, "Salva su SD");
		assertEquals(Language.string(FUORI), message());
		// Lower limits with the vel2 box ticked pass, which shows sample time 2 and vel2 1 are
		// accepted, unlike the refused 1 above.
		imposta(d, 10, 100, 1, 2, false, false, false, false, true);
		assertTrue(d.valoriValidi());
		edt(d::dispose);

		EventQueue.invokeLater(f::doSettaggiDasy6);
		SettingsDasy6 d6 = waitWindow(SettingsDasy6.class, x -> true);
		// CAN 18 is refused and 17 accepted.
		edt(() -> d6.canTF.setValue(18));
		press(d6, "Salva su USB");
		assertEquals(Language.string(FUORI), message());
		edt(() -> d6.canTF.setValue(17));
		assertTrue(d6.valoriValidi());
		edt(d6::dispose);
	}

	@Test
	void autocalibrationGivesTheWheelCircumferenceThatMatchesGps(@TempDir Path dir) throws Exception {
		EventQueue.invokeLater(f::doCalibrazione);
		// With no session open, calibration answers only with this message.
		assertEquals(Language.string("Aprire una sessione con dati GPS e velocità ruota (sopra 20 km/h)"), message());

		// wheel 1 reads 10% fast against the GPS: 1950 mm set, about 1773 mm true
		File s = sessionFile(dir, "cal.txt", 1);
		// Column 4 of every $VALUE line is divided by 1.1 and truncated: 1950 / 1.1 ≈ 1772.7,
		// which is why 1773 ± 4 is expected.
		List<String> righe = Files.readAllLines(s.toPath()).stream().map(l -> {
			if (!l.startsWith("$VALUE"))
				return l;
			String[] c = l.split(",");
			c[4] = String.valueOf((int) (Integer.parseInt(c[4]) / 1.1));
			return String.join(",", c);
		}).collect(Collectors.toList());
		Files.write(s.toPath(), righe);
		open(f, s);
		EventQueue.invokeLater(f::doCalibrazione);
		String m = message();
		assertTrue(m.contains("1950 mm"), m);
		// The GPS-matched circumference is read from the number that follows "GPS: " in the
		// message.
		Matcher c = Pattern.compile("GPS: (\\d+) mm").matcher(m);
		assertTrue(c.find(), m);
		assertEquals(1773, Integer.parseInt(c.group(1)), 4, m);
	}
}
