// Small stand-in for the outside 2D graphics library, written from this program's calls.
package no.geosoft.cc.graphics;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps a world extent (corner 0 bottom-left, 1 bottom-right, 2 top-left; any affine placement,
 * so a rotated extent works) onto its viewport, which is the whole window canvas. By default
 * the extent is stretched over the viewport and kept on resize; otherwise X and Y get one
 * scale (the extent is widened about its centre) and a resize shows more at the same scale.
 * Changing the extent, zoom and pan re-run draw() on the objects and repaint.
 */
public class GScene extends GObject {

	final GWindow window;
	/**
	 * The viewport always sits at 0,0 and covers the whole canvas in this stub; the library lets a
	 * scene set its own viewport position and size.
	 */
	private final GViewport viewport = new GViewport();
	private final GTransformer transformer = new GTransformer(this);
	private final double[][] w = { { 0, 0 }, { 1, 0 }, { 0, 1 } };
	private boolean adattaViewport = true;
	private boolean zoomSuResize = true;

	public GScene(GWindow window) {
		this.window = window;
		viewport.w = window.larghezza;
		viewport.h = window.altezza;
		window.aggiungi(this);
	}

	public void shouldWorldExtentFitViewport(boolean fit) {
		adattaViewport = fit;
	}

	public void shouldZoomOnResize(boolean zoom) {
		zoomSuResize = zoom;
	}

	public GViewport getViewport() {
		return viewport;
	}

	public GTransformer getTransformer() {
		return transformer;
	}

	public GWorldExtent getWorldExtent() {
		synchronized (LOCK) {
			return new GWorldExtent(w);
		}
	}

	public void setWorldExtent(double x0, double y0, double width, double height) {
		setWorldExtent(new double[] { x0, y0 }, new double[] { x0 + width, y0 },
				new double[] { x0, y0 + height });
	}

	public void setWorldExtent(double[] w0, double[] w1, double[] w2) {
		synchronized (LOCK) {
			double[][] c = { w0, w1, w2 };
			for (int i = 0; i < 3; i++) {
				w[i][0] = c[i][0];
				w[i][1] = c[i][1];
			}
			if (!adattaViewport)
				stessaScala();
		}
		redraw();
	}

	/** Zooms around a device point; a factor below 1 zooms in. */
	public void zoom(int x, int y, double factor) {
		int x0 = viewport.x, y0 = viewport.y, x1 = viewport.getX3(), y1 = viewport.getY3();
		estensioneDaDevice(x + (x0 - x) * factor, y + (y0 - y) * factor, x + (x1 - x) * factor,
				y + (y1 - y) * factor);
	}

	/** The device rectangle becomes the new extent. */
	public void zoom(int x0, int y0, int x1, int y1) {
		if (x0 == x1 || y0 == y1)
			return;
		estensioneDaDevice(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1));
	}

	/** Moves the content by a device offset. */
	public void pan(int dx, int dy) {
		estensioneDaDevice(viewport.x - dx, viewport.y - dy, viewport.getX3() - dx,
				viewport.getY3() - dy);
	}

	private void estensioneDaDevice(double left, double top, double right, double bottom) {
		double[] w0, w1, w2;
		synchronized (LOCK) {
			w0 = toWorld(left, bottom);
			w1 = toWorld(right, bottom);
			w2 = toWorld(left, top);
		}
		setWorldExtent(w0, w1, w2);
	}

	/** Widens the extent about its centre so both axes have the same world units per pixel. */
	private void stessaScala() {
		int vw = viewport.w, vh = viewport.h;
		double l1 = Math.hypot(w[1][0] - w[0][0], w[1][1] - w[0][1]);
		double l2 = Math.hypot(w[2][0] - w[0][0], w[2][1] - w[0][1]);
		if (vw <= 0 || vh <= 0 || l1 == 0 || l2 == 0)
			return;
		double s = Math.max(l1 / vw, l2 / vh);
		scala(s * vw / l1, s * vh / l2, 0.5);
	}

	/** Scales both extent edges, keeping fixed the point at fraction f of the way from corner 2. */
	private void scala(double f1, double f2, double f) {
		for (int k = 0; k < 2; k++) {
			double e1 = w[1][k] - w[0][k], e2 = w[2][k] - w[0][k];
			double fisso = w[2][k] + f * (e1 - e2);
			w[0][k] = fisso - f * (e1 * f1 - e2 * f2) - e2 * f2;
			w[1][k] = w[0][k] + e1 * f1;
			w[2][k] = w[0][k] + e2 * f2;
		}
	}

	/** New canvas size (called by the window before it redraws). */
	void setViewport(int vw, int vh) {
		synchronized (LOCK) {
			int ow = viewport.w, oh = viewport.h;
			viewport.w = vw;
			viewport.h = vh;
			if (!zoomSuResize && ow > 0 && oh > 0 && vw > 0 && vh > 0)
				scala((double) vw / ow, (double) vh / oh, 0);
			else if (!adattaViewport)
				stessaScala();
		}
	}

	double[] toDevice(double x, double y) {
		synchronized (LOCK) {
			double e1x = w[1][0] - w[0][0], e1y = w[1][1] - w[0][1];
			double e2x = w[2][0] - w[0][0], e2y = w[2][1] - w[0][1];
			double det = e1x * e2y - e1y * e2x;
			if (det == 0 || Double.isNaN(det))
				return new double[] { viewport.x, viewport.getY3() };
			double dx = x - w[0][0], dy = y - w[0][1];
			double u = (dx * e2y - dy * e2x) / det, v = (e1x * dy - e1y * dx) / det;
			return new double[] { viewport.x + u * viewport.w, viewport.getY3() - v * viewport.h };
		}
	}

	double[] toWorld(double x, double y) {
		synchronized (LOCK) {
			double u = viewport.w > 0 ? (x - viewport.x) / viewport.w : 0;
			double v = viewport.h > 0 ? (viewport.getY3() - y) / viewport.h : 0;
			return new double[] { w[0][0] + u * (w[1][0] - w[0][0]) + v * (w[2][0] - w[0][0]),
					w[0][1] + u * (w[1][1] - w[0][1]) + v * (w[2][1] - w[0][1]), 0 };
		}
	}

	boolean contiene(int x, int y) {
		return visible && x >= viewport.x && y >= viewport.y && x <= viewport.getX3()
				&& y <= viewport.getY3();
	}

	void ripinta() {
		window.refresh();
	}

	/** Paints the segments, then all texts above them (called under LOCK). */
	void dipingiScena(Graphics2D g) {
		List<GSegment> testi = new ArrayList<>();
		dipingi(g, this, testi);
		for (GSegment s : testi)
			s.dipingiTesto(g, this);
	}
}
