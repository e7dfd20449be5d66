package i2m.DataStructure.danasTable;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

/**
 * Renderer of the icon cells of the session table (Video and Settings): shows the cell's icon,
 * with the row colours of DefaultCellRenderer.
 */
public class VideoRenderer extends DefaultCellRenderer {

	private static final long serialVersionUID = 1L;

	public VideoRenderer(boolean isBordered) {
		super(isBordered);
		setHorizontalAlignment(CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// a missing icon is a null cell
		return super.getTableCellRendererComponent(table, value == null ? "" : value, isSelected, hasFocus, row, column);
	}

	protected void setValue(Object value) {
		// Anything that is not an Icon, the empty string included, shows no icon. The text is
		// always cleared, so only the icon appears.
		setIcon(value instanceof Icon ? (Icon) value : null);
		setText("");
	}
}
