/*
 * Modal dialog that opens with the library ./defaultCircuits.cir loaded into the list model; Open
 * replaces or extends that model through CircuitDialog. Save turns the selected circuits into one
 * text line each and writes them to a file chosen by the user.
 */
package i2m.onLine;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.traguardi.Circuit;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Builds the circuit list of the Chrome: the circuits chosen from a .cir library are written one
 * per line (Circuit.getChromeString) to a file for the Chrome's memory card.
 */
public class ChromeCircuitDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private final DefaultListModel<Circuit> libreria = new DefaultListModel<Circuit>();
	private final JList<Circuit> lista = new JList<Circuit>(libreria);
	private final JButton apriB = new JButton(Language.string("Apri libreria..."));
	private final JButton salvaB = new JButton(Language.string("Salva per Chrome..."));
	private final JButton chiudiB = new JButton(Language.string("Chiudi"));

	public ChromeCircuitDialog(Frame owner) {
		super(owner, Language.string("Configura circuiti Chrome"), true);
		// The relative path is resolved against the process working directory.
		CircuitDialog.caricaLibreria(this, libreria, new File("./defaultCircuits.cir"));
		JScrollPane sp = new JScrollPane(lista);
		sp.setBorder(BorderFactory.createTitledBorder(Language.string("Circuiti da scrivere sul Chrome")));
		apriB.addActionListener(this);
		salvaB.addActionListener(this);
		chiudiB.addActionListener(this);
		JPanel bottoni = new JPanel();
		bottoni.add(apriB);
		bottoni.add(salvaB);
		bottoni.add(chiudiB);
		getContentPane().add(sp, BorderLayout.CENTER);
		getContentPane().add(bottoni, BorderLayout.SOUTH);
		setSize(420, 300);
	}

	public void actionPerformed(ActionEvent e) {
		// Any other source, which here can only be chiudiB, closes the dialog.
		if (e.getSource() == apriB)
			CircuitDialog.apriLibreria(this, libreria);
		else if (e.getSource() == salvaB)
			salva();
		else
			dispose();
	}

	private void salva() {
		List<String> righe = new ArrayList<String>();
		// Only the selected circuits are written, in the order they appear in the list.
		for (Circuit c : lista.getSelectedValuesList()) {
			String riga = c.getChromeString();
			if (!riga.isEmpty()) // more than a finish line and two splits does not fit
				righe.add(riga);
		}
		// Nothing selected, or only circuits with an empty Chrome string, gives a message and no
		// file chooser.
		if (righe.isEmpty()) {
			JOptionPane.showMessageDialog(this, Language.string("Selezionare i circuiti da scrivere"));
			return;
		}
		JFileChooser fc = new JFileChooser(DanasPreferences.getPrefDirectory(DanasPreferences.LIBRERIA_CIRCUITI_OUT));
		// Suggests the name CIRCUITI.TXT in the last directory used for this output.
		fc.setSelectedFile(new File(fc.getCurrentDirectory(), "CIRCUITI.TXT"));
		if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		// The directory is remembered before writing, so it is kept even if the write fails.
		DanasPreferences.setPrefDirectory(DanasPreferences.LIBRERIA_CIRCUITI_OUT, fc.getCurrentDirectory().toString());
		try {
			// Files.write creates the file or truncates it, then writes each line as UTF-8
			// followed by the platform line separator.
			Files.write(fc.getSelectedFile().toPath(), righe);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, Language.string("Nome del file o percorso non valido"), Language.string("ATTENZIONE"),
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
