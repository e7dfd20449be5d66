// Small stand-in for the outside 2D graphics library, written from this program's calls.
package no.geosoft.cc.geometry;

/** Device-pixel shapes as closed polygons, x and y interleaved. */
public final class Geometry {

	private Geometry() {
	}

	public static int[] createCircle(int cx, int cy, int r) {
		r = Math.abs(r);
		int n = Math.max(12, Math.min(180, (int) (2 * Math.PI * r / 3)));
		int[] xy = new int[2 * (n + 1)];
		for (int i = 0; i <= n; i++) {
			double a = 2 * Math.PI * i / n;
			xy[2 * i] = cx + (int) Math.round(r * Math.cos(a));
			xy[2 * i + 1] = cy + (int) Math.round(r * Math.sin(a));
		}
		return xy;
	}

	/** Corner (x, y) and signed sizes: a negative width or height extends left or up. */
	public static int[] createRectangle(int x, int y, int w, int h) {
		return new int[] { x, y, x + w, y, x + w, y + h, x, y + h, x, y };
	}

	/**
	 * An arrow head with its tip at (x1, y1), pointing away from (x0, y0): two barbs of the given
	 * length at +-angle (radians; a value above pi/2 cannot be a half-angle and is taken as
	 * degrees) and a back point at inset times the head depth (0 open barbs, 1 full triangle).
	 */
	public static int[] createArrow(int x0, int y0, int x1, int y1, double length, double angle,
			double inset) {
		double dx = x1 - x0, dy = y1 - y0, l = Math.hypot(dx, dy);
		if (l == 0)
			return new int[] { x1, y1 };
		dx /= l;
		dy /= l;
		if (angle > Math.PI / 2)
			angle = Math.toRadians(angle);
		double c = Math.cos(angle), s = Math.sin(angle);
		double bx = x1 - length * (dx * c - dy * s), by = y1 - length * (dy * c + dx * s);
		double ex = x1 - length * (dx * c + dy * s), ey = y1 - length * (dy * c - dx * s);
		double ix = x1 - dx * length * c * inset, iy = y1 - dy * length * c * inset;
		return new int[] { (int) Math.round(bx), (int) Math.round(by), x1, y1, (int) Math.round(ex),
				(int) Math.round(ey), (int) Math.round(ix), (int) Math.round(iy), (int) Math.round(bx),
				(int) Math.round(by) };
	}
}
