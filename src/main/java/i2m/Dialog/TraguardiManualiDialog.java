/*
 * Builds a session's laps from a hand-made list of crossing times instead of a GPS finish line.
 * The combo box picks the session and loads its stored manual times. Times come from the shared
 * cursor or from typed text and are kept sorted in tempi, which the list mirrors. "Crea giri"
 * stores the list in the session, inserts the times into the data, recomputes lap distances,
 * refreshes the map's splits and closes.
 */
package i2m.Dialog;

import i2m.Language;
import i2m.MainFrame;
import i2m.SincronizzatoreMappaGraficoVideo;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.grafico.ContenitoreGrafico;
import i2m.grafico.Grafico2D;
import i2m.mappa.Mappa2D;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Crea i giri di una sessione da un elenco di tempi di passaggio (centesimi di secondo dall'inizio
 * della sessione) invece che da un traguardo GPS. I tempi si prendono dal cursore condiviso (grafico
 * in modo sessioni) o si scrivono come h:mm:ss.cc.
 */
public class TraguardiManualiDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private SincronizzatoreMappaGraficoVideo multiSincro = null;
	private Mappa2D mappa;
	private JComboBox<String> sessioniCB = new JComboBox<String>();
	/**
	 * Runs parallel to the combo items: combo index i gives the session ID at idSessioni index i.
	 */
	private Vector<Integer> idSessioni = new Vector<Integer>();
	/**
	 * Kept sorted by aggiornaLista, so list index i and tempi index i always name the same time.
	 */
	private Vector<Double> tempi = new Vector<Double>();
	private DefaultListModel<String> tempiLM = new DefaultListModel<String>();
	private JList<String> tempiList = new JList<String>(tempiLM);
	private JTextField tempoTF = new JTextField(10);
	private JButton cursoreB = new JButton(Language.string("Aggiungi tempo cursore"));
	private JButton aggiungiB = new JButton(Language.string("Aggiungi"));
	private JButton rimuoviB = new JButton(Language.string("Rimuovi"));
	private JButton creaB = new JButton(Language.string("Crea giri"));
	private JButton esciB = new JButton(Language.string("Esci"));

	public TraguardiManualiDialog(MainFrame padre, Mappa2D map) {
		// non modale: il cursore del grafico deve poter essere spostato a dialog aperto
		super(padre, Language.string("Crea giri manualmente"), false);
		mappa = map;
		DanasDataStructure dati = DanasDataStructure.getInstance();
		for (int i = 1; i <= dati.getNSessions(); i++) {
			DanasSession s = dati.getSession(i);
			idSessioni.add(s.getSessionID());
			sessioniCB.addItem(Language.string("Sessione") + " " + s.getSessionID());
		}
		sessioniCB.addActionListener(this);

		JPanel pannello = new JPanel(new BorderLayout(5, 5));
		pannello.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		pannello.add(sessioniCB, BorderLayout.NORTH);
		pannello.add(new JScrollPane(tempiList), BorderLayout.CENTER);
		JPanel comandi = new JPanel(new GridLayout(0, 1, 3, 3));
		comandi.add(cursoreB);
		comandi.add(tempoTF);
		comandi.add(aggiungiB);
		comandi.add(rimuoviB);
		pannello.add(comandi, BorderLayout.EAST);
		JPanel bottoni = new JPanel();
		bottoni.add(creaB);
		bottoni.add(esciB);
		pannello.add(bottoni, BorderLayout.SOUTH);
		setContentPane(pannello);
		cursoreB.addActionListener(this);
		aggiungiB.addActionListener(this);
		rimuoviB.addActionListener(this);
		creaB.addActionListener(this);
		esciB.addActionListener(this);

		caricaTempi();
		pack();
	}

	public void setMultisincro(SincronizzatoreMappaGraficoVideo sincro) {
		multiSincro = sincro;
		// Without a synchronizer the cursor button is disabled, and the handler ignores it anyway
		// while multiSincro is null.
		cursoreB.setEnabled(sincro != null);
	}

	private DanasSession getSessione() {
		int i = sessioniCB.getSelectedIndex();
		if (i < 0)
			return null;
		return DanasDataStructure.getInstance().getSession(idSessioni.get(i));
	}

	private void caricaTempi() {
		// Replaces the working list with the chosen session's stored times. Unsaved edits for the
		// previous session are lost.
		tempi.clear();
		DanasSession s = getSessione();
		if (s != null)
			tempi.addAll(s.getListaTempiManuali());
		aggiornaLista();
	}

	private void aggiornaLista() {
		// Sorting on each refresh means times can be added in any order. For example, 300 added
		// after 500 and 900 lands in position 0.
		Collections.sort(tempi);
		tempiLM.clear();
		for (Double t : tempi)
			tempiLM.addElement(Grafico2D.stampaSpazioTempo(t, Grafico2D.ASSE_TEMPO));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object sorgente = e.getSource();
		if (sorgente == sessioniCB) {
			caricaTempi();
		} else if (sorgente == cursoreB) {
			if (multiSincro != null) {
				tempi.add(multiSincro.getPosizioneCursore());
				aggiornaLista();
			}
		} else if (sorgente == aggiungiB) {
			try {
				// parseHumanTime restituisce millisecondi
				tempi.add(ContenitoreGrafico.parseHumanTime(tempoTF.getText()) / 10);
				tempoTF.setText("");
				aggiornaLista();
			} catch (RuntimeException ex) {
				JOptionPane.showMessageDialog(this, Language.string("Tempo non valido"), Language.string("ATTENZIONE"),
						JOptionPane.ERROR_MESSAGE);
			}
		} else if (sorgente == rimuoviB) {
			int[] selezionati = tempiList.getSelectedIndices();
			// Removing from the highest index down keeps lower indexes valid. With {1, 3}
			// selected, 3 goes first, then 1. An int argument picks Vector.remove(int index), not
			// removal by value.
			for (int i = selezionati.length - 1; i >= 0; i--)
				tempi.remove(selezionati[i]);
			aggiornaLista();
		} else if (sorgente == creaB) {
			DanasSession s = getSessione();
			if (s == null)
				return;
			DanasDataStructure dati = DanasDataStructure.getInstance();
			s.setListaTempiManuali(tempi);
			// The data structure gets its own copy of the times. The steps run in order: insert
			// the times, recompute lap distances, then let the map rebuild its splits from them.
			dati.inserisciTempi(s.getSessionID(), new Vector<Double>(tempi));
			dati.calcolaSpaziPercorsiLap();
			mappa.aggiornaSplit();
			dispose();
		} else if (sorgente == esciB) {
			dispose();
		}
	}
}
