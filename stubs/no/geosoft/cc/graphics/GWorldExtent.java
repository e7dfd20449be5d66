// Small stand-in for the outside 2D graphics library, written from this program's calls.
package no.geosoft.cc.graphics;

/** A snapshot of a scene's world extent: corner 0 bottom-left, 1 bottom-right, 2 top-left. */
public class GWorldExtent {

	private final double[][] c;

	GWorldExtent(double[][] corners) {
		c = new double[3][];
		for (int i = 0; i < 3; i++)
			c[i] = new double[] { corners[i][0], corners[i][1], 0 };
	}

	/** A copy of the corner, {x, y, z}; callers may change it and pass it back. */
	public double[] get(int corner) {
		return c[corner].clone();
	}

	public double getWidth() {
		return Math.hypot(c[1][0] - c[0][0], c[1][1] - c[0][1]);
	}

	public double getHeight() {
		return Math.hypot(c[2][0] - c[0][0], c[2][1] - c[0][1]);
	}
}
