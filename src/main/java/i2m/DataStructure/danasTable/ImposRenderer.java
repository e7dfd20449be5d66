package i2m.DataStructure.danasTable;

/**
 * Renderer of the text cells of the session table: plain text, default session in grey.
 */
public class ImposRenderer extends DefaultCellRenderer {

	private static final long serialVersionUID = 1L;

	public ImposRenderer(boolean isBordered) {
		// All drawing comes from DefaultCellRenderer; only the border flag is passed on.
		super(isBordered);
	}
}
