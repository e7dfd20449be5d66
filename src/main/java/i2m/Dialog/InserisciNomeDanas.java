package i2m.Dialog;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.onLine.DeviceConnection;

import java.awt.Frame;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Reads and writes the name of the logger on the chosen COM port (the name the device gives its
 * downloaded sessions: <name>_<sessions>_<date>.dat).
 */
public class InserisciNomeDanas extends JDialog {
	private static final long serialVersionUID = 1L;
	private final JTextField nomeTF = new JTextField(12);

	public InserisciNomeDanas(Frame owner) {
		super(owner, Language.string("Nome Danas"), true);
		JButton leggiB = new JButton(Language.string("Leggi"));
		leggiB.addActionListener(e -> esegui(false));
		JButton scriviB = new JButton(Language.string("Scrivi"));
		scriviB.addActionListener(e -> esegui(true));
		JButton chiudiB = new JButton(Language.string("Chiudi"));
		chiudiB.addActionListener(e -> dispose());
		JPanel p = new JPanel();
		p.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		p.add(new JLabel(Language.string("Nome:")));
		p.add(nomeTF);
		p.add(leggiB);
		p.add(scriviB);
		p.add(chiudiB);
		setContentPane(p);
		pack();
	}

	private void esegui(boolean scrivi) {
		DeviceConnection conn;
		try {
			conn = new DeviceConnection(DanasPreferences.getPrefCom());
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, Language.string("Porta seriale inesistente o non selezionata!"), Language.string("ATTENZIONE"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			conn.connect(DeviceConnection.TIPO_DANAS);
			if (scrivi)
				conn.comando(DeviceConnection.SET_NAME + "," + nomeTF.getText().trim());
			nomeTF.setText(conn.valore(DeviceConnection.GET_NAME));
			conn.disconnect();
		} catch (IOException ex) {
			ex.printStackTrace();
			if (conn.isConnected())
				try {
					conn.disconnect();
				} catch (IOException e) {
				}
			JOptionPane.showMessageDialog(this, Language.string("Il sistema remoto non risponde,controllare la connessione"),
					Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
