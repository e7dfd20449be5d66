/*
 * Checks how the synchroniser and a bare video player move each other. A cursor change seeks the
 * paused video only when asked, and a playing video drives the cursor. It also checks the time
 * display format. The player opens a 3 s AVI at 10 fps with a 20 hundredths delay preference, and
 * both tests share it.
 */
package i2m;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import javax.media.Controller;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import i2m.video.Player;
import i2m.video.time;

/**
 * Time rules between the shared cursor and the video, in hundredths of a second: video time =
 * cursor + offset of the reference lap + video delay ("Offset Video..."), on a 3 s AVI.
 */
class VideoSyncTest {
	@TempDir
	static Path dir;
	static Player p;
	static SincronizzatoreMappaGraficoVideo s = new SincronizzatoreMappaGraficoVideo();

	@BeforeAll
	static void open() throws Exception {
		DanasPreferences.setVideoLoop(false);
		// This 20 is added to the 100 set below, which is why getOffsetVideo reads 120.
		DanasPreferences.setRitardoVideo(20);
		TestSupport.edt(() -> {
			p = new Player(false, null);
			p.aggiungiSincronizzazione(s);
			p.setVisible(true);
		});
		p.apriVideo(VideoTest.avi(dir, 30, 10));
		// 300 hundredths is the 3 s clip; the width check waits for the window to take the
		// 64-pixel frame size.
		TestSupport.until(() -> p.getVideoLength() == 300 && p.getWidth() == 64);
		s.setOffsetVideo(100);
	}

	@AfterAll
	static void close() {
		DanasPreferences.setRitardoVideo(0);
	}

	static void cursore(double c) throws Exception {
		TestSupport.edt(() -> {
			s.setPosizioneCursore(c);
			s.setAggiornaPosizioneCursore(true);
		});
	}

	@Test
	void theCursorSeeksThePausedVideoOnlyWhenAskedAndInsideTheVideo() throws Exception {
		assertEquals(120, s.getOffsetVideo());
		s.setAggiornaVideo(true);
		// 30.9 is kept as 30, and the video goes to 30 + 120 = 150. At -130 the target is -10 and
		// at 200 it is 320, both outside 0 to 300, so the video stays at 150.
		cursore(30.9);
		assertEquals(30, s.getPosizioneCursore());
		assertEquals(150, p.getPosition());
		cursore(-130);
		assertEquals(150, p.getPosition());
		cursore(200);
		assertEquals(150, p.getPosition());
		s.setAggiornaVideo(false);
		cursore(60);
		assertEquals(150, p.getPosition());
	}

	@Test
	void thePlayingVideoMovesTheCursorAndHoldsMapAndChart() throws Exception {
		s.setAggiornaVideo(true);
		cursore(0);
		p.playVideo();
		TestSupport.until(() -> p.getStato() == Controller.Started && s.getPosizioneCursore() > 40);
		assertFalse(s.getAggionrnaMappaGrafico());
		assertEquals(p.getPosition() - 120, s.getPosizioneCursore(), 50);
		p.pausaVideo();
		TestSupport.until(() -> p.getStato() != Controller.Started && s.getAggionrnaMappaGrafico());
		assertEquals(p.getPosition() - 120, s.getPosizioneCursore(), 15);
	}

	@Test
	void theControlsShowTimeAsMinutesSecondsAndPaddedHundredths() {
		// 12305 hundredths is 2 min 3 s and 5 hundredths, the hundredths padded to two digits.
		assertEquals("2:3:05", new time().toString(12305));
		assertEquals("0:59:99", new time().toString(5999));
	}
}
