package i2m.export;

import javax.swing.JPanel;

/**
 * Modulo di esportazione mostrato da DanasExportDialog.
 * export ritorna 0 se riuscito, -1 se annullato o senza dati, 1 per un errore sul file.
 */
public interface DanasExportModule {

	/** @param data_mode 0 per sessioni, 1 per giri */
	int export(DanasExportDialog parent, int data_mode, boolean only_selected_stuff);

	String getAuthor();

	String getDescription();

	String getName();

	String getVersion();

	/**
	 * Shown in the dialog's scroll area while this module is selected.
	 */
	JPanel getPanel();
}
