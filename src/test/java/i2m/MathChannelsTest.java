/*
 * Starts the program, opens a one-session file, turns on the Math1 and Math2 channels in the
 * chart's channel table and opens MathDialog once for all the ordered tests. Formulas are typed
 * into the dialog and applied. The Math1 curve is then compared with values recomputed from the
 * session's raw samples. Later tests drive the gear simulation through the dialog's private
 * fields. Saving a formula writes myFunctions.fng in the working directory, which is deleted
 * afterwards only if it did not exist before the run.
 */
package i2m;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import javax.swing.DefaultListModel;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.Dialog.MathDialog;
import i2m.Dialog.inserisciNomeDialog;
import i2m.grafico.Curva;
import i2m.grafico.Grafico2D;

/** Math channels and gear simulation through MathDialog (JavaScript engine) in the started program. */
@TestMethodOrder(OrderAnnotation.class)
class MathChannelsTest {
	/**
	 * Rows of Math1 and Math2 in the channel table, also used as curve channels.
	 */
	static final int MATH1 = 26, MATH2 = 27;
	@TempDir
	static Path dir;
	static MainFrame f;
	static MathDialog d;
	static DanasSession s;
	static File funzioni = new File("myFunctions.fng");
	/**
	 * Taken when the class loads, before any test can write the file.
	 */
	static boolean cerano = funzioni.exists();

	@BeforeAll
	static void start() throws Exception {
		f = TestSupport.startMainFrame();
		TestSupport.open(f, TestSupport.sessionFile(dir, "m.txt", 1));
		s = DanasDataStructure.getInstance().getSession(1);
		// The channel table is the one in graficoTabbed with 15 columns; column 2 ticks a channel.
		JTable canali = TestSupport.find(f.graficoTabbed, JTable.class, t -> t.getColumnCount() == 15);
		TestSupport.edt(() -> canali.setValueAt(true, MATH1, 2));
		// The second tick waits until the table is enabled again after the first.
		TestSupport.until(canali::isEnabled);
		TestSupport.edt(() -> canali.setValueAt(true, MATH2, 2));
		TestSupport.until(canali::isEnabled);
		// invokeLater lets the dialog open while this thread waits for it.
		java.awt.EventQueue.invokeLater(() -> TestSupport.menuItem(f, "Grafico", "Configura canali matematici").doClick());
		d = TestSupport.waitWindow(MathDialog.class, x -> true);
	}

	@AfterAll
	static void pulisci() {
		if (!cerano)
			funzioni.delete();
	}

	static Curva curva(int canale) {
		try {
			Grafico2D g = (Grafico2D) ((DefaultListModel<?>) TestSupport.field(f.graficoTabbed, "elencoGrafici")).get(0);
			return g.getCurva(canale, "1");
		} catch (Exception e) {
			// Reflection failures become assertion errors, so callers need no throws clause.
			throw new AssertionError(e);
		}
	}

	static double rpm(int i) {
		// Recomputes sample i's rpm from its raw value, as the expected value for the checks.
		return 60000000 / (1.6 * s.getAllValueData().get(i).getRPM());
	}

	/** Writes the formula, presses Applica and waits until the Math1 curve is rebuilt. */
	static void applica(String formula) throws Exception {
		Curva prima = curva(MATH1);
		JTextField t = TestSupport.field(d, "pathTField");
		TestSupport.edt(() -> t.setText(formula));
		TestSupport.press(d, "Applica");
		// Compared by identity: Applica is expected to build a new Curva, so the wait ends once
		// the old one is replaced.
		TestSupport.until(() -> curva(MATH1) != prima);
		TestSupport.idle();
	}

	@Test
	@Order(1)
	void verificaApplicaAndSalvaAFormula() throws Exception {
		JTextField t = TestSupport.field(d, "pathTField");
		TestSupport.edt(() -> t.setText("rpm/100"));
		TestSupport.press(d, "Verifica");
		assertEquals(Language.string("Espressione verificata"), TestSupport.message());
		applica("rpm/100");
		assertEquals("rpm/100", DanasDataStructure.getInstance().getMath1());
		// Sample 123's curve value must equal its rpm over 100.
		assertEquals(rpm(123) / 100, curva(MATH1).getValore(123), 1e-6);

		DefaultListModel<?> nomi = TestSupport.field(d, "nomiMemoriaLM");
		int n = nomi.size();
		TestSupport.press(d, "Salva");
		inserisciNomeDialog nome = TestSupport.waitWindow(inserisciNomeDialog.class, x -> true);
		// Annulla on the name box must leave the saved names unchanged.
		TestSupport.press(nome, "Annulla");
		TestSupport.until(() -> !nome.isShowing());
		assertEquals(n, nomi.size());
		TestSupport.press(d, "Salva");
		inserisciNomeDialog nome2 = TestSupport.waitWindow(inserisciNomeDialog.class, x -> true);
		TestSupport.edt(() -> TestSupport.find(nome2, JTextField.class, x -> true).setText("giri"));
		TestSupport.press(nome2, "OK");
		TestSupport.until(() -> nomi.size() == n + 1);
		assertEquals("giri", nomi.get(n));
		// Saved entries are stored as name;formula.
		assertTrue(java.nio.file.Files.readString(funzioni.toPath()).contains("giri;rpm/100"));
	}

	@Test
	@Order(2)
	void aWrongFormulaIsReportedAndNotApplied() throws Exception {
		JTextField t = TestSupport.field(d, "pathTField");
		TestSupport.edt(() -> t.setText("rpm/"));
		TestSupport.press(d, "Verifica");
		assertEquals(Language.string("L'espressione non risulta corretta"), TestSupport.message());
		// Applica on the wrong formula shows the same message and leaves Math1 as it was.
		TestSupport.press(d, "Applica");
		assertEquals(Language.string("L'espressione non risulta corretta"), TestSupport.message());
		assertEquals("rpm/100", DanasDataStructure.getInstance().getMath1());
	}

	@Test
	@Order(3)
	void formulasUseDerivativesFunctionsAndSlip() throws Exception {
		applica("drpm/60");
		// Telemetry times are in hundredths, so dividing by 100 gives dt in seconds; drpm is the
		// rpm change per second.
		double dt = (s.getAllValueData().get(200).getTelemetryTime() - s.getAllValueData().get(199).getTelemetryTime()) / 100;
		assertEquals((rpm(200) - rpm(199)) / dt / 60, curva(MATH1).getValore(200), 1e-6);
		// log10(100) is 2, so each checked sample is 1 above 6000 rpm and 2 otherwise.
		applica("IF(rpm>6000,1,log10(100))");
		for (int i : new int[] { 50, 300, 700 })
			assertEquals(rpm(i) > 6000 ? 1 : 2, curva(MATH1).getValore(i), 1e-9);
		// speed 1 and speed 2 are the same in the file: no slip
		applica("SLIP");
		assertEquals(0, curva(MATH1).getMax(), 1e-9);
		assertEquals(0, curva(MATH1).getMin(), 1e-9);
	}

	@Test
	@Order(4)
	void gearSimulationWithHalfThePinionDoublesTheRpm() throws Exception {
		JTextField t = TestSupport.field(d, "pathTField");
		TestSupport.press(d, "Simulazione Marce");
		// The formula field is disabled once simulation mode is on.
		TestSupport.until(() -> !t.isEnabled());
		TestSupport.edt(() -> {
			try {
				((JFormattedTextField) TestSupport.field(d, "pignoneNew")).setText("0.5");
				((javax.swing.JCheckBox) TestSupport.field(d, "tipoMarcia")).setSelected(true);
				for (String c : new String[] { "rpmMax1", "rpmMax2", "rpmMax3", "rpmMax4", "rpmMax5", "rpmMax6" })
					((JFormattedTextField) TestSupport.field(d, c)).setText("100000");
				for (String c : new String[] { "rpmMin2", "rpmMin3", "rpmMin4", "rpmMin5", "rpmMin6" })
					((JFormattedTextField) TestSupport.field(d, c)).setText("0");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		Curva prima = curva(MATH1);
		TestSupport.press(d, "Applica");
		// Waits both for a new curve and for the simulation flag.
		TestSupport.until(() -> curva(MATH1) != prima && DanasDataStructure.getInstance().getSimulazioneMarcieAttiva());
		// Then waits until the new curve holds values above zero.
		TestSupport.until(() -> curva(MATH1).getMax() > 0);
		for (int i : new int[] { 50, 300, 700 })
			assertEquals(2 * rpm(i), curva(MATH1).getValore(i), 0.01);
		// Math2 holds the simulated gear, kept within 1 to 6.
		assertTrue(curva(MATH2).getMin() >= 1 && curva(MATH2).getMax() <= 6);
	}

	@Test
	@Order(5)
	void gearSimulationShiftsOnTheChosenTpsChannel() throws Exception {
		// only first gear fits its window: above the TPS threshold the simulation goes to first
		// gear; Analog2 is always above 40 %, Analog1 is not
		TestSupport.edt(() -> {
			try {
				((JFormattedTextField) TestSupport.field(d, "pignoneNew")).setText("1");
				for (String c : new String[] { "rpmMax2", "rpmMax3", "rpmMax4", "rpmMax5", "rpmMax6" })
					((JFormattedTextField) TestSupport.field(d, c)).setText("0");
				((JFormattedTextField) TestSupport.field(d, "sogliaTps")).setText("40");
				((javax.swing.JComboBox<?>) TestSupport.field(d, "canaleTps")).setSelectedIndex(1);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		Curva prima = curva(MATH2);
		TestSupport.press(d, "Applica");
		TestSupport.until(() -> curva(MATH2) != prima);
		// No simulated gear above first.
		assertEquals(1, curva(MATH2).getMax());
	}
}
