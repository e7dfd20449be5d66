package i2m.onLine;

import i2m.Language;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * DAE configuration: reads the device's "key=value" parameters, one per line for editing, and
 * writes them back.
 */
public class DaeDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private final DeviceConnection conn;
	private final JTextArea parametri = new JTextArea(12, 30);

	public DaeDialog(Frame owner, String port) throws UnknownPortException {
		super(owner, Language.string("Configura DAE"), true);
		conn = new DeviceConnection(port);
		JButton leggiB = new JButton(Language.string("Leggi"));
		leggiB.addActionListener(e -> esegui(false));
		JButton scriviB = new JButton(Language.string("Scrivi"));
		scriviB.addActionListener(e -> esegui(true));
		JButton chiudiB = new JButton(Language.string("Chiudi"));
		chiudiB.addActionListener(e -> dispose());
		JPanel bottoni = new JPanel();
		bottoni.add(leggiB);
		bottoni.add(scriviB);
		bottoni.add(chiudiB);
		getContentPane().add(new JLabel(Language.string(" Parametri del DAE (nome=valore):")), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(parametri), BorderLayout.CENTER);
		getContentPane().add(bottoni, BorderLayout.SOUTH);
		pack();
	}

	private void esegui(boolean scrivi) {
		try {
			conn.connect(DeviceConnection.TIPO_DAE);
			if (scrivi)
				conn.comando(DeviceConnection.SET_CONFIG + "," + String.join(",", parametri.getText().trim().split("\\s*\\n\\s*")));
			parametri.setText(conn.valore(DeviceConnection.GET_CONFIG).replace(',', '\n'));
			conn.disconnect();
		} catch (IOException ex) {
			ex.printStackTrace();
			if (conn.isConnected())
				try {
					conn.disconnect();
				} catch (IOException e) {
				}
			JOptionPane.showMessageDialog(this, Language.string(scrivi ? "Parametri non accettati dal DAE o sistema remoto che non risponde"
					: "Il sistema remoto non risponde,controllare la connessione"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
