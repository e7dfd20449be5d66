// Small stand-in for the outside 2D graphics library, written from this program's calls.
package no.geosoft.cc.graphics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A Swing canvas holding scenes, painted in creation order over the background colour. A size
 * change re-runs draw() on all scenes. Mouse events go to the interaction (codes in GInteraction).
 */
public class GWindow {

	private final Color sfondo;
	private final List<GScene> scene = new ArrayList<>();
	private final Tela tela = new Tela();
	private GInteraction interazione;
	int larghezza, altezza;

	public GWindow(Color background) {
		sfondo = background;
	}

	public Component getCanvas() {
		return tela;
	}

	public void startInteraction(GInteraction i) {
		interazione = i;
	}

	/** Re-runs draw() on every scene and repaints. */
	public void redraw() {
		for (GScene s : elenco())
			s.ridisegna();
		refresh();
	}

	/** Repaints the canvas. */
	public void refresh() {
		tela.repaint();
	}

	public int getWidth() {
		return tela.getWidth();
	}

	void aggiungi(GScene s) {
		synchronized (GObject.LOCK) {
			scene.add(s);
		}
	}

	private List<GScene> elenco() {
		synchronized (GObject.LOCK) {
			return new ArrayList<>(scene);
		}
	}

	/** Follows the canvas size: new viewports, then draw() everywhere. */
	private void controllaDimensioni() {
		int w = tela.getWidth(), h = tela.getHeight();
		if (w == larghezza && h == altezza)
			return;
		larghezza = w;
		altezza = h;
		for (GScene s : elenco())
			s.setViewport(w, h);
		redraw();
	}

	private class Tela extends JComponent {

		private static final long serialVersionUID = 1L;
		private GScene scenaPremuta;
		private int base;

		Tela() {
			setOpaque(true);
			setMinimumSize(new Dimension(10, 10));
			setPreferredSize(new Dimension(300, 200));
			addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					controllaDimensioni();
				}
			});
			MouseAdapter mouse = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// only another button still held refuses it (a release may have gone to a box)
					if (base != 0 && (e.getModifiersEx() & ~MouseEvent.getMaskForButton(e.getButton()) & (MouseEvent.BUTTON1_DOWN_MASK
							| MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK)) != 0)
						return;
					// In this stub a double click arrives only as ordinary presses and releases;
					// the library also has a double-click event code for each button.
					base = SwingUtilities.isRightMouseButton(e) ? 11
							: SwingUtilities.isMiddleMouseButton(e) ? 7 : 3;
					scenaPremuta = scenaSotto(e.getX(), e.getY());
					invia(scenaPremuta, base, e);
				}

				@Override
				public void mouseDragged(MouseEvent e) {
					if (base != 0)
						invia(scenaPremuta, base + 1, e);
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					if (base == 0)
						return;
					int codice = base + 2;
					base = 0;
					invia(scenaPremuta, codice, e);
				}

				@Override
				public void mouseMoved(MouseEvent e) {
					invia(scenaSotto(e.getX(), e.getY()), 2, e);
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					invia(scenaSotto(e.getX(), e.getY()), 15, e);
				}

				@Override
				public void mouseExited(MouseEvent e) {
					invia(null, 16, e);
				}
			};
			addMouseListener(mouse);
			addMouseMotionListener(mouse);
		}

		private GScene scenaSotto(int x, int y) {
			List<GScene> l = elenco();
			for (int i = l.size() - 1; i >= 0; i--)
				if (l.get(i).contiene(x, y))
					return l.get(i);
			return null;
		}

		private void invia(GScene s, int codice, MouseEvent e) {
			if (interazione != null)
				interazione.event(s, codice, e.getX(), e.getY());
		}

		@Override
		protected void paintComponent(Graphics g) {
			controllaDimensioni();
			Graphics2D g2 = (Graphics2D) g.create();
			if (sfondo != null) {
				g2.setColor(sfondo);
				g2.fillRect(0, 0, getWidth(), getHeight());
			}
			synchronized (GObject.LOCK) {
				for (GScene s : scene)
					if (s.visible)
						s.dipingiScena(g2);
			}
			g2.dispose();
		}
	}
}
