package i2m.grafico;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Rules the chart jobs rest on: shared X range and cursors, lap shifts, curve ranges, time text. */
class ChartRulesTest {

	@Test
	void everyListenerSeesTheTypeOfItsEventEvenWhenAnotherIsFiredMeanwhile() {
		SincronizzatoreGrafico s = new SincronizzatoreGrafico();
		List<String> visti = new ArrayList<>();
		// the first listener moves cursor 2 while it handles a cursor move, as the chart does
		s.addChangeListener(e -> {
			visti.add("a" + s.getTipoEvento());
			if (s.getTipoEvento() == SincronizzatoreGrafico.CURSORE)
				s.setAggiornaCursore2(true);
		});
		s.addChangeListener(e -> visti.add("b" + s.getTipoEvento()));
		s.setPosizioneCursore(12.5);
		s.setAggiornaCursore(true);
		assertEquals(List.of("a1", "a5", "b5", "b1"), visti);
		visti.clear();
		s.setMin(100);
		s.setMax(900);
		s.setAggiornaAsse(true);
		assertEquals(List.of("a0", "b0"), visti);
		assertEquals(800, s.getMax() - s.getMin());
	}

	@Test
	void lapShiftsAddUpOverDragsWhileTheQuickShiftIsAStep() {
		SincronizzatoreGrafico s = new SincronizzatoreGrafico();
		List<Double> assoluti = new ArrayList<>();
		s.addChangeListener(e -> {
			if (s.getTipoEvento() == SincronizzatoreGrafico.TRASLAZIONE)
				assoluti.add(s.getOffesetAttuale());
		});
		s.setOffsetAttualeTemporaneo(100);
		s.setOffsetAttualeTemporaneo(300);
		s.consolidaOffset();
		s.setOffsetAttualeTemporaneo(-50);
		assertEquals(List.of(100.0, 300.0, 250.0), assoluti);
		s.consolidaOffset();
		assertEquals(250, s.getOffesetAttuale());
		s.setOffsetAttualeRapido(40);
		assertEquals(40, s.getOffesetAttualeRapido());
		assertEquals(250, s.getOffesetAttuale());
	}

	@Test
	void aCurveKnowsItsRangesAndClampsSampleIndexes() {
		Curva c = new Curva(new double[] { 0, 10, 25, 45 }, new double[] { 0, 100, 200, 300 },
				new double[] { 5, -2, 9, 4 }, Color.RED, "1-2", new double[4], new boolean[4]);
		assertEquals(9, c.getMax());
		assertEquals(-2, c.getMin());
		assertEquals(300, c.getMaxTempo());
		assertEquals(45, c.getMaxSpazio());
		assertEquals(5, c.getValore(-3));
		assertEquals(4, c.getValore(99));
		assertEquals(9, c.getValore(2));
	}

	@Test
	void theXRangeTextReadsBackInHundredths() {
		for (double t : new double[] { 0, 1411, -113, 372345 })
			assertEquals(t, ContenitoreGrafico.parseHumanTime(Grafico2D.stampaSpazioTempo(t, 0)) / 10, 0.001);
		assertEquals("1:02:03.45", Grafico2D.stampaSpazioTempo(372345, 0));
	}
}
