package i2m.grafico;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Rules the chart jobs rest on: the X range time text. */
class ChartRulesTest {

	@Test
	void theXRangeTextReadsBackInHundredths() {
		for (double t : new double[] { 0, 1411, -113, 372345 })
			assertEquals(t, ContenitoreGrafico.parseHumanTime(Grafico2D.stampaSpazioTempo(t, 0)) / 10, 0.001);
		assertEquals("1:02:03.45", Grafico2D.stampaSpazioTempo(372345, 0));
	}
}
