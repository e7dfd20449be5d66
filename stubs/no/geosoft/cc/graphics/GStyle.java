// Small stand-in for the outside 2D graphics library, written from this program's calls.
package no.geosoft.cc.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;

/**
 * Shared, mutable drawing attributes, read at every paint. Line styles: 1 solid, 2 dashed,
 * 3 dotted, 4 dash-dot, 5 no line (fill only). A null colour draws nothing.
 */
public class GStyle {

	Color foreground = Color.BLACK;
	Color background;
	int lineWidth = 1;
	int lineStyle = 1;
	float[] dash;
	boolean antialiased = true;
	Font font;

	public void setForegroundColor(Color c) {
		foreground = c;
	}

	public void setBackgroundColor(Color c) {
		background = c;
	}

	public void setLineWidth(int w) {
		lineWidth = w;
	}

	public void setLineStyle(int stile) {
		lineStyle = stile;
		dash = null;
	}

	public void setLineStyle(float[] pattern) {
		dash = pattern == null ? null : pattern.clone();
		lineStyle = 1;
	}

	public void setAntialiased(boolean on) {
		antialiased = on;
	}

	public void setFont(Font f) {
		font = f;
	}

	boolean hasLine() {
		return foreground != null && lineStyle != 5;
	}

	BasicStroke stroke() {
		float w = Math.max(1, lineWidth);
		float[] d = dash;
		if (d == null) {
			switch (lineStyle) {
			case 2: d = new float[] { 8 * w, 5 * w }; break;
			case 3: d = new float[] { w, 3 * w }; break;
			case 4: d = new float[] { 8 * w, 4 * w, w, 4 * w }; break;
			default: break;
			}
		}
		if (d == null)
			return new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f, d, 0f);
	}
}
