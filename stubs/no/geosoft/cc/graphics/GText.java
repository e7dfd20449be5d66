// Small stand-in for the outside 2D graphics library, written from this program's calls.
package no.geosoft.cc.graphics;

/** A label attached to a segment, placed around its device geometry by a position hint. */
public class GText {

	String text;
	final int hint;
	GStyle style;

	public GText(String text, int positionHint) {
		this.text = text;
		this.hint = positionHint;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setStyle(GStyle style) {
		this.style = style;
	}
}
