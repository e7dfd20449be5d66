/*
 * Checks the carburation table of StechioDialog on one generated session whose samples get a
 * lambda value in an extra field. start opens the session, shows RPM, opens the dialog, sets its
 * private combo boxes and presses Ricalcola. The tests compare cells with means computed here from
 * each sample's getPosizioneTabella and getUsaInStechio. They also follow a selected cell into the
 * details window and the chart. They run in order, since test 2 drops a sample and test 3 switches
 * to lap view.
 */
package i2m;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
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
import i2m.Dialog.DettagliStechio;
import i2m.Dialog.StechioDialog;
import i2m.grafico.Curva;
import i2m.grafico.Grafico2D;

/**
 * The carburation table (TPS on Analog2, lambda on Analog5) in the started program: lambda is 0.80
 * below 78 % TPS and 1.10 above, green under 0.95 and red from 1.05.
 */
@TestMethodOrder(OrderAnnotation.class)
class StechioTableTest {
	@TempDir
	static Path dir;
	static MainFrame f;
	static DanasSession s;
	static StechioDialog d;
	static JTable t;

	@BeforeAll
	static void start() throws Exception {
		File file = TestSupport.sessionFile(dir, "st.txt", 1);
		List<String> l = new ArrayList<>();
		for (String r : Files.readAllLines(file.toPath()))
			l.add(r.startsWith("$VALUE") ? r + "," + (Integer.parseInt(r.split(",")[3]) < 400 ? 164 : 225) : r);
		Files.write(file.toPath(), l);
		f = TestSupport.startMainFrame();
		TestSupport.open(f, file);
		s = DanasDataStructure.getInstance().getSession(1);
		JTable canali = TestSupport.find(f.graficoTabbed, JTable.class, x -> x.getColumnCount() == 15);
		// Row 1, column 2 of the channel table shows RPM, whose curve segments test 2 counts.
		TestSupport.edt(() -> canali.setValueAt(true, 1, 2));
		TestSupport.until(canali::isEnabled);

		TestSupport.edt(() -> f.cbMenuStechio.doClick());
		d = TestSupport.waitWindow(StechioDialog.class, x -> true);
		t = TestSupport.field(d, "table");
		String[][] opzioni = { { "canaleTpsCB", "Analog2" }, { "canaleLambdaCB", "Analog5" }, { "minimoRpmCB", "1000" },
				{ "massimoRpmCB", "11000" }, { "passoCB", "1000" }, { "verdeCB", "0.95" }, { "rossoCB", "1.05" },
				{ "minimoMedieCB", "1" } };
		TestSupport.edt(() -> {
			try {
				for (String[] o : opzioni)
					((JComboBox<?>) TestSupport.field(d, o[0])).setSelectedItem(o[1]);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		TestSupport.press(d, "Ricalcola");
		// The recalculated table is taken as ready once it has 12 columns.
		TestSupport.until(() -> t.getColumnCount() == 12);
	}

	static double lambda(int j) {
		// The raw Analog5 reading scaled by 5 / 1023: 164 gives 0.8016 and 225 gives 1.0997, shown
		// as 0.80 and 1.10.
		return s.getAllValueData().get(j).getAnalogs(5) * 5 / 1023.0;
	}

	static int posizione(int riga, int colonna) {
		// Cells start at row 1 and column 1; with 12 columns, row 2 column 3 is position 1 * 11 +
		// 2 = 13.
		return (riga - 1) * (t.getColumnCount() - 1) + colonna - 1;
	}

	/** Samples of the session in the cell; only those still used in the stechio if usate. */
	static List<Integer> campioni(int pos, boolean usate) {
		List<Integer> c = new ArrayList<>();
		for (int j = 0; j < s.getAllValueData().size(); j++) {
			DanasValueData v = s.getAllValueData().get(j);
			if (v.getPosizioneTabella() == pos && (!usate || v.getUsaInStechio()))
				c.add(j);
		}
		return c;
	}

	static String media(int pos) {
		double m = 0;
		for (int j : campioni(pos, true))
			m += lambda(j);
		// Two decimals with the English locale, so the dot matches the table; with no used sample,
		// 0 / 0 gives NaN.
		return String.format(java.util.Locale.ENGLISH, "%.2f", m / campioni(pos, true).size());
	}

	/** The first cell that shows the value, as {row, column}. */
	static int[] cella(String valore) {
		// Searched row by row from row 1, column 1.
		for (int r = 1; r < t.getRowCount(); r++)
			for (int c = 1; c < t.getColumnCount(); c++)
				if (valore.equals(t.getValueAt(r, c)))
					return new int[] { r, c };
		throw new AssertionError("no cell " + valore);
	}

	static Color colore(int[] c) {
		// Rendered as neither selected nor focused, so the background is the one given for the
		// value.
		return t.getCellRenderer(c[0], c[1])
				.getTableCellRendererComponent(t, t.getValueAt(c[0], c[1]), false, false, c[0], c[1]).getBackground();
	}

	static void seleziona(int[] c) throws Exception {
		TestSupport.edt(() -> t.changeSelection(c[0], c[1], false, false));
	}

	@Test
	@Order(1)
	void ricalcolaFillsEachCellWithTheMeanLambdaOfItsSamples() throws Exception {
		int piene = 0;
		for (int r = 1; r < t.getRowCount(); r++)
			for (int c = 1; c < t.getColumnCount(); c++)
				if (t.getValueAt(r, c) != null) {
					piene++;
					assertEquals(media(posizione(r, c)), t.getValueAt(r, c), r + "," + c);
				}
		assertTrue(piene > 10);
		assertEquals(Color.GREEN, colore(cella("0.80")));
		assertEquals(Color.RED, colore(cella("1.10")));
	}

	@Test
	@Order(2)
	void detailsAndGraphShowTheSamplesOfTheSelectedCell() throws Exception {
		int[] c = cella("1.10");
		int pos = posizione(c[0], c[1]);
		seleziona(c);
		TestSupport.press(d, "Mostra dettagli");
		DettagliStechio det = TestSupport.waitWindow(DettagliStechio.class, x -> true);
		JTable dt = TestSupport.find(det, JTable.class, x -> true);
		// The details list every sample of the cell, used or not.
		TestSupport.until(() -> dt.getRowCount() == campioni(pos, false).size());

		TestSupport.press(d, "Mostra sul grafico");
		TestSupport.until(() -> DanasDataStructure.getInstance().getMostraPosizioniTabella());
		assertEquals(pos, DanasDataStructure.getInstance().getPosizioneTabellaAttuale());
		Grafico2D g = (Grafico2D) ((DefaultListModel<?>) TestSupport.field(f.graficoTabbed, "elencoGrafici")).get(0);
		TestSupport.edt(g::refresh);
		Curva rpm = g.getCurva(1, "1");
		// One segment per used sample of the cell, plus one.
		assertEquals(1 + campioni(pos, true).size(), ((List<?>) TestSupport.field(rpm, "segments")).size());

		// "Ricalcola" keeps the selected cell for the graph and the details
		TestSupport.press(d, "Ricalcola");
		TestSupport.idle();
		assertEquals(pos, DanasDataStructure.getInstance().getPosizioneTabellaAttuale());
		assertEquals(campioni(pos, false).size(), dt.getRowCount());

		// "Elimina punto selezionato" at a sample of the cell drops it from the mean and the details
		int j = campioni(pos, true).get(0);
		TestSupport.edt(() -> TestSupport.menuItem(f, "Grafico", "Aggiungi Cursore").doClick());
		TestSupport.edt(() -> {
			// The cursor is set to the sample's time relative to the session start, and the update
			// flag is set as well.
			f.getMultiSincro().setPosizioneCursore(s.getAllValueData().get(j).getTelemetryTime() - s.getStartTelemetryTime());
			f.getMultiSincro().setAggiornaPosizioneCursore(true);
		});
		TestSupport.edt(() -> TestSupport.menuItem(f, "Grafico", "Elimina punto selezionato").doClick());
		assertFalse(s.getAllValueData().get(j).getUsaInStechio());
		// The cell is recomputed without the sample, so the test waits until it equals the mean of
		// the samples still used.
		TestSupport.until(() -> media(pos).equals(t.getValueAt(c[0], c[1])));
		int righe = dt.getRowCount();
		int k = 0;
		// Column 5 of the details model holds the sample index, and k ends as its model row.
		while (!Integer.valueOf(j).equals(dt.getModel().getValueAt(k, 5)))
			k++;
		assertEquals(Boolean.FALSE, dt.getModel().getValueAt(k, 0));
		// Converted because the view may order rows differently from the model.
		int vista = dt.convertRowIndexToView(k);
		assertEquals(Color.LIGHT_GRAY, dt.getCellRenderer(vista, 1)
				.getTableCellRendererComponent(dt, dt.getValueAt(vista, 1), false, false, vista, 1).getBackground());
		// The dropped sample stays listed, greyed, so the row count is unchanged.
		assertEquals(campioni(pos, false).size(), righe);
	}

	@Test
	@Order(3)
	void inLapViewTheDetailsListEachSampleOnce() throws Exception {
		// Lap view with laps 1 and 2 selected: the recalculated details must not list a sample
		// twice.
		TestSupport.edt(() -> f.graficoGiriSessioniB.doClick());
		TestSupport.edt(() -> {
			s.getLap(1).setSelected(true);
			s.getLap(2).setSelected(true);
		});
		TestSupport.press(d, "Ricalcola");
		TestSupport.idle();
		TestSupport.until(() -> t.getColumnCount() == 12);
		int[] c = cella("0.80");
		int pos = posizione(c[0], c[1]);
		seleziona(c);
		JTable dt = TestSupport.find(TestSupport.waitWindow(DettagliStechio.class, x -> true), JTable.class, x -> true);
		TestSupport.until(() -> dt.getRowCount() > 0);
		assertEquals(campioni(pos, false).size(), dt.getRowCount());
		// Every listed sample lies from lap 1's start index to before lap 2's end index.
		for (int j : campioni(pos, false))
			assertTrue(j >= s.getLap(1).getStartIndex() && j < s.getLap(2).getEndIndex());
	}
}
