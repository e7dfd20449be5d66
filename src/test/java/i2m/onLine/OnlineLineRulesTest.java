/*
 * Checks how the online dialog turns a $SETTINGS line into scaling and channel names, and a $VALUE
 * line into the text its panels show. One dialog is built once, with an empty file as its port,
 * and all tests share it. Each test loads the settings again through imposta, feeds lines to a
 * panel's private scriviLinea by reflection, and reads text fields back through testi, joined by
 * single spaces.
 */
package i2m.onLine;

import static i2m.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;

/** How the Dasy Online dialog reads the live $VALUE line and the device's $SETTINGS line. */
class OnlineLineRulesTest {
	@TempDir
	static Path dir;
	static OnLineDialog d;
	static Object all, an;

	// analog 1 0..150, analog 2 and 4 reversed, analog 5 0..100; wheel 1 2030 mm 15/45; CAN type 8
	static final String SETTINGS = "$SETTINGS,FORCELLA,00.000,150.000,MONO,100.000,00.000,FRENO_A,00.000,1023.000,"
			+ "FRENO_P,1023.000,00.000,TPS,00.000,100.000,LAMBDA,00.000,01.000,ANALOG7,00.000,1023.000,ANALOG8,00.000,1023.000,"
			+ "2030,15,45,2000,1,1,2.500,1.800,1.450,1.250,1.100,1.000,8,";
	// time, front, rear, speed 1, speed 2 (no pulse), rpm, 2 temperatures, A1, A2, A5..A8, multi 1..10, CAN type 1
	static final String FULL = "$VALUE,100,512,1023,1186,65535,6230,25,600,1023,0,511,0,0,0,140,155,132,0,0,0,0,0,0,0,1";

	@BeforeAll
	static void crea() throws Exception {
		String porta = Files.createFile(dir.resolve("porta")).toString(); // never opened here
		OnLineDialog[] x = new OnLineDialog[1];
		// A Swing window is built on the event thread; the one-element array carries it out, and
		// an IOException leaves as an unchecked one.
		EventQueue.invokeLater(() -> {
			try {
				x[0] = new OnLineDialog(null, porta);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		message();
		until(() -> x[0] != null);
		d = x[0];
		all = field(d, "allPan");
		an = field(d, "analogPanel");
	}

	/** The device's settings, taken in as on Connetti and shown by "Usa Default". */
	static void imposta() throws Exception {
		d.estraiSettaggiInterni(SETTINGS);
		chiama(an, "usaDatiDefault");
		chiama(field(d, "digitalPanel"), "usaDatiDefault");
	}

	@Test
	void theSettingsLineIsWrittenBackAsReadWithDotsInAnyLocale() {
		Locale prima = Locale.getDefault();
		// The Italian default writes decimals with a comma, so matching the dotted input shows the
		// line is written the same in any locale.
		Locale.setDefault(Locale.ITALY);
		try {
			d.estraiSettaggiInterni(SETTINGS);
			assertEquals(SETTINGS, d.createLineSettings());
			// split drops the trailing empty field, leaving the tag plus 37 values.
			assertEquals(38, SETTINGS.split(",").length);
		} finally {
			Locale.setDefault(prima);
		}
	}

	@Test
	void theLiveLineIsScaledAsTheSettingsSay() throws Exception {
		imposta();
		chiama(all, "scriviLinea", FULL);
		chiama(an, "scriviLinea", FULL);
		// linear 0..1023 onto min..max; min > max mirrors, so raw 0 still reads min
		assertEquals("150.0 100.0 512.0 0.0", testi(all, "analog1", "analog2", "analog3", "analog4"));
		// From FULL: A1 1023 on 0..150 gives 150.0, A2 0 on the reversed 100..0 gives 100.0, front
		// 512 on 0..1023 gives 512.0, and rear 1023 on 1023..0 gives 0.0.
		assertEquals("150.0 100.0 512.0 0.0", testi(an, "finalAnalog1TField", "finalAnalog2TField", "finalFrontTField", "finalRearTField"));
		assertEquals(511 * 100 / 1023.0, Double.parseDouble(testi(all, "analog5")), 0.001);
		// km/h from the period in 25.6 us ticks and pinion/crown/circumference; 65535 = no pulse
		assertEquals(3.6 / (1186 * 0.0000256) * 15 / 45 * 2.030, Double.parseDouble(testi(all, "vel1")), 0.05);
		assertEquals("0", testi(all, "vel2"));
		assertEquals(60 / (6230 * 0.0000016), Double.parseDouble(testi(all, "rpm")), 0.05);
		// CAN: water = raw - 60, battery = raw / 10; the line's bike type names the channels
		assertEquals("80.0 13.2", testi(all, "multi1", "multi3"));
		assertEquals("FORCELLA", ((JLabel) field(all, "analog1Label")).getText());
		// The label follows getNomeMulti(14, 3), not the settings' type 8; the next assertion
		// makes sure those two names differ, so the check can tell which one was used.
		assertEquals(DanasDataStructure.getInstance().getNomeMulti(14, 3), ((JLabel) field(all, "multi4Label")).getText());
		assertNotEquals(DanasDataStructure.getInstance().getNomeMulti(8, 3), DanasDataStructure.getInstance().getNomeMulti(14, 3));
	}

	@Test
	void aShortLineReadsZeroForWhatIsMissing_aBrokenOrForeignLineChangesNothing() throws Exception {
		imposta();
		chiama(all, "scriviLinea", "$VALUE,200,0,0,65535,65535,65535,25,600,0,1023");
		// The line stops at A2: A2 1023 on 100..0 reads 0.0, rear 0 on 1023..0 reads 1023.0, and
		// the missing A5 reads 0.0.
		assertEquals("0.0 0.0 0.0 1023.0 0.0", testi(all, "analog1", "analog2", "analog3", "analog4", "analog5"));
		// Missing multi 1 counts as 0, so water reads -60.0; with no bike type on the line, the
		// label checked next falls back to the settings' type 8.
		assertEquals("0 0 0 -60.0", testi(all, "vel1", "vel2", "rpm", "multi1"));
		assertEquals(DanasDataStructure.getInstance().getNomeMulti(8, 3), ((JLabel) field(all, "multi4Label")).getText());

		chiama(all, "scriviLinea", FULL);
		String campi = testi(all, "analog1", "analog2", "vel1", "rpm", "multi1");
		// One line ends before A2, one has a non-integer rpm period and one is a $GPS line; each
		// must leave the fields as FULL set them.
		for (String l : new String[] { "$VALUE,300,512,1023,1186,65535,6230,25,600,1023", "$VALUE,300,512,1023,1186,65535,59.0,25,600,1023,0",
				"$GPS,300,A,4530.0000,N,00912.8500,E,32.4,100000.000,120.0" }) {
			chiama(all, "scriviLinea", l);
			assertEquals(campi, testi(all, "analog1", "analog2", "vel1", "rpm", "multi1"), l);
		}
	}

	static void chiama(Object o, String nome, Object... args) throws Exception {
		// Only methods declared on the object's own class are searched, by name and argument
		// count, and the first match found is called.
		for (Method m : o.getClass().getDeclaredMethods())
			if (m.getName().equals(nome) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				Exception[] e = new Exception[1];
				// The call runs on the event thread; an exception is kept and rethrown here,
				// wrapped in InvocationTargetException when the method itself threw.
				edt(() -> {
					try {
						m.invoke(o, args);
					} catch (Exception x) {
						e[0] = x;
					}
				});
				if (e[0] != null)
					throw e[0];
				return;
			}
		fail(nome);
	}

	static String testi(Object panel, String... campi) throws Exception {
		StringBuilder s = new StringBuilder();
		for (String c : campi)
			s.append(s.length() > 0 ? " " : "").append(((JTextField) field(panel, c)).getText());
		return s.toString();
	}
}
