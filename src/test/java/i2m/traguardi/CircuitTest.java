/*
 * Tests the minilap text line of a circuit written and read back, and equality of circuits by
 * their crossings. It also covers an unreadable direction, removal and renaming of splits, signed
 * decimal coordinates and the fixed-width Chrome line.
 */
package i2m.traguardi;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CircuitTest {

	@Test
	void minilapLineReadsBackAsTheSameCircuit() {
		Circuit c = new Circuit("Pista", 4530.125f, "N", 912.5f, "E", 90, 1);
		c.aggiungiSplit(1, 4531.0f, "N", 913.0f, "E", 180, 1, 2);
		String finish = c.getMinilapString(0, 0);
		// Fields are padded to fixed widths: 912.5 becomes 00912.5000 and direction 90 becomes
		// 090.
		assertTrue(finish.startsWith("t,01,Pista   ,4530.1250,N,00912.5000,E,090,1,0,"), finish);
		Circuit back = new Circuit(finish);
		back.aggiungiSplit(c.getMinilapString(0, 1));
		// true makes ugualeMini compare the splits too; the split's sensitivity 2 must also
		// survive the round trip.
		assertTrue(back.ugualeMini(c, true));
		assertEquals(2, back.getAttraversamento(1).getSensibilita());
	}

	@Test
	void crossingsDifferingInDirectionOrPlaceAreNotEqual() {
		Circuit c = new Circuit("A", 4530.125f, "N", 912.5f, "E", 90, 1);
		assertFalse(c.ugualeMini(new Circuit("A", 4530.125f, "N", 912.5f, "E", 270, 1), false));
		assertFalse(c.ugualeMini(new Circuit("A", 4530.125f, "S", 912.5f, "E", 90, 1), false));
		// splits only count when asked for
		Circuit withSplit = new Circuit("A", 4530.125f, "N", 912.5f, "E", 90, 1);
		withSplit.aggiungiSplit(1, 4531f, "N", 913f, "E", 0, 1, 0);
		assertTrue(withSplit.ugualeMini(c, false));
		assertFalse(withSplit.ugualeMini(c, true));
	}

	@Test
	void unreadableDirectionSwitchesDirectionOff() {
		Circuit c = new Circuit("t,01,X,4530.1250,N,00912.5000,E,abc,1,0,");
		assertFalse(c.getAttraversamento(0).isDirezioneValida());
		assertEquals(0, c.getAttraversamento(0).getDirezione());
		assertTrue(c.versoValido("t,01,X,4530.1250,N,00912.5000,E,090"));
	}

	@Test
	void finishLineStaysAndSplitsAreRenumbered() {
		Circuit c = new Circuit("A", 1f, "N", 1f, "E", 0, 1);
		c.aggiungiSplit(1, 2f, "N", 2f, "E", 0, 1, 0);
		c.aggiungiSplit(2, 3f, "N", 3f, "E", 0, 1, 0);
		// The three crossings become two after these removals; the finish line keeps its place and
		// its name.
		c.rimuoviSplit(0);
		c.rimuoviSplit(1);
		assertEquals(2, c.numeroAttraversamenti());
		c.riordinaNomiSplit();
		assertEquals("A", c.toString());
		assertEquals("SPLIT1", c.getAttraversamento(1).getNome());
		assertNull(c.getAttraversamento(2));
	}

	@Test
	void decimalCoordinatesAreSignedByHemisphere() {
		Attraversamento north = new Attraversamento("n", 4530.125f, "NORD", 912.5f, "EST", 0, 1, 0);
		// The values are minutes times 10000: 45° 30.125' is 2730.125 minutes, giving 27301250,
		// and 9° 12.5' is 552.5 minutes, giving 5525000.
		assertEquals(27301250, north.getLatitudineDecimale(), 1);
		assertEquals(5525000, north.getLongitudineDecimale(), 1);
		Attraversamento south = new Attraversamento("s", 4530.125f, "SUD", 912.5f, "OVEST", 0, 1, 0);
		assertEquals(-27301250, south.getLatitudineDecimale(), 1);
		assertEquals(-5525000, south.getLongitudineDecimale(), 1);
	}

	@Test
	void chromeLineAlwaysHoldsThreeCrossingSlots() {
		Circuit c = new Circuit("A", 4530.125f, "N", 912.5f, "E", 90, 1);
		String line = c.getChromeString();
		// Unused split slots are filled with zero coordinates, S, E and direction 000.
		assertTrue(line.startsWith("A;4530.1250,N;00912.5000,E;090;0000.0000,S;00000.0000,E;000;0000.0000,S;"), line);
		c.aggiungiSplit(1, 1f, "N", 1f, "E", 0, 1, 0);
		c.aggiungiSplit(2, 1f, "N", 1f, "E", 0, 1, 0);
		c.aggiungiSplit(3, 1f, "N", 1f, "E", 0, 1, 0);
		// With three splits the circuit has four crossings, more than the three slots, and the
		// line comes back empty.
		assertEquals("", c.getChromeString());
	}
}
