// Small stand-in for the outside 2D graphics library, written from this program's calls.
package no.geosoft.cc.graphics;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A scene-graph node holding segments and child objects. Subclasses override draw() to
 * (re)build their segments; the library calls it after every change of the mapping.
 * Children are painted in order, the last one in front. All structure changes and painting
 * share one lock, so the graph may be changed from any thread.
 */
public class GObject {

	static final Object LOCK = new Object();

	GObject parent;
	final List<GObject> children = new ArrayList<>();
	final List<GSegment> segments = new ArrayList<>();
	GStyle style;
	boolean visible = true;

	/** Builds the segments; the base class has none. */
	public void draw() {
	}

	public void add(GObject child) {
		synchronized (LOCK) {
			if (child == null || child == this || child.parent == this)
				return;
			if (child.parent != null)
				child.parent.children.remove(child);
			child.parent = this;
			children.add(child);
		}
	}

	public void remove(GObject child) {
		synchronized (LOCK) {
			if (child != null && children.remove(child))
				child.parent = null;
		}
	}

	/** Drops all children and all own segments. */
	public void removeAll() {
		synchronized (LOCK) {
			for (GObject c : children)
				c.parent = null;
			children.clear();
			removeSegments();
		}
	}

	public int getNChildren() {
		synchronized (LOCK) {
			return children.size();
		}
	}

	public GObject getChild(int i) {
		synchronized (LOCK) {
			return children.get(i);
		}
	}

	public void addSegment(GSegment s) {
		synchronized (LOCK) {
			if (s == null || s.owner == this)
				return;
			if (s.owner != null)
				s.owner.segments.remove(s);
			s.owner = this;
			segments.add(s);
		}
	}

	public void removeSegment(GSegment s) {
		synchronized (LOCK) {
			if (s != null && segments.remove(s))
				s.owner = null;
		}
	}

	public void removeSegments() {
		synchronized (LOCK) {
			for (GSegment s : segments)
				s.owner = null;
			segments.clear();
		}
	}

	/** The first segment, or null. */
	public GSegment getSegment() {
		synchronized (LOCK) {
			return segments.isEmpty() ? null : segments.get(0);
		}
	}

	/** The style of the segments that have none of their own. */
	public void setStyle(GStyle style) {
		this.style = style;
	}

	/** Moves this object in front of its siblings; nothing happens without a parent. */
	public void toFront() {
		synchronized (LOCK) {
			if (parent != null && parent.children.remove(this))
				parent.children.add(this);
		}
	}

	/** The low four bits show the object (0x0F), none of them hide it (0xF0). */
	public void setVisibility(int v) {
		// In this stub any of the low four bits shows everything; the library keeps data,
		// annotation, symbol and widget visibility apart under separate bits.
		boolean prima = visible;
		visible = (v & 0x0F) != 0;
		if (visible && !prima)
			redraw();
		else
			refresh();
	}

	public GScene getScene() {
		synchronized (LOCK) {
			GObject o = this;
			while (o != null && !(o instanceof GScene))
				o = o.parent;
			return (GScene) o;
		}
	}

	/** Re-runs draw() on this object and its children, then repaints. */
	public void redraw() {
		GScene s = getScene();
		if (s == null)
			return;
		ridisegna();
		s.ripinta();
	}

	/** Repaints the window the object is shown in. */
	public void refresh() {
		GScene s = getScene();
		if (s != null)
			s.ripinta();
	}

	void ridisegna() {
		if (!visible)
			return;
		try {
			draw();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		List<GObject> figli;
		synchronized (LOCK) {
			figli = new ArrayList<>(children);
		}
		for (GObject c : figli)
			c.ridisegna();
	}

	GStyle stileEreditato() {
		for (GObject o = this; o != null; o = o.parent)
			if (o.style != null)
				return o.style;
		return null;
	}

	/** Paints segments depth-first and collects the segments carrying text (called under LOCK). */
	void dipingi(Graphics2D g, GScene scena, List<GSegment> testi) {
		if (!visible)
			return;
		for (GSegment s : segments) {
			s.dipingi(g, scena);
			if (s.text != null)
				testi.add(s);
		}
		for (GObject c : children)
			c.dipingi(g, scena, testi);
	}
}
