/*
 * Edits the GPS time offset in hundredths of a second. The field starts from the value in the
 * preferences. OK writes the number to the preferences and passes it to DanasDataStructure so it
 * applies to the loaded data. OK leaves the dialog open; only Esci closes it.
 */
package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.MainFrame;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Finestra modale per l'offset dei tempi GPS, in centesimi di secondo: OK lo salva nelle
 * preferenze ("offset GPS") e lo applica ai dati, Esci chiude.
 */
public class OffsetDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private JButton esciB;
	private JButton okB;
	private JFormattedTextField offset;

	public OffsetDialog(MainFrame padre) {
		super(padre, "Offset GPS", true);

		// US locale with grouping off makes an offset such as 1500 show and parse as "1500", never
		// "1,500" or "1.500".
		NumberFormat formato = NumberFormat.getIntegerInstance(Locale.US);
		formato.setGroupingUsed(false);
		offset = new JFormattedTextField(formato);
		offset.setHorizontalAlignment(JFormattedTextField.TRAILING);
		offset.setMaximumSize(new Dimension(80, 25));
		offset.setPreferredSize(new Dimension(80, 25));
		offset.setValue(DanasPreferences.getPrefOffsetGPS());

		esciB = new JButton(Language.string("Esci"));
		okB = new JButton("OK");
		esciB.addActionListener(this);
		okB.addActionListener(this);

		JPanel riga = new JPanel();
		riga.setLayout(new BoxLayout(riga, BoxLayout.X_AXIS));
		riga.add(offset);
		riga.add(Box.createRigidArea(new Dimension(10, 40)));
		riga.add(esciB);
		riga.add(Box.createRigidArea(new Dimension(5, 40)));
		riga.add(okB);

		JPanel pannello = new JPanel(new BorderLayout());
		pannello.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
		pannello.add(new JLabel(Language.string("Offset GPS in centesimi di secondo.")), BorderLayout.NORTH);
		pannello.add(riga, BorderLayout.CENTER);
		setContentPane(pannello);
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		// There is no else, so both checks run on every event, but a source can match only one of
		// the two buttons.
		if (e.getSource() == esciB)
			dispose();
		if (e.getSource() == okB) {
			// getValue gives the last value the formatter accepted, so text that is not a valid
			// integer does not reach the preferences.
			int valore = ((Number) offset.getValue()).intValue();
			DanasPreferences.setPrefOffsetGPS(valore);
			// The preference keeps the offset for later runs, and the data structure call applies
			// it to the current data.
			DanasDataStructure.setOffsetGps(valore);
		}
	}
}
