package i2m.Dialog;

import java.awt.Frame;

/** The Dasy6 settings dialog for the DasyX: the settings are saved tagged as DasyX. */
public class SettingsDasyX extends SettingsDasy6 {
	private static final long serialVersionUID = 1L;

	public SettingsDasyX(Frame owner) {
		// true makes the saved string start "$IMPOS,X" rather than "$IMPOS,6".
		super(owner, true);
	}
}
