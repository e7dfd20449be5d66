/*
 * Splits a session file at each "$NEW SESSION" line and lists the sessions, each checked by
 * default, with the date taken from its "$DATE" line. Open copies only the checked sessions into a
 * temporary file with the original file name and passes it to the DanasParser on a background
 * thread. The dialog closes once loading ends. Table row i and sessioni entry i always refer to
 * the same session, because both are filled in file order in one loop.
 */
package i2m.Dialog;

import i2m.Language;
import i2m.MainFrame;
import i2m.DataStructure.danasDataStructure.DanasParser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Finestra modale "Apri e scegli...": elenca le sessioni contenute nel file e carica, tramite il
 * DanasParser, solo quelle spuntate. Le sessioni scelte vengono copiate in un file temporaneo con
 * lo stesso nome dell'originale, che il parser legge come un file normale. La finestra si chiude
 * a caricamento finito.
 */
public class OpenSessionDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private final File file;
	private final DanasParser parser;
	/** righe di ogni sessione del file, nell'ordine del file */
	private final List<List<String>> sessioni = new ArrayList<List<String>>();
	private final DefaultTableModel modello;
	private final JTable tabella;
	private final JButton apriB = new JButton(Language.string("Apri"));
	private final JButton annullaB = new JButton(Language.string("Annulla"));

	public OpenSessionDialog(MainFrame padre, File file, DanasParser parser) {
		super(padre, Language.string("Scegli le sessioni") + " - " + file.getName(), true);
		this.file = file;
		this.parser = parser;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		modello = new DefaultTableModel(new Object[] { Language.string("Sel."), Language.string("Sessione"),
				Language.string("Data") }, 0) {
			private static final long serialVersionUID = 1L;

			public Class<?> getColumnClass(int c) {
				return c == 0 ? Boolean.class : String.class;
			}

			public boolean isCellEditable(int r, int c) {
				return c == 0;
			}
		};
		try {
			leggiSessioni();
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(padre, e.getMessage(), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
		}
		tabella = new JTable(modello);
		JScrollPane scroll = new JScrollPane(tabella);
		scroll.setPreferredSize(new Dimension(500, 200));

		JPanel bottoni = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		bottoni.add(annullaB);
		bottoni.add(apriB);
		JPanel pannello = new JPanel(new BorderLayout(5, 5));
		pannello.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		pannello.add(scroll, BorderLayout.CENTER);
		pannello.add(bottoni, BorderLayout.SOUTH);
		setContentPane(pannello);

		annullaB.addActionListener(this);
		apriB.addActionListener(this);
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(annullaB))
			dispose();
		if (e.getSource().equals(apriB))
			carica();
	}

	/** Divide il file in sessioni e ne legge la data. */
	private void leggiSessioni() throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(file));
		List<String> righe = null;
		for (String riga = br.readLine(); riga != null; riga = br.readLine()) {
			// Lines before the first marker are dropped because righe is still null. The marker
			// line itself is kept as the first line of its session, so the copied file keeps the
			// markers.
			if (riga.equals("$NEW SESSION"))
				sessioni.add(righe = new ArrayList<String>());
			if (righe != null)
				righe.add(riga);
		}
		br.close();
		for (int i = 0; i < sessioni.size(); i++) {
			String data = "";
			for (String riga : sessioni.get(i)) {
				String[] campi = riga.split(",");
				// Only six-character values are used: "abcdef" is shown as "ab/cd/ef". If a
				// session has several "$DATE" lines, the last one wins. With none, the column
				// stays empty.
				if (campi[0].equals("$DATE") && campi.length > 1 && campi[1].length() == 6)
					data = campi[1].substring(0, 2) + "/" + campi[1].substring(2, 4) + "/" + campi[1].substring(4);
			}
			modello.addRow(new Object[] { Boolean.TRUE, "Session" + (i + 1), data });
		}
	}

	/** Carica le sessioni spuntate in un thread a parte e chiude la finestra a fine caricamento. */
	private void carica() {
		// Ends any checkbox edit still in progress, so the model holds the click the user just
		// made.
		if (tabella.isEditing())
			tabella.getCellEditor().stopCellEditing();
		final List<List<String>> scelte = new ArrayList<List<String>>();
		for (int i = 0; i < sessioni.size(); i++)
			if (Boolean.TRUE.equals(modello.getValueAt(i, 0)))
				scelte.add(sessioni.get(i));
		// With nothing checked there is nothing to parse, so the dialog just closes.
		if (scelte.isEmpty()) {
			dispose();
			return;
		}
		// Blocking the buttons and the window close keeps the load from starting twice and keeps
		// the dialog open while the thread still uses it.
		apriB.setEnabled(false);
		annullaB.setEnabled(false);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		new Thread() {
			public void run() {
				try {
					// A new temporary directory lets the copy keep exactly the original file name
					// without clashing with other files.
					File cartella = Files.createTempDirectory("danas").toFile();
					File tmp = new File(cartella, file.getName());
					FileWriter w = new FileWriter(tmp);
					for (List<String> righe : scelte)
						for (String riga : righe)
							w.write(riga + "\n");
					w.close();
					parser.FillDsFromFile(tmp);
					// The file has to be removed first, because a directory must be empty to
					// delete.
					tmp.delete();
					cartella.delete();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Disposal goes back to the Swing event thread and runs even after an IOException,
				// so the dialog never stays stuck with its buttons disabled.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						dispose();
					}
				});
			}
		}.start();
	}
}
