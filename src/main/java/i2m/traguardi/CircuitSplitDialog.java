/*
 * A modal editor for the circuits stored in ./defaultCircuits.cir. The left list holds every
 * circuit loaded at construction, and the right table shows, through AttraversamentiModel, the
 * finish line (row 0) and splits of the selected one. Selecting a circuit points the table model
 * at it. Renames, split removals and cell edits change the Circuit objects in memory only. Nothing
 * reaches the file until Save rewrites it whole from the list model. caricaCircuiti and
 * salvaCircuiti are static, so SalvaCircuitoDialog can load, append and rewrite with the same
 * code.
 */
package i2m.traguardi;

import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Elenco dei circuiti del file ./defaultCircuits.cir: per il circuito scelto mostra traguardo e
 * split, che si possono modificare o togliere; "Salva" riscrive il file.
 */
public class CircuitSplitDialog extends JDialog implements ActionListener, ListSelectionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * A relative path, so it resolves against the process working directory.
	 */
	static final String FILE_CIRCUITI = "./defaultCircuits.cir";

	private DefaultListModel<Circuit> circuitiLM = new DefaultListModel<Circuit>();
	private JList<Circuit> circuitiList = new JList<Circuit>(circuitiLM);
	private AttraversamentiModel model = new AttraversamentiModel();
	private JTable table = new JTable(model);
	private JButton rinominaB = new JButton(Language.string("Rinomina"));
	private JButton rimuoviCircuitoB = new JButton(Language.string("Rimuovi circuito"));
	private JButton rimuoviSplitB = new JButton(Language.string("Rimuovi split"));
	private JButton salvaB = new JButton(Language.string("Salva"));
	private JButton esciB = new JButton(Language.string("Esci"));

	public CircuitSplitDialog(MainFrame padre) {
		super(padre, Language.string("Lista traguardi"), true);
		// If the file exists but cannot be read, caricaCircuiti throws UncheckedIOException out of
		// this constructor and no dialog is built.
		for (Circuit c : caricaCircuiti())
			circuitiLM.addElement(c);

		circuitiList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		circuitiList.addListSelectionListener(this);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JPanel pannello = new JPanel(new BorderLayout(5, 5));
		pannello.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JScrollPane listaScroll = new JScrollPane(circuitiList);
		listaScroll.setPreferredSize(new Dimension(150, 250));
		JScrollPane tabellaScroll = new JScrollPane(table);
		tabellaScroll.setPreferredSize(new Dimension(600, 250));
		pannello.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listaScroll, tabellaScroll), BorderLayout.CENTER);
		JPanel bottoni = new JPanel();
		bottoni.add(rinominaB);
		bottoni.add(rimuoviCircuitoB);
		bottoni.add(rimuoviSplitB);
		bottoni.add(salvaB);
		bottoni.add(esciB);
		rinominaB.addActionListener(this);
		rimuoviCircuitoB.addActionListener(this);
		rimuoviSplitB.addActionListener(this);
		salvaB.addActionListener(this);
		esciB.addActionListener(this);
		pannello.add(bottoni, BorderLayout.SOUTH);
		setContentPane(pannello);

		// Selecting the first circuit fires valueChanged, which fills the table before pack sizes
		// the dialog.
		if (circuitiLM.size() > 0)
			circuitiList.setSelectedIndex(0);
		pack();
	}

	/** Legge i circuiti (righe t/T) con i loro split (righe s/S) dal file dei circuiti. */
	static Vector<Circuit> caricaCircuiti() {
		File f = new File(FILE_CIRCUITI);
		try {
			// A missing file yields an empty list; only a read error on an existing file throws.
			if (f.exists())
				return SceltaCircuitoDialog.leggiCircuiti(Files.readAllLines(f.toPath(), Charset.defaultCharset()));
		} catch (IOException ex) {
			// file presente ma illeggibile: un elenco vuoto farebbe riscrivere il file perdendo i circuiti
			throw new UncheckedIOException(ex);
		}
		return new Vector<Circuit>();
	}

	/** Riscrive il file dei circuiti: per ognuno la riga del traguardo e quelle degli split. */
	static boolean salvaCircuiti(Vector<Circuit> elenco) {
		try {
			// Opening the stream truncates the file at once. The writer uses the platform default
			// charset, the same one caricaCircuiti reads with.
			PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(FILE_CIRCUITI)));
			for (int i = 0; i < elenco.size(); i++) {
				Circuit c = elenco.get(i);
				// Each circuit writes one line per crossing, the finish first and then the splits.
				// getMinilapString receives both the circuit's position i in the list and the
				// crossing index k.
				for (int k = 0; k < c.numeroAttraversamenti(); k++)
					out.println(c.getMinilapString(i, k));
			}
			// PrintWriter hides write errors, so checkError is how a failed write shows up. It
			// also flushes, so it must be called before close.
			boolean scritto = !out.checkError();
			out.close();
			return scritto;
		} catch (IOException ex) {
			// Reached when the FileOutputStream cannot create or open the file.
			ex.printStackTrace();
			return false;
		}
	}

	private Circuit getCircuito() {
		return circuitiList.getSelectedValue();
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Also runs when the selection becomes empty; then getSelectedValue is null and
		// getRowCount returns 0, which empties the table.
		model.setCircuito(getCircuito());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object sorgente = e.getSource();
		// c is null when no circuit is selected; in that case Rename and both Remove buttons do
		// nothing.
		Circuit c = getCircuito();
		if (sorgente == rinominaB && c != null) {
			String nome = JOptionPane.showInputDialog(this, Language.string("Nome circuito"), c.toString().trim());
			if (nome != null && nome.trim().length() > 0) {
				// la virgola separa i campi del file
				c.setNome(nome.trim().replace(",", " "));
				// The list shows each circuit through toString, so it is repainted to show the new
				// name.
				circuitiList.repaint();
				model.fireTableDataChanged();
			}
		} else if (sorgente == rimuoviCircuitoB && c != null) {
			// Removed from the list model only; the file keeps the circuit until Save.
			circuitiLM.removeElement(c);
			// Clears the table explicitly so it no longer shows the removed circuit's rows.
			model.setCircuito(null);
		} else if (sorgente == rimuoviSplitB && c != null) {
			// la riga 0 e' il traguardo e non si toglie
			if (table.getSelectedRow() > 0) {
				// Table row r is crossing r of the circuit, so the selected row is passed straight
				// to rimuoviSplit.
				c.rimuoviSplit(table.getSelectedRow());
				c.riordinaNomiSplit();
				model.fireTableDataChanged();
			}
		} else if (sorgente == salvaB) {
			// A cell still being edited has not reached setValueAt. Stopping the editor commits
			// the value so that the save includes it.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			// Copies the circuits in their list order, which becomes the order in the file and the
			// i passed to getMinilapString.
			Vector<Circuit> elenco = new Vector<Circuit>();
			for (int i = 0; i < circuitiLM.size(); i++)
				elenco.add(circuitiLM.get(i));
			if (!salvaCircuiti(elenco))
				JOptionPane.showMessageDialog(this, Language.string("Impossibile salvare il file dei circuiti"),
						Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
			circuitiList.repaint();
		} else if (sorgente == esciB) {
			// Closing drops unsaved edits, because only Save writes the file.
			dispose();
		}
	}

	/** Traguardo (riga 0) e split del circuito scelto. */
	private static class AttraversamentiModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private final String[] colonne = { Language.string("Nome"), Language.string("Latitudine"), "N/S",
				Language.string("Longitudine"), "E/W", Language.string("Direzione"), Language.string("Usa direzione") };
		private Circuit circuito;

		void setCircuito(Circuit c) {
			circuito = c;
			fireTableDataChanged();
		}

		public int getRowCount() {
			return circuito == null ? 0 : circuito.numeroAttraversamenti();
		}

		public int getColumnCount() {
			return colonne.length;
		}

		public String getColumnName(int col) {
			return colonne[col];
		}

		public Class<?> getColumnClass(int col) {
			return col == 6 ? Boolean.class : String.class;
		}

		public boolean isCellEditable(int row, int col) {
			// Every column except the name (column 0) can be edited.
			return col > 0;
		}

		public Object getValueAt(int row, int col) {
			Attraversamento a = circuito.getAttraversamento(row);
			switch (col) {
			case 0: return a.getNome();
			// Locale.US forces a decimal point. Latitude is padded to 9 characters with 4
			// decimals, so 45.5 shows as 0045.5000. Longitude is padded to 10, so 9.25 shows as
			// 00009.2500.
			case 1: return String.format(java.util.Locale.US, "%09.4f", a.getLatitudine());
			case 2: return a.getEmisfero();
			case 3: return String.format(java.util.Locale.US, "%010.4f", a.getLongitudine());
			case 4: return a.getVerso();
			case 5: return Integer.toString(a.getDirezione());
			default: return a.isDirezioneValida();
			}
		}

		public void setValueAt(Object valore, int row, int col) {
			Attraversamento a = circuito.getAttraversamento(row);
			// Upper-casing lets n, s, e and w be typed in lower case. The Boolean column's value
			// also passes through here, but case 6 uses valore directly.
			String s = valore.toString().trim().toUpperCase();
			try {
				switch (col) {
				case 1: a.setLatitudine(Float.parseFloat(s)); break;
				// Any letter other than N or S is ignored and the old hemisphere stays.
				case 2: if (s.equals("N") || s.equals("S")) a.setEmisfero(s); break;
				case 3: a.setLongitudine(Float.parseFloat(s)); break;
				case 4: if (s.equals("E") || s.equals("W")) a.setVerso(s); break;
				// Wraps any integer into 0..359. For -90: -90 % 360 = -90, +360 = 270, % 360 =
				// 270. For 725: 5 + 360 = 365, % 360 = 5.
				case 5: a.setDirezione(((Integer.parseInt(s) % 360) + 360) % 360); break;
				case 6: a.setDirezioneValida((Boolean) valore); break;
				default: break;
				}
			} catch (NumberFormatException ex) {
				// valore non numerico: resta quello precedente
			}
			// Fired even when the input was rejected, so the row redraws showing the unchanged
			// value.
			fireTableRowsUpdated(row, row);
		}
	}
}
