// Small stand-in for the outside 2D graphics library, written from this program's calls.
package no.geosoft.cc.graphics;

/**
 * Receives the mouse events of a GWindow. Codes: 2 motion, 3/4/5 left button down/drag/up,
 * 7/8/9 middle button, 11/12/13 right button down/drag/up, 15 pointer entered, 16 pointer left.
 * scene is the front-most visible scene under the press (kept for the drag and the release).
 */
public interface GInteraction {
	void event(GScene scene, int event, int x, int y);
}
