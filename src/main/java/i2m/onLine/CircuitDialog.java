/*
 * Modal dialog that moves circuit definitions between a library list on the left and a miniLAP on
 * the right. At construction it loads ./defaultCircuits.cir into the left list if that file
 * exists. The buttons open another library, read the device's circuits into the right list, write
 * the selected library circuits and check them by reading them back, or save the right list to a
 * .cir file. Each device action opens the link with the miniLAP type, runs its exchange and
 * disconnects. On an IOException, erroreConnessione closes the link and shows a warning. The two
 * static library helpers take their parent component and list as arguments, so they do not depend
 * on this dialog's state.
 */
package i2m.onLine;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.traguardi.Circuit;
import i2m.traguardi.SceltaCircuitoDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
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
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Reads and writes the circuits (finish line and splits, "t,"/"s," lines) of a miniLAP. Library
 * circuits come from a .cir file (./defaultCircuits.cir at start); what is written is read back
 * and compared.
 */
public class CircuitDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Created once per dialog, but each button press calls connect and disconnect, so the port is
	 * open only for the length of one exchange.
	 */
	private final DeviceConnection conn;
	/**
	 * Left list; caricaLibreria clears it and refills it as a whole.
	 */
	private final DefaultListModel<Circuit> libreria = new DefaultListModel<Circuit>();
	/**
	 * Right list: what was last read from the device. It stays empty until a read, and salva
	 * refuses to save while it is empty.
	 */
	private final DefaultListModel<Circuit> minilap = new DefaultListModel<Circuit>();
	/**
	 * Kept as a field because scrivi needs its multiple selection.
	 */
	private final JList<Circuit> libreriaL = new JList<Circuit>(libreria);
	private JButton apriB, leggiB, scriviB, salvaB;

	public CircuitDialog(Frame owner, String port) throws UnknownPortException {
		super(owner, Language.string("Configura circuiti miniLAP"), true);
		conn = new DeviceConnection(port);
		// The relative path resolves against the process's working directory. When the file is
		// missing, the library simply starts empty.
		File predefinito = new File("./defaultCircuits.cir");
		if (predefinito.exists())
			caricaLibreria(this, libreria, predefinito);

		JPanel liste = new JPanel(new GridLayout(1, 2, 8, 0));
		JScrollPane sp = new JScrollPane(libreriaL);
		sp.setBorder(BorderFactory.createTitledBorder(Language.string("Libreria")));
		liste.add(sp);
		sp = new JScrollPane(new JList<Circuit>(minilap));
		sp.setBorder(BorderFactory.createTitledBorder("miniLAP"));
		liste.add(sp);

		JPanel bottoni = new JPanel();
		apriB = aggiungi(bottoni, "Apri libreria...");
		leggiB = aggiungi(bottoni, "Leggi dal miniLAP");
		scriviB = aggiungi(bottoni, "Scrivi sul miniLAP");
		salvaB = aggiungi(bottoni, "Salva...");
		aggiungi(bottoni, "Chiudi");
		getContentPane().add(liste, BorderLayout.CENTER);
		getContentPane().add(bottoni, BorderLayout.SOUTH);
		// At least 620 pixels wide, or wider when the button row needs it.
		setSize(Math.max(620, bottoni.getPreferredSize().width + 30), 320); // all five buttons on one row
	}

	/**
	 * Every button gets this dialog as its listener, so actionPerformed tells the buttons apart by
	 * their source.
	 */
	private JButton aggiungi(JPanel p, String testo) {
		JButton b = new JButton(Language.string(testo));
		b.addActionListener(this);
		p.add(b);
		return b;
	}

	public void actionPerformed(ActionEvent e) {
		// Compares by identity. The Chiudi button is not kept in a field, so it falls through to
		// the final else and closes the dialog.
		if (e.getSource() == apriB)
			apriLibreria(this, libreria);
		else if (e.getSource() == leggiB)
			leggi();
		else if (e.getSource() == scriviB)
			scrivi();
		else if (e.getSource() == salvaB)
			salva();
		else
			dispose();
	}

	/** Fills lista with the circuits of the .cir file f (also for ChromeCircuitDialog). */
	static void caricaLibreria(Component padre, DefaultListModel<Circuit> lista, File f) {
		// Cleared before reading, so a failed read leaves an empty list instead of a mix of old
		// and new circuits.
		lista.clear();
		try {
			for (Circuit c : SceltaCircuitoDialog.leggiCircuiti(Files.readAllLines(f.toPath())))
				lista.addElement(c);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(padre, Language.string("File dei circuiti corrotto o inesistente!"), Language.string("ATTENZIONE"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Lets the user choose a .cir library and loads it into lista. */
	static void apriLibreria(Component padre, DefaultListModel<Circuit> lista) {
		// Starts in the directory remembered under the IN key, which is separate from the OUT key
		// that salva uses.
		JFileChooser fc = new JFileChooser(DanasPreferences.getPrefDirectory(DanasPreferences.LIBRERIA_CIRCUITI_IN));
		fc.setFileFilter(new FileNameExtensionFilter(Language.string("Circuiti"), "cir"));
		if (fc.showOpenDialog(padre) == JFileChooser.APPROVE_OPTION) {
			// The directory is remembered only when the user confirms a file.
			DanasPreferences.setPrefDirectory(DanasPreferences.LIBRERIA_CIRCUITI_IN, fc.getCurrentDirectory().toString());
			caricaLibreria(padre, lista, fc.getSelectedFile());
		}
	}

	/** Closes the connection after a failed exchange and says so. */
	private void erroreConnessione(Exception ex) {
		// chiudi sends BYE only while the port is still open and swallows any further error.
		conn.chiudi();
		ex.printStackTrace();
		JOptionPane.showMessageDialog(this, Language.string("Il sistema remoto non risponde,controllare la connessione"),
				Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
	}

	/** Reads the miniLAP's circuits into the right-hand list (connection left open). */
	private List<Circuit> leggiDalMinilap() throws IOException {
		// The caller must already be connected. leggiBlocco returns the reply lines before END,
		// and leggiCircuiti turns them into circuits. If this throws, the right list is left
		// unchanged.
		List<Circuit> letti = SceltaCircuitoDialog.leggiCircuiti(conn.leggiBlocco(DeviceConnection.GET_CIRCUITS));
		minilap.clear();
		for (Circuit c : letti)
			minilap.addElement(c);
		return letti;
	}

	private void leggi() {
		try {
			conn.connect(DeviceConnection.TIPO_MINILAP);
			leggiDalMinilap();
			conn.disconnect();
		} catch (IOException ex) {
			erroreConnessione(ex);
		}
	}

	private void scrivi() {
		// Selected circuits in increasing index order; this order decides the index k each one
		// gets on the device.
		List<Circuit> scelti = libreriaL.getSelectedValuesList();
		if (scelti.isEmpty()) {
			JOptionPane.showMessageDialog(this, Language.string("Selezionare i circuiti da scrivere"));
			return;
		}
		try {
			conn.connect(DeviceConnection.TIPO_MINILAP);
			// Sent before any circuit line; comando throws on an $ERR reply, which jumps to
			// erroreConnessione.
			conn.comando(DeviceConnection.CLEAR_CIRCUITS);
			// k is the position in the selection and j the crossing index. For example, circuits
			// with 3 and 2 crossings send 5 lines, for (0,0), (0,1), (0,2), (1,0) and (1,1).
			for (int k = 0; k < scelti.size(); k++)
				for (int j = 0; j < scelti.get(k).numeroAttraversamenti(); j++)
					conn.comando(scelti.get(k).getMinilapString(k, j));
			// Read back before disconnecting; this also refreshes the right list with what the
			// device now holds.
			List<Circuit> letti = leggiDalMinilap();
			conn.disconnect();
			// The write counts as verified only if the counts match and each circuit equals its
			// read-back counterpart in the same order. The loop stops at the first mismatch.
			boolean uguali = letti.size() == scelti.size();
			for (int k = 0; uguali && k < letti.size(); k++)
				uguali = scelti.get(k).ugualeMini(letti.get(k), true);
			JOptionPane.showMessageDialog(this, Language.string(uguali ? "Circuiti scritti e verificati"
					: "ATTENZIONE: i circuiti letti dal miniLAP sono diversi da quelli scritti"));
		} catch (IOException ex) {
			erroreConnessione(ex);
		}
	}

	private void salva() {
		JFileChooser fc = new JFileChooser(DanasPreferences.getPrefDirectory(DanasPreferences.LIBRERIA_CIRCUITI_OUT));
		fc.setFileFilter(new FileNameExtensionFilter(Language.string("Circuiti"), "cir"));
		// With an empty right list the chooser is not even shown.
		if (minilap.isEmpty() || fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		DanasPreferences.setPrefDirectory(DanasPreferences.LIBRERIA_CIRCUITI_OUT, fc.getCurrentDirectory().toString());
		List<String> righe = new ArrayList<String>();
		// Builds the lines the same way scrivi does, with k being the position in the right list.
		for (int k = 0; k < minilap.size(); k++)
			for (int j = 0; j < minilap.get(k).numeroAttraversamenti(); j++)
				righe.add(minilap.get(k).getMinilapString(k, j));
		try {
			// Files.write creates the file or truncates an existing one. No .cir extension is
			// added when the user leaves it out.
			Files.write(fc.getSelectedFile().toPath(), righe);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, Language.string("Nome del file o percorso non valido"), Language.string("ATTENZIONE"),
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
