/*
 * Shows a modal list of circuits read from defaultCircuits.cir in the working directory. Apri
 * hands the selected circuit to the map, then recomputes lap values before closing. Lines starting
 * with T or t open a new Circuit, and S or s lines add splits to the most recent one;
 * caricaDaFile, leggiCircuiti and trovaCircuito each repeat this grouping. The static helpers let
 * other code parse circuits from lines already in memory, or find the circuit whose finish line
 * lies near given coordinates, without opening the dialog.
 */
package i2m.traguardi;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.Language;
import i2m.mappa.Mappa2D;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;

public class SceltaCircuitoDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	JButton openB;
	JButton esciB;
	DefaultListModel elencoCircuitiLM;
	JList list;
	Circuit circuitoSelezionato;
	Mappa2D mappa;

	public SceltaCircuitoDialog(Frame owner, Mappa2D map) {
		super(owner, Language.string("Scelta circuito"), true);
		mappa = map;
		
		elencoCircuitiLM = new DefaultListModel();
		elencoCircuitiLM.clear();
		
		JPanel pannelloPrincipale = new JPanel(new BorderLayout());
		setContentPane(pannelloPrincipale);

		openB = new JButton(Language.string("Apri"));
		openB.addActionListener(this);
		esciB = new JButton(Language.string("Esci"));
		esciB.addActionListener(this);
		JPanel pannelloBottoni = new JPanel();
		pannelloBottoni.add(openB);
		pannelloBottoni.add(esciB);
		pannelloBottoni.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		pannelloPrincipale.add(pannelloBottoni, BorderLayout.SOUTH);

		list = new JList(elencoCircuitiLM); //create the list
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setLayoutOrientation(JList.VERTICAL);
		JScrollPane listScroller = new JScrollPane(list);
		listScroller.setPreferredSize(new Dimension(150, 100));
		listScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		pannelloPrincipale.add(listScroller, BorderLayout.CENTER);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// carica circuiti da file
		try {
			// caricaDaFile handles a missing or unreadable file itself, which just leaves the list
			// empty. This catch receives runtime errors from parsing, such as a short line or a
			// split line before any finish line.
			File f = new File("./defaultCircuits.cir");
			System.out.println(f.toString());
			caricaDaFile(f);
		} catch (RuntimeException ex) {
			JOptionPane.showMessageDialog(this,
					Language.string("File dei circuiti corrotto o inesistente!"), //$NON-NLS-1$
					Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		}
		// With an empty list the Apri button is disabled, so it cannot be pressed with nothing to
		// import.
		if (elencoCircuitiLM.size() > 0)  list.setSelectedIndex(0);
		else  openB.setEnabled(false);
		
		pack();
		setResizable(false);
		// Applied after pack, so this fixed size replaces the packed size.
		setSize(new Dimension(230, 230));
	}

	public void caricaDaFile(File f) {
		BufferedReader in;
		String line;

		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
			// A split line before any finish line asks for element -1 and throws
			// ArrayIndexOutOfBoundsException, which reaches the constructor's catch. Lines with
			// any other start are ignored.
			while((line = in.readLine()) != null) {
				if ( line.startsWith("T,") || line.startsWith("t,") ) {
					Circuit c = new Circuit(line);
					elencoCircuitiLM.addElement(c);
				}
				if ( line.startsWith("S,") || line.startsWith("s,") )
					((Circuit)elencoCircuitiLM.elementAt(elencoCircuitiLM.size() - 1)).aggiungiSplit(line);
			}
			in.close();
		} catch (IOException ex) {
			// An IOException, including a missing file, is printed and swallowed, keeping whatever
			// circuits were read before it.
			ex.printStackTrace();
			return;
		}
		return;
	}

	/** I circuiti delle righe t/T (traguardo) con gli split delle righe s/S che le seguono. */
	public static Vector<Circuit> leggiCircuiti(List<String> righe) {
		Vector<Circuit> elenco = new Vector<Circuit>();
		for (String line : righe) {
			if (line.startsWith("T,") || line.startsWith("t,"))
				elenco.add(new Circuit(line));
			// Unlike the file readers, this skips split lines that come before any finish line
			// instead of throwing.
			if ((line.startsWith("S,") || line.startsWith("s,")) && elenco.size() > 0)
				elenco.lastElement().aggiungiSplit(line);
		}
		return elenco;
	}
	
	/**
	 * Cerca nel file circuiti il traguardo vicino alle coordinate indicate
	 * @param latitudine
	 * @param longitudine
	 * @return Il circuito rappresentato dal traguardo vicino alle coordinate o NULL se non esiste
	 */
	public static Circuit trovaCircuito(double latitudine, double longitudine) {
		File f;
		BufferedReader in;
		String line;
		Vector<Circuit> elencoCircuiti = new Vector<Circuit>();

		try {
			// apri il file con i circuiti
			f = new File("./defaultCircuits.cir");
			
			// leggi tutti i circuiti
			in = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
			while((line = in.readLine()) != null) {
				if ( line.startsWith("T,") || line.startsWith("t,") ) {
					Circuit c = new Circuit(line);
				    elencoCircuiti.addElement(c);
				}
				if ( line.startsWith("S,") || line.startsWith("s,") )
					elencoCircuiti.elementAt(elencoCircuiti.size() - 1).aggiungiSplit(line);
			}
			in.close();
		} catch (IOException ex) {
			System.out.println("Errore nel caricamento dei circuiti");
			ex.printStackTrace();
			// A file that cannot be read gives null, the same result as finding no match.
			return null;
		}
		// confronta le coordinate del traguardo con quelle passate
		for (int i = 0; i < elencoCircuiti.size(); i++) {
			double latitudineTraguardo = 0;
			double longitudineTraguardo = 0;
			// leggi le coordinate del traguardo
			latitudineTraguardo = elencoCircuiti.get(i).getAttraversamento(0).getLatitudineDecimale();
			longitudineTraguardo = elencoCircuiti.get(i).getAttraversamento(0).getLongitudineDecimale();

			// Both differences must be under 4000 units of getLatitudineDecimale, i.e. 0.4 in the
			// MM.MMMM part, so callers must pass values on that scale and with that sign
			// convention. The first match in file order is returned.
			if ( (Math.abs(latitudine - latitudineTraguardo) < 4000) && (Math.abs(longitudine - longitudineTraguardo) < 4000) ) {
				// trovato, restituisci circuito
				return elencoCircuiti.get(i);
			}
		}
		return null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JButton source = (JButton) e.getSource();
		if (source.equals(esciB)) {
			// chiudi finestra senza effettuare altre operazioni
			dispose();
		}
		if (source.equals(openB)) {
			// inserisci nella mappa il circuito selezionato e chiudi finestra
			circuitoSelezionato = (Circuit)list.getSelectedValue();
			mappa.importaTraguardi(circuitoSelezionato);
			// Runs after the import, so the recomputation happens with the circuit already in the
			// map.
			DanasDataStructure.getInstance().ricalcolaValoriGiri();
			dispose();
		}
	}

}
