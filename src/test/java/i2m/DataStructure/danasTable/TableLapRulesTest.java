/*
 * Parses one generated two-session file into the shared DanasDataStructure singleton, then checks
 * the split times that split lines give each lap, the best and ideal times, and how the lap table
 * draws those splits. Before parsing, load replaces two $IR lines of the file. If either line is
 * missing, indexOf returns -1 and List.set throws, so setup fails at once. The second test removes
 * and re-adds splits on session 2 lap 2, so it changes state the first test also reads. The two
 * tests have no fixed order.
 */
package i2m.DataStructure.danasTable;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import i2m.TestSupport;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasParser;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.SelectionFlag;

/**
 * The lap and split rules under the lap table, on two sessions loaded by DanasParser: session 1
 * laps of 29, 32 and 29 s, session 2 three of 30 s; the top of the track is passed 7.5 s after
 * every 30 s mark.
 */
class TableLapRulesTest {
	@TempDir
	static Path dir;
	/**
	 * The singleton is shared with every other test in the JVM, so the sessions loaded here sit
	 * beside anything loaded earlier.
	 */
	static DanasDataStructure ds = DanasDataStructure.getInstance();

	@BeforeAll
	static void load() throws Exception {
		// The GPS offset is static state that another test may have changed, so it is reset to 0
		// before the file is parsed.
		DanasDataStructure.setOffsetGps(0);
		File s = TestSupport.sessionFile(dir, "r.txt", 2);
		List<String> l = new ArrayList<>(Files.readAllLines(s.toPath()));
		l.set(l.indexOf("$IR,3000"), "$IR,2900");
		l.set(l.indexOf("$IR,6000"), "$IR,6100");
		Files.write(s.toPath(), l);
		new DanasParser(ds).FillDsFromFile(s);
	}

	@Test
	void splitLinesGiveSplitsPerLapZeroWhereNotCrossedShownRedAndIdealIsTheSumOfBestSplits() throws Exception {
		double lat = 45 * 600000 + 30.25 * 10000, lon = 9 * 600000 + 12.5 * 10000;
		ds.calcolaSplit(lat, lon, 200, -1, 0);
		ds.calcolaSplit(lat + 100000, lon, 200, -1, 0); // a line the track never reaches
		// Split times are in hundredths of a second. Lap 1 runs from 0 to 29 s and crosses the
		// first line at 7.5 s, giving 750 and a rest of 2900 - 750 = 2150. Lap 3 runs from 61 to
		// 90 s and crosses it at 67.5 s, giving 650.
		DanasLap l1 = ds.getSession(1).getLap(1), l3 = ds.getSession(1).getLap(3);
		assertEquals(3, l1.getNSplit());
		assertEquals(750, l1.getSplitTime(1), 2);
		assertEquals(2150, l1.getSplitTime(2), 2);
		assertEquals(650, l3.getSplitTime(1), 2);
		// The unreached second line gives lap 3 no third split: split 2 takes the rest of the lap
		// and split 3 reads 0.
		assertEquals(0, l3.getSplitTime(3));
		// the best lap is 29 s, the best first split (6.5 s) and second (21.5 s) come from two laps
		assertEquals(29000, ds.getBestLap(SelectionFlag.ALL).getDuration(), 20);
		// getDuration and getIdealTime are in milliseconds. The ideal time is 650 (lap 3) + 2150
		// (lap 1) hundredths, which is 28 s, against a best single lap of 29 s.
		assertEquals(28000, ds.getIdealTime(SelectionFlag.ALL), 40);

		// Rows are added session by session in lap order, so table row 2 is session 1 lap 3.
		MyTableModelLap m = new MyTableModelLap();
		for (DanasSession s : ds.getSessions())
			for (DanasLap l : s.getLaps())
				m.addRow(new TableRowLap(false, s.getSessionID() + "-" + l.getLapID(), "", "", l.getTempiSplit(), l.getColor()));
		JTable t = new JTable(m);
		// prepareRenderer below uses the renderer set for the column's class, so these checks
		// depend on the model reporting the split columns as String.
		t.setDefaultRenderer(String.class, new DefaultCellRenderer(true));
		assertEquals("Split3", t.getColumnName(7));
		// Row 2, column 7 is the zero third split of session 1 lap 3.
		JComponent zero = (JComponent) t.prepareRenderer(t.getCellRenderer(2, 7), 2, 7);
		assertEquals(Color.RED, zero.getBackground());
		assertEquals("ERRORE!", zero.getToolTipText());
		// Column 5 of the same row is lap 3's 6.5 s first split, which is the best first split of
		// all laps.
		JComponent best = (JComponent) t.prepareRenderer(t.getCellRenderer(2, 5), 2, 5);
		assertTrue(best.getFont().isBold());
		assertEquals(Color.WHITE, best.getBackground());
	}

	@Test
	void addSplitClosesTheLastTimedSplitAndAddsAZeroOneForNoTimeOrATimeNotAfterItsStart() {
		DanasLap l = ds.getSession(2).getLap(2);
		double s = l.getStart(), e = l.getEnd();
		// Clearing first means the counts below do not include splits that calcolaSplit may have
		// put on this lap in the other test.
		l.removeAllSplit();
		l.addSplit(s + 1000);
		l.addSplit(s + 500);
		l.addSplit(s + 1500);
		// Split 1 ends at s+1000, giving 1000 (10.000 s). Split 2 runs from s+1000 to s+1500,
		// giving 500. The s+500 call, which is not after s+1000, adds the zero split. Split 4 runs
		// from s+1500 to the lap end.
		assertEquals(4, l.getNSplit());
		assertEquals(1000, l.getSplitTime(1));
		assertEquals(500, l.getSplitTime(2));
		assertEquals(0, l.getSplitTime(3));
		assertEquals(e - s - 1500, l.getSplitTime(4));
		// An index past the last split reads 0.0 rather than throwing.
		assertEquals(0.0, l.getSplitTime(9));
		assertEquals("0:10.000", l.getTempiSplit().get(0));
		l.removeAllSplit();
		// A null time adds a zero split, and the whole lap falls into the split after it.
		l.addSplit(null);
		assertEquals(0, l.getSplitTime(1));
		assertEquals(e - s, l.getSplitTime(2));
	}
}
