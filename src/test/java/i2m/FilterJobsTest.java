/*
 * Opens one session in a shared MainFrame and checks that the RPM filter chosen in "Configura
 * filtri.." redraws the RPM curve as a centred moving average. The setup sets the stored RPM
 * filter to 0 and ticks the channel cell that puts RPM into the first graph, read back by
 * rpmCurva. rpm and media compute expected values from the raw samples, and applica waits until
 * the graph holds a new Curva object. Order(1) stores choices in the preferences, so @AfterAll
 * clears them again.
 */
package i2m;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.nio.file.Path;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.Dialog.FilterDialog;
import i2m.grafico.Curva;
import i2m.grafico.Grafico2D;

/** "Configura filtri..": the filter chosen for a channel changes its drawn curve (moving average). */
@TestMethodOrder(OrderAnnotation.class)
class FilterJobsTest {
	@TempDir
	static Path dir;
	static MainFrame f;
	static DanasSession s;

	@BeforeAll
	static void start() throws Exception {
		DanasPreferences.setLunghezzaFiltro(ValueType.RPM, 0);
		f = TestSupport.startMainFrame();
		TestSupport.open(f, TestSupport.sessionFile(dir, "f.txt", 1));
		s = DanasDataStructure.getInstance().getSession(1);
		JTable canali = TestSupport.find(f.graficoTabbed, JTable.class, t -> t.getColumnCount() == 15);
		TestSupport.edt(() -> canali.setValueAt(true, 1, 2));
		TestSupport.until(canali::isEnabled);
	}

	@AfterAll
	static void pulisci() {
		DanasPreferences.setLunghezzaFiltro(ValueType.RPM, 0);
	}

	static Curva rpmCurva() {
		try {
			// Reads the private graph list by reflection. Any failure becomes an AssertionError,
			// so the method can be called inside the polling lambdas.
			return ((Grafico2D) ((DefaultListModel<?>) TestSupport.field(f.graficoTabbed, "elencoGrafici")).get(0)).getCurva(1, "1");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static double rpm(int i) {
		return 60000000 / (1.6 * s.getAllValueData().get(i).getRPM());
	}

	/**
	 * The mean of rpm over samples da to a, both inclusive.
	 */
	static double media(int da, int a) {
		double m = 0;
		for (int i = da; i <= a; i++)
			m += rpm(i);
		return m / (a - da + 1);
	}

	static FilterDialog apri() throws Exception {
		EventQueue.invokeLater(() -> TestSupport.menuItem(f, "Grafico", "Configura filtri..").doClick());
		return TestSupport.waitWindow(FilterDialog.class, x -> true);
	}

	static void applica(FilterDialog d) throws Exception {
		Curva prima = rpmCurva();
		TestSupport.press(d, "Applica");
		// Compared by identity, because applying builds a new Curva rather than changing the old
		// one.
		TestSupport.until(() -> rpmCurva() != prima);
	}

	@Test
	@Order(1)
	void aOneHertzFilterAveragesTheRpmCurveOverHalfASecond() throws Exception {
		double max = rpmCurva().getMax();
		FilterDialog d = apri();
		JComboBox<?> rpmCB = TestSupport.field(d, "rpmCB");
		TestSupport.edt(() -> rpmCB.setSelectedItem("1Hz"));
		applica(d);
		Curva c = rpmCurva();
		// 10 samples a second: 1 Hz is a 5-sample window, shorter and centred at the ends
		assertEquals(media(298, 302), c.getValore(300), 0.01);
		// Near the ends the window narrows so it stays centred: sample 0 averages only itself,
		// sample 1 averages 0 to 2, and sample n-2 averages n-3 to n-1.
		assertEquals(rpm(0), c.getValore(0), 0.01);
		assertEquals(media(0, 2), c.getValore(1), 0.01);
		int n = s.getAllValueData().size();
		assertEquals(media(n - 3, n - 1), c.getValore(n - 2), 0.01);
		// Averaging lowers the curve's peak by more than 5.
		assertTrue(c.getMax() < max - 5);
		TestSupport.press(d, "Esci");
		TestSupport.until(() -> !d.isShowing());

		FilterDialog d2 = apri();
		// The reopened dialog shows the choice stored by the first one.
		assertEquals("1Hz", ((JComboBox<?>) TestSupport.field(d2, "rpmCB")).getSelectedItem());
		TestSupport.press(d2, "Reset");
		TestSupport.press(d2, "Esci");
		TestSupport.until(() -> !d2.isShowing());
		// After Reset and Esci, the stored RPM choice reads 6.
		assertEquals(6, DanasPreferences.getLunghezzaFiltro(ValueType.RPM));
	}

	@Test
	@Order(2)
	void theWindowFollowsTheChosenFrequencyAndTheSampleTime() {
		// Each choice from 0 to 6 is stored, and the window is read for sample times 10 and 1.
		int[] a10 = new int[7], a1 = new int[7];
		for (int scelta = 0; scelta < 7; scelta++) {
			DanasPreferences.setLunghezzaFiltro(ValueType.ANALOG1, scelta);
			a10[scelta] = DanasPreferences.getLunghezzaFiltro(10, ValueType.ANALOG1);
			a1[scelta] = DanasPreferences.getLunghezzaFiltro(1, ValueType.ANALOG1);
		}
		DanasPreferences.setLunghezzaFiltro(ValueType.ANALOG1, 0);
		// Windows are always odd so they centre on a sample. A tenfold longer sample time gives a
		// window about ten times shorter, never below 1: choice 6 gives 51 at 1 and 5 at 10.
		assertArrayEquals(new int[] { 1, 1, 1, 1, 1, 3, 5 }, a10);
		assertArrayEquals(new int[] { 1, 3, 5, 7, 11, 25, 51 }, a1);
	}
}
