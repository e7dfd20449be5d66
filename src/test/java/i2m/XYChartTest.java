/*
 * Checks the XY chart dialog that the main frame's menu check box opens, using one loaded session.
 * It covers which laps become curves, the knots-to-km/h speed scale, the cursor markers in session
 * and lap view, closing the window, and the channel choice kept for each mode. start resets the
 * saved channel choices, opens the file and selects laps 1 and 2. The tests run in order, and the
 * second one reuses the dialog that the first left in xy.
 */
package i2m;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasGPSData;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.Dialog.GraficoXYDialog;
import i2m.grafico.CurvaXY;

/** Visualizza "Mostra grafico XY": channel Y against channel X for the selected laps. */
@TestMethodOrder(OrderAnnotation.class)
class XYChartTest {
	@TempDir
	static Path dir;
	static MainFrame f;
	static DanasSession s;
	static GraficoXYDialog xy;

	@BeforeAll
	static void start() throws Exception {
		// Every channel of both XY modes is set back to item 0, so choices saved by an earlier run
		// cannot change the curves; the second test expects mode 1 to show item 0 on X.
		for (int modo = 0; modo < 2; modo++)
			for (int canale = 1; canale <= 3; canale++)
				DanasPreferences.setOpzioniCanaleXY(canale, modo, 0);
		f = TestSupport.startMainFrame();
		TestSupport.open(f, TestSupport.sessionFile(dir, "xy.txt", 1));
		s = DanasDataStructure.getInstance().getSession(1);
		// Lap selection is changed on the event thread, as every Swing-facing step in these tests
		// is.
		TestSupport.edt(() -> {
			s.getLap(1).setSelected(true);
			s.getLap(2).setSelected(true);
		});
	}

	/**
	 * Reads the dialog's private curve list; reflection failures become AssertionError, so the
	 * call can sit inside the conditions given to until.
	 */
	static Vector<CurvaXY> curve() {
		try {
			return TestSupport.field(xy, "curve");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Index 0 is the X-axis box, as the second test uses it.
	 */
	static JComboBox<?> canale(int asse) throws Exception {
		return ((JComboBox<?>[]) TestSupport.field(xy, "canaliCB"))[asse];
	}

	/**
	 * Two selected laps give two curves, and the first curve's largest X must be lap 1's fastest
	 * GPS speed times 1.852; for example, 48.6 knots gives about 90 km/h.
	 */
	@Test
	@Order(1)
	void theXYWindowPlotsTheSelectedLapsInKmhAndFollowsSelectionAndCursor() throws Exception {
		TestSupport.edt(() -> f.cbMenuXY.doClick());
		xy = TestSupport.waitWindow(GraficoXYDialog.class, x -> true);
		assertEquals(2, curve().size());
		// the file gives the GPS speed in knots: the XY chart shows km/h, as the chart does
		double nodi = 0;
		for (DanasGPSData g : s.getLap(1).getAllGPSData())
			nodi = Math.max(nodi, g.getSpeed());
		CurvaXY c = curve().get(0);
		assertEquals("1-1", c.getNome());
		assertEquals(nodi * 1.852, c.getMaxX(), 0.3);
		assertEquals(90, c.getMaxX(), 1);

		TestSupport.edt(() -> s.getLap(3).setSelected(true));
		TestSupport.until(() -> curve().size() == 3);

		TestSupport.edt(() -> {
			f.getMultiSincro().setPosizioneCursore(1000);
			f.getMultiSincro().setAggiornaPosizioneCursore(true);
		});
		// session view: the cursor is a session time, inside lap 1 only; lap view: a time in every lap
		List<?> punti = TestSupport.field(TestSupport.field(xy, "cursore"), "segments");
		assertEquals(1, punti.size());
		TestSupport.edt(() -> f.graficoGiriSessioniB.doClick());
		TestSupport.edt(() -> f.getMultiSincro().setAggiornaPosizioneCursore(true));
		assertEquals(3, punti.size());

		// Closing the window must also clear the menu check box, which the next test clicks to
		// reopen it.
		TestSupport.edt(() -> xy.dispatchEvent(new WindowEvent(xy, WindowEvent.WINDOW_CLOSING)));
		assertFalse(f.cbMenuXY.isSelected());
		assertFalse(xy.isShowing());
	}

	/**
	 * With item 1 on X, the largest X is near 11000 and the 90 maximum moves onto Y. Saving stores
	 * 1 for channel 1 of mode 0. Mode 1 still shows the reset item 0, and going back to mode 0
	 * restores item 1 and its curve.
	 */
	@Test
	@Order(2)
	void channelsArePickedAndKeptPerXYMode() throws Exception {
		TestSupport.edt(() -> f.cbMenuXY.doClick());
		JComboBox<?> x = canale(0), modi = TestSupport.field(xy, "modiCB");
		TestSupport.edt(() -> x.setSelectedIndex(1));
		assertEquals(11000, curve().get(0).getMaxX(), 300);
		assertEquals(90, curve().get(0).getMaxY(), 1);
		TestSupport.press(xy, "Salva opzioni");
		// Lets queued work finish before the saved preference is read.
		TestSupport.idle();
		assertEquals(1, DanasPreferences.getOpzioniCanaleXY(1, 0));
		TestSupport.edt(() -> modi.setSelectedIndex(1));
		assertEquals(0, x.getSelectedIndex());
		assertEquals(2, xy.getModoVisibile());
		TestSupport.edt(() -> modi.setSelectedIndex(0));
		assertEquals(1, x.getSelectedIndex());
		assertEquals(11000, curve().get(0).getMaxX(), 300);
	}
}
