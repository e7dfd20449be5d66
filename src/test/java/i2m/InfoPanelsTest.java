/*
 * Opens two sessions in a shared MainFrame, shows the RPM channel, adds a cursor, and checks the
 * Info [n] and Info [s] tables against values computed from the raw samples. cursori moves both
 * cursors through the two sync objects, indice finds the sample nearest a time, and atteso builds
 * the strings Info [s] should show. Test 1 stores the Info [s] table in the static info field that
 * riga reads, so the methods must run in their @Order. Test 4 switches to distance mode and back.
 */
package i2m;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasDataStructure.DanasValueData;
import i2m.grafico.InfoDialog;
import i2m.grafico.JMyTable;

/** Info [n] and Info [s] in the started program: values at the cursors and between them. */
@TestMethodOrder(OrderAnnotation.class)
class InfoPanelsTest {
	@TempDir
	static Path dir;
	static MainFrame f;
	/**
	 * Set by the Order(1) test and read by Order(3) and Order(4) through riga.
	 */
	static JTable info;
	static DanasSession s;

	@BeforeAll
	static void start() throws Exception {
		f = TestSupport.startMainFrame();
		TestSupport.open(f, TestSupport.sessionFile(dir, "i.txt", 2));
		s = DanasDataStructure.getInstance().getSession(1);
		JTable canali = TestSupport.find(f.graficoTabbed, JTable.class, t -> t.getColumnCount() == 15);
		TestSupport.edt(() -> canali.setValueAt(true, 1, 2));
		TestSupport.until(canali::isEnabled);
		TestSupport.edt(() -> TestSupport.menuItem(f, "Grafico", "Aggiungi Cursore").doClick());
	}

	/** Puts cursor 1 (as a click or a key does) and cursor 2 (as its click does) in hundredths. */
	static void cursori(double t1, double t2) throws Exception {
		TestSupport.edt(() -> {
			// Each position is set together with its update flag, so the panels pick up the new
			// place.
			f.getMultiSincro().setPosizioneCursore(t1);
			f.getMultiSincro().setAggiornaPosizioneCursore(true);
			f.graficoTabbed.getSincro().setPosizioneCursore2(t2);
			f.graficoTabbed.getSincro().setAggiornaCursore2(true);
		});
	}

	/** The sample nearest to t hundredths from the session start. */
	static int indice(double t) {
		List<DanasValueData> v = s.getAllValueData();
		int best = 0;
		// A linear scan of all samples. The strict < keeps the earlier sample when two are equally
		// near.
		for (int i = 0; i < v.size(); i++)
			if (Math.abs(v.get(i).getTelemetryTime() - s.getStartTelemetryTime() - t) < Math.abs(
					v.get(best).getTelemetryTime() - s.getStartTelemetryTime() - t))
				best = i;
		return best;
	}

	static double rpm(int i) {
		return 60000000 / (1.6 * s.getAllValueData().get(i).getRPM());
	}

	static String fmt(double d) {
		return String.format("%.2f", d);
	}

	/** The row of Info [s] for the RPM of session 1: value, value2, delta, mean, min, max, derivative. */
	static String[] riga() throws Exception {
		String[] r = new String[7];
		// The table is read on the event thread, so no cells change while the row is read.
		TestSupport.edt(() -> {
			for (int i = 0; i < 7; i++)
				r[i] = (String) info.getValueAt(0, 3 + i);
		});
		return r;
	}

	/**
	 * t1 and t2 are cursor times in hundredths, used to find the samples. x1 and x2 are the
	 * positions on the axis, used only for the derivative 100 × (value1 − value2) / (x1 − x2),
	 * shown as "--" when they are equal.
	 */
	static String[] atteso(double t1, double t2, double x1, double x2) {
		int a = indice(t1), b = indice(t2);
		double media = 0, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		// Runs from the lower index to the higher, so mean, min and max do not depend on which
		// cursor comes first.
		for (int i = Math.min(a, b); i <= Math.max(a, b); i++) {
			media += rpm(i);
			min = Math.min(min, rpm(i));
			max = Math.max(max, rpm(i));
		}
		media /= Math.abs(a - b) + 1;
		return new String[] { fmt(rpm(a)), fmt(rpm(b)), fmt(rpm(a) - rpm(b)), fmt(media), fmt(min), fmt(max),
				x1 == x2 ? "--" : fmt(100 * (rpm(a) - rpm(b)) / (x1 - x2)) };
	}

	@Test
	@Order(1)
	void infoSelezionateShowsValuesAndStatisticsBetweenTheCursors() throws Exception {
		TestSupport.edt(() -> TestSupport.menuItem(f, "Visualizza", "Mostra info selezionate").doClick());
		InfoDialog d = TestSupport.waitWindow(InfoDialog.class, x -> true);
		info = TestSupport.find(d, JTable.class, x -> true);
		cursori(1211, 350);
		assertEquals(3, info.getRowCount());
		assertEquals("RPM", info.getValueAt(0, 1));
		assertArrayEquals(atteso(1211, 350, 1211, 350), riga());
		// Row 2 shows each cursor's time as h:mm:ss.hh: 1211 hundredths read 0:00:12.11.
		assertEquals("0:00:12.11", info.getValueAt(2, 3));
		assertEquals("0:00:03.50", info.getValueAt(2, 4));
	}

	@Test
	@Order(2)
	void infoShowsTheValueAtTheCursorForEachSession() throws Exception {
		TestSupport.edt(() -> TestSupport.menuItem(f, "Visualizza", "Mostra info").doClick());
		JMyTable t = TestSupport.find(f.getContentPane(), JMyTable.class, x -> true);
		assertNotNull(t);
		cursori(2345, 350);
		assertEquals("Sess.-1", t.getColumnName(2));
		assertEquals("RPM", t.getValueAt(2, 1));
		// Info [n] shows the value at cursor 1 with no decimals, and the session's colour in row
		// 1.
		assertEquals(String.format("%.0f", rpm(indice(2345))), t.getValueAt(2, 2));
		assertEquals(s.getColor(), t.getValueAt(1, 2));
		assertEquals("0:00:23.45", t.getValueAt(3, 2));
	}

	@Test
	@Order(3)
	void statisticsDoNotDependOnTheCursorOrderAndEqualCursorsHaveNoDerivative() throws Exception {
		cursori(350, 1211);
		assertArrayEquals(atteso(350, 1211, 350, 1211), riga());
		// With equal cursors the range is one sample, so the mean equals the value and the
		// derivative has no divisor.
		cursori(800, 800);
		String[] r = riga();
		assertEquals(r[0], r[3]);
		assertEquals("--", r[6]);
	}

	@Test
	@Order(4)
	void inDistanceModeTheDerivativeIsPerDistance() throws Exception {
		cursori(1211, 350);
		TestSupport.edt(() -> f.oraB.doClick());
		// Cursor 1 is still held as a time and converted here; cursor 2 already reads as a
		// distance, which the next line checks against 350 converted.
		double x1 = f.graficoTabbed.convertiTempoInSpazio(f.getMultiSincro().getPosizioneCursore());
		double x2 = f.graficoTabbed.getSincro().getPosizioneCursore2();
		assertEquals(f.graficoTabbed.convertiTempoInSpazio(350), x2, 0.01);
		assertEquals(fmt(100 * (rpm(indice(1211)) - rpm(indice(350))) / (x1 - x2)), riga()[6]);
		// Clicking again switches back to time mode.
		TestSupport.edt(() -> f.oraB.doClick());
	}
}
