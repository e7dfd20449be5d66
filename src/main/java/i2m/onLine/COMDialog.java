/*
 * Modal dialog listing the port names passed in by the caller, with the stored preferred port
 * selected at the start. OK saves the selected name to DanasPreferences; any other button only
 * closes the dialog.
 */
package i2m.onLine;

import i2m.DanasPreferences;
import i2m.Language;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/** Lists the serial ports and stores the one chosen as the port of every online action. */
public class COMDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private final JList<String> lista;
	private final JButton okB = new JButton(Language.string("OK"));

	public COMDialog(Frame owner, String[] portNames) {
		super(owner, Language.string("Scelta porta COM"), true);
		lista = new JList<String>(portNames);
		lista.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Selects the stored port only if it equals one of the listed names; otherwise nothing is
		// selected, hence the fallback.
		lista.setSelectedValue(DanasPreferences.getPrefCom(), true);
		// With an empty portNames, index 0 does not exist and nothing gets selected, so OK would
		// store the null from getSelectedValue.
		if (lista.isSelectionEmpty())
			lista.setSelectedIndex(0);
		okB.addActionListener(this);
		// Cancel is not kept in a field, since any source other than okB closes the dialog without
		// saving.
		JButton annullaB = new JButton(Language.string("Annulla"));
		annullaB.addActionListener(this);
		JPanel bottoni = new JPanel();
		bottoni.add(okB);
		bottoni.add(annullaB);
		JPanel pannello = new JPanel(new BorderLayout(5, 5));
		pannello.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		pannello.add(new JLabel(Language.string("Porta seriale del dispositivo:")), BorderLayout.NORTH);
		pannello.add(new JScrollPane(lista), BorderLayout.CENTER);
		pannello.add(bottoni, BorderLayout.SOUTH);
		setContentPane(pannello);
		setSize(300, 250);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okB)
			DanasPreferences.setPrefCom(lista.getSelectedValue());
		dispose();
	}
}
