// Small stand-in for the outside 2D graphics library, written from this program's calls.
package no.geosoft.cc.graphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;

/**
 * A polyline or polygon with an optional style and text. int geometry is in device pixels and
 * stays put; double geometry is in world coordinates and is projected at every paint.
 */
public class GSegment {

	private static final Font FONT_BASE = new Font("Dialog", Font.PLAIN, 12);
	private static final int STACCO = 3;

	GObject owner;
	private int[] device;
	private double[] mondo;
	private GStyle style;
	GText text;

	public void setGeometry(int x, int y) {
		imposta(new int[] { x, y }, null);
	}

	public void setGeometry(int x0, int y0, int x1, int y1) {
		imposta(new int[] { x0, y0, x1, y1 }, null);
	}

	/** Interleaved x, y device coordinates. */
	public void setGeometry(int[] xy) {
		imposta(xy.clone(), null);
	}

	public void setGeometry(int[] x, int[] y) {
		int n = Math.min(x.length, y.length);
		int[] xy = new int[2 * n];
		for (int i = 0; i < n; i++) {
			xy[2 * i] = x[i];
			xy[2 * i + 1] = y[i];
		}
		imposta(xy, null);
	}

	public void setGeometry(double x0, double y0, double x1, double y1) {
		imposta(null, new double[] { x0, y0, x1, y1 });
	}

	public void setGeometry(double[] x, double[] y) {
		int n = Math.min(x.length, y.length);
		double[] xy = new double[2 * n];
		for (int i = 0; i < n; i++) {
			xy[2 * i] = x[i];
			xy[2 * i + 1] = y[i];
		}
		imposta(null, xy);
	}

	public void setStyle(GStyle style) {
		this.style = style;
	}

	public void setText(GText text) {
		this.text = text;
	}

	private void imposta(int[] d, double[] w) {
		synchronized (GObject.LOCK) {
			device = d;
			mondo = w;
		}
	}

	private GStyle stile() {
		if (style != null)
			return style;
		GStyle s = owner == null ? null : owner.stileEreditato();
		return s != null ? s : new GStyle();
	}

	/** The geometry in device pixels, interleaved, or null. */
	private double[] punti(GScene scena) {
		if (device != null) {
			double[] p = new double[device.length];
			for (int i = 0; i < p.length; i++)
				p[i] = device[i];
			return p;
		}
		if (mondo == null)
			return null;
		double[] p = new double[mondo.length];
		for (int i = 0; i + 1 < p.length; i += 2) {
			double[] d = scena.toDevice(mondo[i], mondo[i + 1]);
			p[i] = d[0];
			p[i + 1] = d[1];
		}
		return p;
	}

	void dipingi(Graphics2D g, GScene scena) {
		double[] p = punti(scena);
		if (p == null || p.length < 4)
			return;
		GStyle st = stile();
		Path2D.Double path = new Path2D.Double();
		path.moveTo(p[0], p[1]);
		for (int i = 2; i + 1 < p.length; i += 2)
			path.lineTo(p[i], p[i + 1]);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, st.antialiased
				? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
		if (st.background != null && p.length >= 6) {
			g.setColor(st.background);
			g.fill(path);
		}
		if (st.hasLine()) {
			g.setColor(st.foreground);
			g.setStroke(st.stroke());
			g.draw(path);
		}
	}

	/**
	 * Draws the text around the geometry. Line hints pick the anchor (2 first, 4 last, 8 top,
	 * 16 bottom, 32 left, 64 right point, else the middle); point hints pick the side (256 centre,
	 * 512 NW, 1024 N, 2048 NE, 4096 W, 8192 E, 16384 SW, 32768 S, 65536 SE). With no point hint
	 * the line hint also gives the side.
	 */
	void dipingiTesto(Graphics2D g, GScene scena) {
		double[] p = punti(scena);
		GText t = text;
		if (p == null || p.length < 2 || t == null || t.text == null)
			return;
		int h = t.hint;
		int k = (h & 4) != 0 ? p.length - 2 : 0;
		double minX = p[0], maxX = p[0], minY = p[1], maxY = p[1];
		for (int i = 0; i + 1 < p.length; i += 2) {
			if ((h & 8) != 0 ? p[i + 1] < p[k + 1] : (h & 16) != 0 ? p[i + 1] > p[k + 1]
					: (h & 32) != 0 ? p[i] < p[k] : (h & 64) != 0 && p[i] > p[k])
				k = i;
			minX = Math.min(minX, p[i]);
			maxX = Math.max(maxX, p[i]);
			minY = Math.min(minY, p[i + 1]);
			maxY = Math.max(maxY, p[i + 1]);
		}
		boolean suLinea = (h & (2 | 4 | 8 | 16 | 32 | 64)) != 0;
		double ax = suLinea ? p[k] : (minX + maxX) / 2;
		double ay = suLinea ? p[k + 1] : (minY + maxY) / 2;
		int lato = (h & (512 | 4096 | 16384)) != 0 ? -1 : (h & (2048 | 8192 | 65536)) != 0 ? 1 : 0;
		int alto = (h & (512 | 1024 | 2048)) != 0 ? -1 : (h & (16384 | 32768 | 65536)) != 0 ? 1 : 0;
		if ((h & 0x1FF00) == 0) {
			lato = (h & 64) != 0 ? 1 : (h & 32) != 0 ? -1 : 0;
			alto = (h & 16) != 0 ? 1 : (h & 8) != 0 ? -1 : 0;
		}
		GStyle st = t.style != null ? t.style : stile();
		g.setFont(st.font != null ? st.font : FONT_BASE);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, st.antialiased
				? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		FontMetrics fm = g.getFontMetrics();
		int w = fm.stringWidth(t.text);
		int th = fm.getAscent() + fm.getDescent();
		double x = lato < 0 ? ax - STACCO - w : lato > 0 ? ax + STACCO : ax - w / 2.0;
		double y = alto < 0 ? ay - STACCO - th : alto > 0 ? ay + STACCO : ay - th / 2.0;
		if (st.background != null) {
			g.setColor(st.background);
			g.fillRect((int) x - 2, (int) y - 1, w + 4, th + 2);
		}
		g.setColor(st.foreground != null ? st.foreground : Color.BLACK);
		g.drawString(t.text, (float) x, (float) (y + fm.getAscent()));
	}
}
