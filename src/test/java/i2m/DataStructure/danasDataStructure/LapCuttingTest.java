package i2m.DataStructure.danasDataStructure;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import i2m.TestSupport;

/**
 * Lap cutting at finish and split lines, on two sessions going round a circle anticlockwise in
 * 30 s laps from its east point: over the top (north) at 7.5 s heading west, over the bottom at
 * 22.5 s heading east, over the west point at 15 s heading south, every lap.
 */
class LapCuttingTest {
	/**
	 * Every test here works on the same sessions, loaded once; calcolaGiri and calcolaSplit leave
	 * laps and splits behind for the tests that run after.
	 */
	@TempDir
	static Path dir;
	static DanasDataStructure ds = DanasDataStructure.getInstance();
	/**
	 * Coordinates are in ten-thousandths of a minute: 45°30' and 9°12.5' at the centre, with TOP
	 * and BOTTOM 0.25' north and south of it.
	 */
	static final double LAT = 45 * 600000 + 30 * 10000, LON = 9 * 600000 + 12.5 * 10000, TOP = LAT + 2500, BOTTOM = LAT - 2500;

	@BeforeAll
	static void load() throws Exception {
		DanasDataStructure.setOffsetGps(0);
		new DanasParser(ds).FillDsFromFile(TestSupport.sessionFile(dir, "c.txt", 2));
	}

	@Test
	void aLineCatchesTheTrackWithinItsHalfLengthAtTheInterpolatedTimeAndCutsLapsBetweenCrossings() {
		assertEquals(new Vector<>(java.util.List.of(750.0, 3750.0, 6750.0)), ds.calcolaAttraversamenti(TOP + 150, LON, 200, -1, 1));
		// 250 off is beyond the half length of 200.
		assertTrue(ds.calcolaAttraversamenti(TOP + 250, LON, 200, -1, 1).isEmpty());
		// Only two sessions are loaded, so session 3 gives null rather than an empty list.
		assertNull(ds.calcolaAttraversamenti(TOP, LON, 200, -1, 3));
		// fixes 0.1 s apart pass 52 units apart over the west point: halfway is 15.05 s
		assertEquals(1505, ds.calcolaAttraversamenti(LAT - 26, LON - 3500, 200, -1, 1).get(0), 1);

		// Three crossings cut two laps; the time before the first crossing and after the last
		// becomes no lap.
		ds.calcolaGiri(TOP, LON, 200, -1, 0);
		DanasSession s = ds.getSession(2);
		assertEquals(2, s.getNumberOfLaps());
		assertEquals(750, s.getLap(1).getStart(), 1e-6);
		assertEquals(3750, s.getLap(2).getStart(), 1e-6);
		assertEquals(6750, s.getLap(2).getEnd(), 1e-6);
		// closing the last lap adds the last fix; only the sessions after the starting one change
		ds.setChiudiGiro(true);
		ds.calcolaGiri(TOP, LON, 200, -1, 1);
		ds.setChiudiGiro(false);
		assertEquals(2, ds.getSession(1).getNumberOfLaps());
		assertEquals(3, s.getNumberOfLaps());
		assertEquals(9000, s.getLap(3).getEnd(), 1e-6);
	}

	@Test
	void aDirectionTakesHeadingsWithin45DegreesAlsoAcrossEastAndHoldsForSplits() {
		// Headings put 0 at east and 180 at west, since the top is crossed at 180. Here 220 is 40
		// off and taken, and 230 is 50 off and refused.
		assertEquals(3, ds.calcolaAttraversamenti(TOP, LON, 200, 180 + 40, 1).size());
		assertEquals(0, ds.calcolaAttraversamenti(TOP, LON, 200, 180 + 50, 1).size());
		// The bottom is crossed heading east, at 0, so 350 and 40 are both within 45 across the
		// wrap.
		assertEquals(3, ds.calcolaAttraversamenti(BOTTOM, LON, 200, 350, 1).size());
		assertEquals(3, ds.calcolaAttraversamenti(BOTTOM, LON, 200, 40, 1).size());
		assertEquals(0, ds.calcolaAttraversamenti(BOTTOM, LON, 200, 180, 1).size());

		ds.calcolaGiri(TOP, LON, 200, 180, 0);
		DanasLap l = ds.getSession(1).getLap(1);
		assertEquals(2, ds.getSession(1).getNumberOfLaps());
		ds.calcolaSplit(BOTTOM, LON, 200, 180, 0); // the wrong way: no split time
		// A split line crossed the wrong way leaves a zero split time.
		assertEquals(0, l.getSplitTime(1));
		ds.rimuoviAllSplit();
		assertEquals(0, l.getNSplit());
		ds.calcolaSplit(BOTTOM, LON, 200, 0, 0);
		// Lap 1 starts at the top at 7.5 s and reaches the bottom at 22.5 s, giving 1500.
		assertEquals(1500, l.getSplitTime(1), 1e-6);
	}

	@Test
	void automaticDirectionIsTheHeadingOfTheFirstCrossingMadeAtTheMinimumSpeed() {
		// session 1 goes over the top at 60 km/h
		assertEquals(180, ds.calcolaVersoAutomatico(TOP, LON, 200, 55, 1), 2);
		// Above the session's 60 km/h no crossing qualifies, and -1 comes back.
		assertEquals(-1, ds.calcolaVersoAutomatico(TOP, LON, 200, 65, 1));
	}
}
