package i2m.onLine;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.traguardi.Circuit;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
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
public class CircuitDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private final DeviceConnection conn;
	private final DefaultListModel<Circuit> libreria = new DefaultListModel<Circuit>();
	private final DefaultListModel<Circuit> minilap = new DefaultListModel<Circuit>();
	private final JList<Circuit> libreriaL = new JList<Circuit>(libreria);

	public CircuitDialog(Frame owner, String port) throws UnknownPortException {
		super(owner, Language.string("Configura circuiti miniLAP"), true);
		conn = new DeviceConnection(port);
		File predefinito = new File("./defaultCircuits.cir");
		if (predefinito.exists())
			caricaLibreria(predefinito);

		JPanel liste = new JPanel(new GridLayout(1, 2, 8, 0));
		JScrollPane sp = new JScrollPane(libreriaL);
		sp.setBorder(BorderFactory.createTitledBorder(Language.string("Libreria")));
		liste.add(sp);
		sp = new JScrollPane(new JList<Circuit>(minilap));
		sp.setBorder(BorderFactory.createTitledBorder("miniLAP"));
		liste.add(sp);

		JPanel bottoni = new JPanel();
		aggiungi(bottoni, "Apri libreria...", this::apriLibreria);
		aggiungi(bottoni, "Leggi dal miniLAP", this::leggi);
		aggiungi(bottoni, "Scrivi sul miniLAP", this::scrivi);
		aggiungi(bottoni, "Salva...", this::salva);
		aggiungi(bottoni, "Chiudi", this::dispose);
		getContentPane().add(liste, BorderLayout.CENTER);
		getContentPane().add(bottoni, BorderLayout.SOUTH);
		setSize(Math.max(620, bottoni.getPreferredSize().width + 30), 320); // all five buttons on one row
	}

	private void aggiungi(JPanel p, String testo, Runnable azione) {
		JButton b = new JButton(Language.string(testo));
		b.addActionListener(e -> azione.run());
		p.add(b);
	}

	/** Circuits from "t," (finish line) and following "s," (split) lines. */
	static List<Circuit> leggiCircuiti(List<String> righe) {
		List<Circuit> circuiti = new ArrayList<Circuit>();
		for (String l : righe) {
			if (l.startsWith("T,") || l.startsWith("t,"))
				circuiti.add(new Circuit(l));
			if ((l.startsWith("S,") || l.startsWith("s,")) && !circuiti.isEmpty())
				circuiti.get(circuiti.size() - 1).aggiungiSplit(l);
		}
		return circuiti;
	}

	private void caricaLibreria(File f) {
		try {
			libreria.clear();
			for (Circuit c : leggiCircuiti(Files.readAllLines(f.toPath())))
				libreria.addElement(c);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, Language.string("File dei circuiti corrotto o inesistente!"), Language.string("ATTENZIONE"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	private void apriLibreria() {
		JFileChooser fc = new JFileChooser(DanasPreferences.getPrefDirectory(DanasPreferences.LIBRERIA_CIRCUITI_IN));
		fc.setFileFilter(new FileNameExtensionFilter(Language.string("Circuiti"), "cir"));
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			DanasPreferences.setPrefDirectory(DanasPreferences.LIBRERIA_CIRCUITI_IN, fc.getCurrentDirectory().toString());
			caricaLibreria(fc.getSelectedFile());
		}
	}

	private void erroreConnessione(Exception ex) {
		ex.printStackTrace();
		JOptionPane.showMessageDialog(this, Language.string("Il sistema remoto non risponde,controllare la connessione"),
				Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
	}

	/** Reads the miniLAP's circuits into the right-hand list (connection left open). */
	private List<Circuit> leggiDalMinilap() throws IOException {
		List<Circuit> letti = leggiCircuiti(conn.leggiBlocco(DeviceConnection.GET_CIRCUITS));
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
			chiudi();
			erroreConnessione(ex);
		}
	}

	private void scrivi() {
		List<Circuit> scelti = libreriaL.getSelectedValuesList();
		if (scelti.isEmpty()) {
			JOptionPane.showMessageDialog(this, Language.string("Selezionare i circuiti da scrivere"));
			return;
		}
		try {
			conn.connect(DeviceConnection.TIPO_MINILAP);
			conn.comando(DeviceConnection.CLEAR_CIRCUITS);
			for (int k = 0; k < scelti.size(); k++)
				for (int j = 0; j < scelti.get(k).numeroAttraversamenti(); j++)
					conn.comando(scelti.get(k).getMinilapString(k, j));
			List<Circuit> letti = leggiDalMinilap();
			conn.disconnect();
			boolean uguali = letti.size() == scelti.size();
			for (int k = 0; uguali && k < letti.size(); k++)
				uguali = scelti.get(k).ugualeMini(letti.get(k), true);
			JOptionPane.showMessageDialog(this, Language.string(uguali ? "Circuiti scritti e verificati"
					: "ATTENZIONE: i circuiti letti dal miniLAP sono diversi da quelli scritti"));
		} catch (IOException ex) {
			chiudi();
			erroreConnessione(ex);
		}
	}

	private void chiudi() {
		if (conn.isConnected())
			try {
				conn.disconnect();
			} catch (IOException e) {
			}
	}

	private void salva() {
		JFileChooser fc = new JFileChooser(DanasPreferences.getPrefDirectory(DanasPreferences.LIBRERIA_CIRCUITI_OUT));
		fc.setFileFilter(new FileNameExtensionFilter(Language.string("Circuiti"), "cir"));
		if (minilap.isEmpty() || fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		DanasPreferences.setPrefDirectory(DanasPreferences.LIBRERIA_CIRCUITI_OUT, fc.getCurrentDirectory().toString());
		List<String> righe = new ArrayList<String>();
		for (int k = 0; k < minilap.size(); k++)
			for (int j = 0; j < minilap.get(k).numeroAttraversamenti(); j++)
				righe.add(minilap.get(k).getMinilapString(k, j));
		try {
			Files.write(fc.getSelectedFile().toPath(), righe);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, Language.string("Nome del file o percorso non valido"), Language.string("ATTENZIONE"),
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
