package i2m.DataStructure.danasDataStructure;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The parser's line rules: what it rejects, and that a rejected line leaves the rest as written. */
class ParserRulesTest {
	/**
	 * This tail holds front 512, rear 400, speed 1 2742, RPM 5000 in fifth place, and analogs 1
	 * and 2 at 100 and 200.
	 */
	static final String V = ",512,400,2742,2742,5000,25.5,80.0,100,200";

	@Test
	void rejectedLinesAreSkippedAndTheOthersKeepTheirFields(@TempDir Path dir) throws Exception {
		DanasDataStructure.setOffsetGps(0);
		File f = dir.resolve("s.txt").toFile();
		Files.write(f.toPath(), List.of(
				"$VALUE,50" + V, // before the first session
				"$NEW SESSION",
				"$FOO,1,2", // unknown tag
				"$VALUE,100" + V,
				"$VALUE,110,512,400,2742,2742,4700.5,25.5,80.0,100,200", // rpm not an integer
				"$VALUE,120,512,,2742,2742,5000,25.5,80.0,100,200", // empty field
				"$VALUE,130" + V.replace(",200", ",,1023"), // empty analog2 before an optional analog
				"$VALUE,140" + V + ",,700", // empty optional analog5
				"$VALUE,90" + V, // time going backwards
				"$VALUE,150" + V + ",1,2,3,4,5,6", // one field too many: read, extra ignored
				"$VALUE,160,512,400", // too few fields
				"$GPS,200,A,4530.0000,N,00912.0000,E,40.0,101530.000,120.5",
				"$GPS,250,V,4530.0000,N,00912.0000,E,40.0,101530.500,120.5", // no fix
				"$GPS,180,A,4530.0000,N,00912.0000,E,40.0,101531.000,120.5", // backwards
				"$GPS,300,A,4530.1234,S,00912.5000,W",
				"$NEW SESSION",
				"$VALUE,10" + V, // times start again in each session
				"$GPS,10,A,4530.0000,N,00912.0000,E,40.0,101530.000,120.5"));
		DanasDataStructure ds = DanasDataStructure.getInstance();
		new DanasParser(ds).FillDsFromFile(f);

		assertEquals(2, ds.getNSessions());
		DanasSession s = ds.getSession(1);
		assertEquals(List.of(100.0, 140.0, 150.0), times(s.getAllValueData()));
		DanasValueData v = s.getAllValueData().get(1);
		// The optional fields of the 140 line start at getAnalogs(5): the empty one reads 0, and
		// 700 lands in getAnalogs(6).
		assertEquals(List.of(512.0, 400.0, 2742.0, 5000.0, 100.0, 200.0, 0.0, 700.0),
				List.of(v.getFront(), v.getRear(), v.getSpeed1(), v.getRPM(), v.getAnalogs(1), v.getAnalogs(2),
						v.getAnalogs(5), v.getAnalogs(6)));
		// The extra fields of the 150 line also fill from getAnalogs(5), so getAnalogs(9) holds
		// the fifth of them, 5.
		assertEquals(5.0, s.getAllValueData().get(2).getAnalogs(9));
		List<Double> gps = new ArrayList<>();
		for (DanasGPSData g : s.getAllGpsData())
			gps.add(g.getTelemetry_time());
		// The fix at 250 is flagged V and the one at 180 goes backwards, so only 200 and 300
		// remain.
		assertEquals(List.of(200.0, 300.0), gps);
		DanasGPSData g = s.getAllGpsData().get(1);
		// S and W give negative values, and 45°30.1234' is 27301234 ten-thousandths of a minute.
		// The short 300 line leaves speed 0 and elevation NaN.
		assertEquals(List.of(-27301234.0, -5525000.0, 0.0), List.of(g.getLat(), g.getLon(), g.getSpeed()));
		assertTrue(Double.isNaN(g.getElev()));
		// Session 2 keeps time 10, below the last time of session 1, because ordering restarts
		// with each session.
		assertEquals(List.of(10.0), times(ds.getSession(2).getAllValueData()));
		assertEquals(1, ds.getSession(2).getAllGpsData().size());
	}

	static List<Double> times(List<DanasValueData> l) {
		List<Double> t = new ArrayList<>();
		for (DanasValueData v : l)
			t.add(v.getTelemetryTime());
		return t;
	}
}
