/*
 * Runs the video jobs of the started program on a one-session file that names a 40 s, 64x48 AVI.
 * It covers the video window, play, pause and stop from the menu, keys and popup, zoom, full
 * screen, loop, the offset dialog, the controls panel and the lap view. The tests run in order on
 * one window and one synchroniser, each starting from what the one before left, such as the open
 * player and the video delay. Helpers walk component trees by hand, find Video menu items by their
 * literal text, and write the AVI itself.
 */
package i2m;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.media.Controller;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.video.Controlli;
import i2m.video.Player;

/** The video jobs in the started program, on a 40 s AVI (64x48, 1 fps) attached to the session. */
@TestMethodOrder(OrderAnnotation.class)
class VideoTest {
	@TempDir
	static Path dir;
	static MainFrame f;
	static File avi;

	@BeforeAll
	static void start() throws Exception {
		// The video window is hidden at start, loop is off, original size is on and there is no
		// delay, so test 1 and the offset arithmetic start from known settings.
		DanasPreferences.setPrefVisibleVideo(false);
		DanasPreferences.setVideoLoop(false);
		DanasPreferences.setVideoOriginal(true);
		DanasPreferences.setRitardoVideo(0);
		// 40 frames at 1 fps make 40 s, the 4000 hundredths that test 1 expects.
		avi = avi(dir, 40, 1);
		File s = TestSupport.sessionFile(dir, "v.txt", 1);
		List<String> l = new ArrayList<>(Files.readAllLines(s.toPath()));
		// Index 2 falls right after the $NEW SESSION and $DATE lines, so the video belongs to the
		// only session.
		l.add(2, "$VIDEO," + avi.getPath());
		Files.write(s.toPath(), l);
		f = TestSupport.startMainFrame();
		TestSupport.open(f, s);
	}

	@Test
	@Order(1)
	void mostraVideoOpensTheWindowWithTheSessionVideo() throws Exception {
		TestSupport.edt(() -> f.cbMenuItemVideo.doClick());
		// Waits until the player exists, has taken the frame's 64-pixel width and has Play
		// enabled.
		TestSupport.until(() -> f.frameVideo != null && f.frameVideo.getWidth() == 64 && item("Play").isEnabled());
		Player p = f.frameVideo;
		assertTrue(p.isShowing());
		assertEquals(avi.getPath(), p.getFileName());
		assertEquals(4000, p.getVideoLength());
		assertTrue(p.getControlliPlayer().isShowing());
		assertFalse(item("Loop").isSelected());
		assertFalse(p.isLoop());
	}

	@Test
	@Order(2)
	void playPauseStopFromMenuKeysAndPopupDriveAndFollowTheCursor() throws Exception {
		Player p = f.frameVideo;
		SincronizzatoreMappaGraficoVideo s = f.getMultiSincro();
		key(KeyEvent.VK_C);
		click(item("Play"));
		// While the video plays it drives the cursor and map and chart updates are off; the next
		// wait checks that the chart's and the map's own cursors follow.
		TestSupport.until(() -> p.getStato() == Controller.Started && s.getPosizioneCursore() > 50);
		assertFalse(s.getAggionrnaMappaGrafico());
		TestSupport.until(() -> f.graficoTabbed.getSincro().getPosizioneCursore() > 50 && f.mappaGPS.getPosizioneCursore() > 0.5);

		popup(p, "pausa");
		TestSupport.until(() -> item("Play").isEnabled() && !item("Pausa").isEnabled() && item("Stop").isEnabled());
		// With no offset and no delay, the cursor equals the video time within 15 hundredths.
		assertEquals(p.getPosition(), s.getPosizioneCursore(), 15);
		assertTrue(s.getAggionrnaMappaGrafico());
		TestSupport.edt(() -> {
			s.setPosizioneCursore(120);
			s.setAggiornaPosizioneCursore(true);
		});
		assertEquals(120, p.getPosition());

		key(KeyEvent.VK_P);
		TestSupport.until(() -> p.getStato() == Controller.Started && p.getPosition() > 150);
		click(item("Stop"));
		TestSupport.until(() -> p.getStato() != Controller.Started && !item("Stop").isEnabled());
		assertTrue(item("Play").isEnabled());
		assertEquals(0, p.getPosition());
		assertEquals(0, s.getPosizioneCursore());
	}

	@Test
	@Order(3)
	void zoomFullScreenAndLoop() throws Exception {
		Player p = f.frameVideo;
		click(item("Zoom 0.5x"));
		// Zoom 0.5x halves the area, so each side is divided by the square root of 2: 64 / 1.414 =
		// 45.25, kept as 45.
		assertEquals((int) (64 / Math.sqrt(2)), p.getWidth());
		assertFalse(DanasPreferences.getVideoOriginal());
		click(item("Dimensioni Originali"));
		assertEquals(64, p.getWidth());

		click(item("FullScreen"));
		assertTrue(p.isFullVideo());
		// In full screen the picture belongs to another window of the screen's size; Escape puts
		// it back into the player at 64 pixels.
		Window full = SwingUtilities.getWindowAncestor(visual(p));
		assertNotSame(p, full);
		assertEquals(java.awt.Toolkit.getDefaultToolkit().getScreenSize(), full.getSize());
		key(KeyEvent.VK_ESCAPE);
		assertFalse(p.isFullVideo());
		assertSame(p, SwingUtilities.getWindowAncestor(visual(p)));
		assertEquals(64, p.getWidth());

		click(item("Loop"));
		assertTrue(p.isLoop());
		assertTrue(DanasPreferences.getVideoLoop());
		click(item("Loop"));
		assertFalse(p.isLoop());
		assertFalse(DanasPreferences.getVideoLoop());
	}

	@Test
	@Order(4)
	void offsetVideoShiftsTheVideoAgainstTheCursor() throws Exception {
		Player p = f.frameVideo;
		SincronizzatoreMappaGraficoVideo s = f.getMultiSincro();
		// Queued so the test thread is free to wait for the dialog by its title.
		SwingUtilities.invokeLater(() -> item("Offset Video...").doClick());
		TestSupport.until(() -> dialog("Offset Video") != null);
		JDialog d = dialog("Offset Video");
		TestSupport.edt(() -> {
			JFormattedTextField campo = find(d, JFormattedTextField.class, null);
			// 150.5 is committed, then stored as the whole 150 the asserts expect.
			campo.setText("150.5");
			try {
				campo.commitEdit();
			} catch (java.text.ParseException e) {
				throw new AssertionError(e);
			}
			find(d, JButton.class, "OK").doClick();
			find(d, JButton.class, "Esci").doClick();
		});
		assertFalse(d.isShowing());
		assertEquals(150, DanasPreferences.getRitardoVideo());
		assertEquals(150, s.getOffsetVideo());
		TestSupport.edt(() -> {
			s.setPosizioneCursore(50);
			s.setAggiornaPosizioneCursore(true);
		});
		// Cursor 50 plus delay 150 gives video 200.
		assertEquals(200, p.getPosition());
		click(item("Play"));
		TestSupport.until(() -> p.getPosition() > 230);
		popup(p, "pausa");
		TestSupport.until(() -> p.getStato() != Controller.Started && !item("Pausa").isEnabled());
		// After the pause, the cursor is the video time less the 150 delay, within 15.
		assertEquals(p.getPosition() - 150, s.getPosizioneCursore(), 15);
		// Clearing the delay here is what lets test 6 expect an offset made of the lap start
		// alone.
		DanasPreferences.setRitardoVideo(0);
	}

	@Test
	@Order(5)
	void mostraControlliSwapsInTheControlsPanel() throws Exception {
		Player p = f.frameVideo;
		click(item("Mostra Controlli"));
		Controlli c = find(p, Controlli.class, null);
		assertTrue(c.isShowing());
		click(item("Dimensioni Originali"));
		TestSupport.edt(p::validate);
		// With the panel shown and the layout redone, the picture keeps at least the 48-pixel
		// frame height.
		assertTrue(visual(p).getHeight() >= 48);
		TestSupport.edt(() -> {
			// The controls read minutes:seconds:hundredths, so 0:1:50 is 150 hundredths.
			find(c, JTextField.class, "00:00:00").setText("0:1:50");
			find(c, JButton.class, "Set Time").doClick();
		});
		assertEquals(150, p.getPosition());
		TestSupport.edt(() -> find(c, JButton.class, "Play").doClick());
		TestSupport.until(() -> p.getStato() == Controller.Started && !find(c, JButton.class, "Play").isEnabled());
		TestSupport.edt(() -> find(c, JButton.class, "Stop").doClick());
		TestSupport.until(() -> p.getStato() != Controller.Started && !find(c, JButton.class, "Stop").isEnabled());
		click(item("Mostra Controlli"));
		assertFalse(c.isShowing());
		assertTrue(p.getControlliPlayer().isShowing());
	}

	@Test
	@Order(6)
	void inLapViewTheCursorCountsFromTheReferenceLapStart() throws Exception {
		DanasDataStructure ds = DanasDataStructure.getInstance();
		SincronizzatoreMappaGraficoVideo s = f.getMultiSincro();
		Component prima = visual(f.frameVideo);
		TestSupport.edt(() -> ds.setDefaultLap(ds.getSession(1).getLap(2)));
		TestSupport.edt(() -> f.giriGraficorbMenuItem.doClick());
		// Switching to the lap view reopens the video, so the wait is for a new picture component,
		// a length and Play enabled.
		TestSupport.until(() -> f.frameVideo.getVideoLength() > 0 && visual(f.frameVideo) != prima && item("Play").isEnabled());
		assertEquals(ds.getSession(1).getLap(2).getStart() - ds.getSession(1).getStartTelemetryTime(), s.getOffsetVideo());
		TestSupport.edt(() -> {
			s.setPosizioneCursore(50);
			s.setAggiornaPosizioneCursore(true);
		});
		// The offset just checked is 3000 here, so cursor 50 with no delay seeks to 3050.
		assertEquals(3050, f.frameVideo.getPosition());
	}

	static void click(JMenuItem i) throws Exception {
		// idle lets the events the click queued run before the caller checks.
		TestSupport.edt(i::doClick);
		TestSupport.idle();
	}

	static void key(int code) throws Exception {
		// Calls the frame's key handler directly, so no keyboard focus is needed.
		TestSupport.edt(() -> f.keyPressed(new KeyEvent(f, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED)));
	}

	/** The video picture: the component the player listens to for clicks. */
	static Component visual(Player p) {
		List<Component> l = new ArrayList<>();
		all(p, l);
		// The owned windows are searched too, since in full screen the picture sits in one of
		// them.
		for (Window w : p.getOwnedWindows())
			all(w, l);
		for (Component c : l)
			if (java.util.Arrays.asList(c.getMouseListeners()).contains(p))
				return c;
		return null;
	}

	/** Opens the player's right-click menu on the picture and clicks one of its items. */
	static void popup(Player p, String text) throws Exception {
		Component v = visual(p);
		// A right-button press flagged as popup trigger at (5, 5) on the picture.
		TestSupport.edt(() -> v.dispatchEvent(new java.awt.event.MouseEvent(v, java.awt.event.MouseEvent.MOUSE_PRESSED,
				0, 0, 5, 5, 1, true, java.awt.event.MouseEvent.BUTTON3)));
		TestSupport.edt(() -> {
			for (Window w : Window.getWindows()) {
				JMenuItem i = find(w, JMenuItem.class, text);
				// Only a showing item is clicked, so an item with the same text in a closed menu
				// is passed over.
				if (i != null && i.isShowing()) {
					i.doClick();
					return;
				}
			}
			throw new AssertionError("no popup item " + text);
		});
	}

	static JDialog dialog(String title) {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
				return (JDialog) w;
		return null;
	}

	static void all(Component c, List<Component> l) {
		l.add(c);
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				all(k, l);
	}

	/** The first component of that type in c (with that text, for buttons and fields). */
	static <T extends Component> T find(Component c, Class<T> type, String text) {
		List<Component> l = new ArrayList<>();
		all(c, l);
		// Any other type with a non-null text is cast to JTextField, so text must be null for
		// types other than buttons and text fields.
		for (Component k : l)
			if (type.isInstance(k) && (text == null || text.equals(k instanceof javax.swing.AbstractButton
					? ((javax.swing.AbstractButton) k).getText() : ((JTextField) k).getText())))
				return type.cast(k);
		return null;
	}

	/** Writes an uncompressed 24-bit RGB AVI of 64x48 frames, each a gradient of its own colour. */
	static File avi(Path dir, int frames, int fps) throws Exception {
		int w = 64, h = 48, size = w * h * 3;
		// Leaves room for the fixed chunks (232 bytes, within 300) plus, for each frame, an 8-byte
		// chunk header, its pixels and a 16-byte index entry.
		ByteBuffer b = ByteBuffer.allocate(300 + frames * (size + 24)).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(0).put("AVI LIST".getBytes()).putInt(192).put("hdrlavih".getBytes()).putInt(56)
				.putInt(1000000 / fps).putInt(size * fps).putInt(0).putInt(0x10).putInt(frames).putInt(0).putInt(1)
				.putInt(size).putInt(w).putInt(h).put(new byte[16]);
		b.put("LIST".getBytes()).putInt(116).put("strlstrh".getBytes()).putInt(56).put("vidsDIB ".getBytes())
				.put(new byte[12]).putInt(1).putInt(fps).putInt(0).putInt(frames).putInt(size).putInt(-1).putInt(0)
				.putShort((short) 0).putShort((short) 0).putShort((short) w).putShort((short) h);
		b.put("strf".getBytes()).putInt(40).putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24)
				.putInt(0).putInt(size).put(new byte[16]);
		b.put("LIST".getBytes()).putInt(4 + frames * (size + 8)).put("movi".getBytes());
		for (int i = 0; i < frames; i++) {
			b.put("00db".getBytes()).putInt(size);
			// Three bytes a pixel: the first and third follow the frame number (i * 8 and 255 - i
			// * 8), and the second grows across a row as p % w * 4, so frame 1, pixel 10 gives 8,
			// 40, 247.
			for (int p = 0; p < w * h; p++)
				b.put((byte) (i * 8)).put((byte) (p % w * 4)).put((byte) (255 - i * 8));
		}
		b.put("idx1".getBytes()).putInt(16 * frames);
		// Each index entry gives its chunk's offset from the movi tag: the first chunk starts 4
		// bytes after it, and each chunk is size + 8 long.
		for (int i = 0; i < frames; i++)
			b.put("00db".getBytes()).putInt(0x10).putInt(4 + i * (size + 8)).putInt(size);
		// The RIFF length at byte 4, written as 0 above, is filled in now that the total is known:
		// everything after the first 8 bytes.
		b.putInt(4, b.position() - 8);
		File file = dir.resolve("clip.avi").toFile();
		Files.write(file.toPath(), java.util.Arrays.copyOf(b.array(), b.position()));
		return file;
	}

	static JMenuItem item(String text) {
		for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++) {
			JMenu m = f.getJMenuBar().getMenu(i);
			// Matches the literal menu and item text, not Language.string as TestSupport.menuItem
			// does.
			if (m.getText().equals("Video"))
				for (Component c : m.getMenuComponents())
					if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text))
						return (JMenuItem) c;
		}
		throw new AssertionError(text);
	}
}
