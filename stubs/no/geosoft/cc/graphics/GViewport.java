// Small stand-in for the outside 2D graphics library, written from this program's calls.
package no.geosoft.cc.graphics;

/** Device corners of a scene: P0 top-left, P1 top-right, P2 bottom-left, P3 bottom-right. */
public class GViewport {

	int x, y, w, h;

	public int getX0() { return x; }

	public int getY0() { return y; }

	public int getX1() { return x + w; }

	public int getY2() { return y + h; }

	public int getX3() { return x + w; }

	public int getY3() { return y + h; }
}
