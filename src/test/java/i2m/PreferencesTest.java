/*
 * Checks that every saved layout and option preference survives a round trip: each one is set away
 * from its default, exported to an XML file, cleared and imported again. The getter and setter of
 * each preference are registered as a pair in two parallel lists, so one loop can read, change and
 * compare them all. A value written under the wrong key shows up as a mismatch at its index.
 */
package i2m;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The preferences the window saves on exit and restores at start, through Opzioni's export, clear and import. */
class PreferencesTest {
	/**
	 * Index k in get and in set always refers to the same preference; the two lists grow together
	 * through i and b.
	 */
	private final List<Supplier<Object>> get = new ArrayList<>();
	private final List<Consumer<Object>> set = new ArrayList<>();

	/**
	 * Wraps an int pair so it fits the Object lists; the setter unboxes, so only Integer values
	 * may be passed to it.
	 */
	private void i(IntSupplier g, IntConsumer s) {
		get.add(g::getAsInt);
		set.add(v -> s.accept((Integer) v));
	}

	/**
	 * Boolean counterpart of i: values go in and out as Boolean.
	 */
	private void b(Supplier<Boolean> g, Consumer<Boolean> s) {
		get.add(g::get);
		set.add(v -> s.accept((Boolean) v));
	}

	@Test
	void savedLayoutAndOptionsSurviveExportClearImport(@TempDir Path dir) {
		// Registration order fixes each index: the 19 boolean pairs take k 0 to 18, and the int
		// pairs start at 19.
		b(DanasPreferences::getPrefVisibleIcone, DanasPreferences::setPrefVisibleIcone);
		b(DanasPreferences::getPrefVisibleBarraStato, DanasPreferences::setPrefVisibleBarraStato);
		b(DanasPreferences::getPrefVisibleMappa, DanasPreferences::setPrefVisibleMappa);
		b(DanasPreferences::getPrefVisibleTabella, DanasPreferences::setPrefVisibleTabella);
		b(DanasPreferences::getPrefMappaFuori, DanasPreferences::setPrefMappaFuori);
		b(DanasPreferences::getPrefTabellaFuori, DanasPreferences::setPrefTabellaFuori);
		b(DanasPreferences::getPrefVisibleVideo, DanasPreferences::setPrefVisibleVideo);
		b(DanasPreferences::getPrefTrovaTraguardi, DanasPreferences::setPrefTrovaTraguardi);
		b(DanasPreferences::getInfoVisibile, DanasPreferences::setInfoVisibile);
		b(DanasPreferences::getInfoFuori, DanasPreferences::setInfoFuori);
		b(DanasPreferences::getInfoSVisibile, DanasPreferences::setInfoSVisibile);
		b(DanasPreferences::getPrefBatteryAlarm, DanasPreferences::setPrefBatteryAlarm);
		b(DanasPreferences::getPrefWaterAlarm, DanasPreferences::setPrefWaterAlarm);
		b(DanasPreferences::getPrefAlarm1, DanasPreferences::setPrefAlarm1);
		b(DanasPreferences::getPrefAlarm2, DanasPreferences::setPrefAlarm2);
		b(DanasPreferences::getOpzioneAggiornaViewer, DanasPreferences::setOpzioneAggiornaViewer);
		b(DanasPreferences::getOpzioneApriPrima, DanasPreferences::setOpzioneApriPrima);
		b(DanasPreferences::getPrefTastiGiriUniti, DanasPreferences::setPrefTastiGiriUniti);
		b(DanasPreferences::getPrefDebug, DanasPreferences::setPrefDebug);
		i(DanasPreferences::getPrefSxDxSize, DanasPreferences::setPrefSxDxSize);
		i(DanasPreferences::getPrefSuGiuSize, DanasPreferences::setPrefSuGiuSize);
		i(DanasPreferences::getOpzioneTipoSettaggi, DanasPreferences::setOpzioneTipoSettaggi);
		i(DanasPreferences::getPrefWidth, DanasPreferences::setPrefWidth);
		i(DanasPreferences::getPrefHeight, DanasPreferences::setPrefHeight);
		i(DanasPreferences::getPosizioneInfoSX, DanasPreferences::setPosizioneInfoSX);
		i(DanasPreferences::getPosizioneInfoSY, DanasPreferences::setPosizioneInfoSY);
		i(DanasPreferences::getPosizioneInfoX, DanasPreferences::setPosizioneInfoX);
		i(DanasPreferences::getPosizioneInfoY, DanasPreferences::setPosizioneInfoY);
		i(DanasPreferences::getPosizioneMappaX, DanasPreferences::setPosizioneMappaX);
		i(DanasPreferences::getPosizioneMappaY, DanasPreferences::setPosizioneMappaY);
		i(DanasPreferences::getlLarghezzaMappa, DanasPreferences::setLarghezzaMappa);
		i(DanasPreferences::getAltezzaMappa, DanasPreferences::setAltezzaMappa);
		i(DanasPreferences::getPosizioneTabellaX, DanasPreferences::setPosizioneTabellaX);
		i(DanasPreferences::getPosizioneTabellaY, DanasPreferences::setPosizioneTabellaY);
		i(DanasPreferences::getlLarghezzaTabella, DanasPreferences::setLarghezzaTabella);
		i(DanasPreferences::getAltezzaTabella, DanasPreferences::setAltezzaTabella);
		i(DanasPreferences::getPosizioneXXY, DanasPreferences::setPosizioneXXY);
		i(DanasPreferences::getPosizioneYXY, DanasPreferences::setPosizioneYXY);
		i(DanasPreferences::getlLarghezzaXY, DanasPreferences::setLarghezzaXY);
		i(DanasPreferences::getAltezzaXY, DanasPreferences::setAltezzaXY);
		i(DanasPreferences::getPrefOffsetGPS, DanasPreferences::setPrefOffsetGPS);

		// Starts from known defaults, so the changed values below are derived from them.
		DanasPreferences.resetAll();
		List<Object> defaults = values(), changed = new ArrayList<>();
		for (int k = 0; k < get.size(); k++) {
			Object d = defaults.get(k);
			// Booleans are flipped; ints get default + 37 + k, so getPrefSxDxSize at k 19 goes
			// from d to d + 56, never equal to its default and apart from any other int that
			// shares it.
			changed.add(d instanceof Boolean ? !(Boolean) d : (Integer) d + 37 + k);
			set.get(k).accept(changed.get(k));
		}
		// Reading back before any export separates a key mismatch between a getter and its setter
		// from a loss in export or import.
		assertEquals(changed, values(), "each value is read back under the key it was written");
		File f = dir.resolve("pref.xml").toFile();
		DanasPreferences.esporta(f);
		// Between export and import the stored values must be the defaults again, so the import
		// has something to restore.
		DanasPreferences.resetAll();
		assertEquals(defaults, values(), "Cancella preferenze");
		DanasPreferences.importa(f);
		assertEquals(changed, values(), "Importa preferenze");
		// Leaves defaults behind for the test classes that run afterwards.
		DanasPreferences.resetAll();
	}

	/**
	 * Reads every registered getter in registration order, so the list lines up index by index
	 * with defaults and changed.
	 */
	private List<Object> values() {
		List<Object> v = new ArrayList<>();
		for (Supplier<Object> g : get)
			v.add(g.get());
		return v;
	}
}
