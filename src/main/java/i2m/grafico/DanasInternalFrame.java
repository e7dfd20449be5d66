package i2m.grafico;

import javax.swing.JInternalFrame;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * Finestra interna senza barra del titolo (non chiudibile, ne' riducibile, ne' spostabile) che
 * ospita il contenitore dei grafici massimizzato nel suo JDesktopPane.
 */
public class DanasInternalFrame extends JInternalFrame {

	private static final long serialVersionUID = 1L;

	public DanasInternalFrame() {
		// Empty title; not resizable, closable, maximizable or iconifiable.
		super("", false, false, false, false);
	}

	@Override
	public void updateUI() {
		// Called first because it installs the new UI, whose title bar is then removed.
		super.updateUI();
		// la barra del titolo viene ricreata a ogni cambio di look and feel
		if (getUI() instanceof BasicInternalFrameUI)
			((BasicInternalFrameUI) getUI()).setNorthPane(null);
	}
}
