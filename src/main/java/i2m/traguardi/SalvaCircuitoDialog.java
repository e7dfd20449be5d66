/*
 * A modal dialog that names the circuit built on the map and appends it to the circuit file. With
 * a null circuit it shows only a notice and an Exit button. Otherwise, Save or Enter in the name
 * field reads the whole file with CircuitSplitDialog.caricaCircuiti, adds this circuit at the end
 * and rewrites everything with salvaCircuiti. The dialog closes only after a successful write, so
 * after an error the user can try again.
 */
package i2m.traguardi;

import i2m.Language;
import i2m.MainFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UncheckedIOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Chiede un nome per il traguardo e gli split della mappa e li aggiunge al file dei circuiti
 * (./defaultCircuits.cir). Senza traguardo (circuito null) c'e' solo l'avviso.
 */
public class SalvaCircuitoDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private Circuit circuito;
	private JTextField nomeTF = new JTextField(8);
	private JButton salvaB = new JButton(Language.string("Salva"));
	private JButton esciB = new JButton(Language.string("Esci"));

	public SalvaCircuitoDialog(MainFrame padre, Circuit circuito) {
		super(padre, Language.string("Salva traguardi"), true);
		this.circuito = circuito;
		JPanel pannello = new JPanel(new BorderLayout(5, 5));
		pannello.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JPanel bottoni = new JPanel();
		if (circuito == null) {
			pannello.add(new JLabel(Language.string("Nessun traguardo impostato")), BorderLayout.CENTER);
		} else {
			// nel file il nome occupa 8 caratteri
			pannello.add(new JLabel(Language.string("Nome circuito (max 8 caratteri):")), BorderLayout.NORTH);
			pannello.add(nomeTF, BorderLayout.CENTER);
			bottoni.add(salvaB);
			salvaB.addActionListener(this);
			// Enter in the field sends an event from nomeTF. actionPerformed treats any source
			// other than esciB as Save, so Enter saves too.
			nomeTF.addActionListener(this);
			getRootPane().setDefaultButton(salvaB);
		}
		bottoni.add(esciB);
		esciB.addActionListener(this);
		pannello.add(bottoni, BorderLayout.SOUTH);
		setContentPane(pannello);
		pack();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == esciB) {
			dispose();
			return;
		}
		// Commas become spaces, as in CircuitSplitDialog. A blank name returns without saving and
		// leaves the dialog open.
		String nome = nomeTF.getText().trim().replace(",", " ");
		if (nome.length() == 0)
			return;
		// The name is set on the caller's Circuit before any save, so it stays set even if the
		// save then fails.
		circuito.setNome(nome);
		// Stays null when the existing file cannot be read. The check below then reports an error
		// instead of overwriting the file with this circuit alone.
		Vector<Circuit> elenco = null;
		try {
			elenco = CircuitSplitDialog.caricaCircuiti();
			elenco.add(circuito);
		} catch (UncheckedIOException ex) {
			// il file esistente non si legge: non viene riscritto
			ex.printStackTrace();
		}
		if (elenco == null || !CircuitSplitDialog.salvaCircuiti(elenco)) {
			JOptionPane.showMessageDialog(this, Language.string("Impossibile salvare il file dei circuiti"),
					Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		dispose();
	}
}
