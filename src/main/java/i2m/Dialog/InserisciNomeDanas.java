/*
 * Lets the user read and change the logger's name over the serial port saved in the preferences.
 * It puts a name field into the inherited button panel and supplies the two hooks of
 * LeggiScriviDialog: one opens the connection and one does the exchange with the device.
 */
package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.onLine.DeviceConnection;
import i2m.onLine.LeggiScriviDialog;
import i2m.onLine.UnknownPortException;

import java.awt.Frame;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Reads and writes the name of the logger on the chosen COM port (the name the device gives its
 * downloaded sessions: <name>_<sessions>_<date>.dat).
 */
public class InserisciNomeDanas extends LeggiScriviDialog {
	private static final long serialVersionUID = 1L;
	private final JTextField nomeTF = new JTextField(12);

	public InserisciNomeDanas(Frame owner) {
		super(owner, Language.string("Nome Danas"), DeviceConnection.TIPO_DANAS);
		bottoni.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		// Inserting at positions 0 and 1 puts the label and the field ahead of the buttons already
		// in the panel.
		bottoni.add(new JLabel(Language.string("Nome:")), 0);
		bottoni.add(nomeTF, 1);
		setContentPane(bottoni);
		pack();
	}

	protected DeviceConnection connessione() {
		try {
			return new DeviceConnection(DanasPreferences.getPrefCom());
		} catch (UnknownPortException ex) {
			// An unknown or unselected port gives an error message and a null connection instead
			// of an exception.
			JOptionPane.showMessageDialog(this, Language.string("Porta seriale inesistente o non selezionata!"), Language.string("ATTENZIONE"),
					JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}

	protected void scambia(DeviceConnection conn, boolean scrivi) throws IOException {
		if (scrivi)
			conn.comando(DeviceConnection.SET_NAME + "," + nomeTF.getText().trim());
		// The name is read back after any write, so the field shows what the device actually
		// holds, not what was typed.
		nomeTF.setText(conn.valore(DeviceConnection.GET_NAME));
	}
}
