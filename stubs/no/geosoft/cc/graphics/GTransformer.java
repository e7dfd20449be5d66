// Small stand-in for the outside 2D graphics library, written from this program's calls.
package no.geosoft.cc.graphics;

/** World <-> device conversion with the current mapping of its scene. */
public class GTransformer {

	private static final double LIMITE = 1.0e7;
	private final GScene scene;

	GTransformer(GScene scene) {
		this.scene = scene;
	}

	public int[] worldToDevice(double x, double y) {
		double[] d = scene.toDevice(x, y);
		return new int[] { arrotonda(d[0]), arrotonda(d[1]) };
	}

	public double[] deviceToWorld(int x, int y) {
		return scene.toWorld(x, y);
	}

	private static int arrotonda(double v) {
		if (Double.isNaN(v))
			return 0;
		return (int) Math.round(Math.max(-LIMITE, Math.min(LIMITE, v)));
	}
}
