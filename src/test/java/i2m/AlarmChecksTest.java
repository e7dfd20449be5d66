/*
 * End-to-end tests of the alarm checks run from the main window. One MainFrame is started with a
 * generated session file and the water and battery alarms unticked. Each test then sets alarm
 * preferences, clicks the apply item and asserts on the message it shows. The tests depend on
 * their @Order sequence. The first stores the alarm name "giri" through the dialog. The later ones
 * keep that name and rewrite channels and thresholds directly in DanasPreferences.
 */
package i2m;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import i2m.Dialog.AllarmiDialog;

/** Allarmi: configure a test, run it ("Esegui test") and read what it reports (RPM 1000..11000). */
@TestMethodOrder(OrderAnnotation.class)
class AlarmChecksTest {
	/**
	 * Channel ordinals, as the channel combo boxes and the alarm preferences take them.
	 */
	static final int RPM = 1, ANALOG1 = 4;
	@TempDir
	static Path dir;
	static MainFrame f;

	@BeforeAll
	static void start() throws Exception {
		f = TestSupport.startMainFrame();
		TestSupport.open(f, TestSupport.sessionFile(dir, "a.txt", 1));
		TestSupport.edt(() -> {
			f.cbALarmWater.setSelected(false);
			f.cbAlarmBattery.setSelected(false);
		});
	}

	/** Ticks the two tests as asked, runs "Esegui test" and returns the message it shows. */
	static String esegui(boolean test1, boolean test2) throws Exception {
		TestSupport.edt(() -> {
			f.alarm1Item.setSelected(test1);
			f.alarm2Item.setSelected(test2);
		});
		// The click is queued on the event thread without waiting, because the modal message it
		// opens would block the caller. TestSupport.message then returns that message's text.
		EventQueue.invokeLater(f.applyAlarmItem::doClick);
		return TestSupport.message();
	}

	/** Alarm a (0 or 1) on one channel (ordinal) above (or below) the threshold, as the dialog stores it. */
	static void allarme(int a, int canale, boolean sopra, float soglia, int canale2, boolean sopra2, float soglia2) {
		// Alarm a keeps its first condition in preference slot 2a and its second in slot 2a+1, so
		// alarm 1 uses slots 2 and 3. A direction of 0 means above and 1 means below.
		DanasPreferences.setPrefCanaleAllarme(2 * a, canale);
		DanasPreferences.setPrefversoAllarme(2 * a, sopra ? 0 : 1);
		DanasPreferences.setPrefValoreAllarme(2 * a, soglia);
		DanasPreferences.setPrefCanaleAllarme(2 * a + 1, canale2);
		DanasPreferences.setPrefversoAllarme(2 * a + 1, sopra2 ? 0 : 1);
		DanasPreferences.setPrefValoreAllarme(2 * a + 1, soglia2);
	}

	@Test
	@Order(1)
	void configureAndRunAnRpmAlarm() throws Exception {
		// Set to 100 first, so reading 111 afterwards proves the dialog stored 110.7 rounded.
		DanasPreferences.setPrefAllarmeAcqua(100);
		EventQueue.invokeLater(() -> TestSupport.menuItem(f, "Allarmi", "Configura allarmi").doClick());
		AllarmiDialog d = TestSupport.waitWindow(AllarmiDialog.class, x -> true);
		TestSupport.edt(() -> {
			try {
				((JTextField) TestSupport.field(d, "allarme1")).setText("giri");
				((JComboBox<?>) TestSupport.field(d, "canale1")).setSelectedIndex(RPM);
				((JComboBox<?>) TestSupport.field(d, "verso1")).setSelectedIndex(0);
				((JFormattedTextField) TestSupport.field(d, "sogliaAllarme1ch1")).setValue(10000);
				((JFormattedTextField) TestSupport.field(d, "sogliaWater")).setValue(110.7);
				((JComboBox<?>) TestSupport.field(d, "canale2")).setSelectedIndex(0);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		TestSupport.press(d, "Applica");
		TestSupport.press(d, "Esci");
		// Waits for the dialog to close before reading the menu item and the preferences that
		// Apply updated.
		TestSupport.until(() -> !d.isShowing());
		assertEquals("giri", f.alarm1Item.getText());
		assertEquals(RPM, DanasPreferences.getPrefCanaleAllarme(0));
		assertEquals(111, DanasPreferences.getPrefAllarmeAcqua());
		// The session's rpm reaches 11000, above 10000, so the test fails; with the threshold at
		// 12000 it passes.
		assertTrue(esegui(true, false).contains("test giri non superato"));

		DanasPreferences.setPrefValoreAllarme(0, 12000);
		assertEquals("Test superato", esegui(true, false));
	}

	@Test
	@Order(2)
	void directionsSecondChannelsAndTheAndOfBothTests() throws Exception {
		DanasPreferences.setPrefNomeAllarme(1, "basso");
		DanasPreferences.setPrefAndAllarmi(false);
		allarme(0, RPM, true, 10000, 0, true, 0);
		allarme(1, RPM, false, 2000, 0, true, 0);
		String m = esegui(true, true);
		// With AND off, each ticked test reports on its own. Rpm goes both above 10000 and below
		// 2000, so both tests fail.
		assertTrue(m.contains("giri non superato") && m.contains("basso non superato"), m);
		// the second channel must fail on the same sample
		allarme(0, RPM, true, 10000, RPM, false, 2000);
		// No sample has rpm above 10000 and below 2000 at once, so this alarm never fires.
		assertEquals("Test superato", esegui(true, false));
		// AND: both tests must fail on the same sample
		allarme(0, RPM, true, 10000, 0, true, 0);
		DanasPreferences.setPrefAndAllarmi(true);
		// The rpm conditions of the two tests never hold together, so the combined run passes.
		assertEquals("Test superato", esegui(true, true));
		allarme(1, ANALOG1, true, 0, 0, true, 0);
		// With analog 1 above 0 as test 2, both tests hold on the same sample and the combined
		// alarm fails.
		assertTrue(esegui(true, true).contains("allarmi combinati non superato"));
		// Turns AND off again so the next test checks each alarm on its own.
		DanasPreferences.setPrefAndAllarmi(false);
	}

	@Test
	@Order(3)
	void aShortSessionIsPassedOverAndTheOthersAreStillChecked() throws Exception {
		List<String> l = new ArrayList<>(List.of("$NEW SESSION"));
		for (int t = 0; t < 100; t += 10)
			l.add("$VALUE," + t + ",512,512,4570,4570,18750,25.0,80.0,512,512");
		Path corta = dir.resolve("corta.txt");
		Files.write(corta, l);
		TestSupport.open(f, corta.toFile());
		allarme(0, RPM, true, 10000, 0, true, 0);
		// After the ten-sample file is opened, the rpm alarm must still be reported as failed.
		assertTrue(esegui(true, false).contains("giri non superato"));
	}
}
