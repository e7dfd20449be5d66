/*
 * Edits the DAE's parameters as text, one key=value per line. LeggiScriviDialog supplies the
 * buttons and the connect/disconnect around scambia, plus the error handling. Each exchange ends
 * by reading the configuration back into the text area.
 */
package i2m.onLine;

import i2m.Language;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * DAE configuration: reads the device's "key=value" parameters, one per line for editing, and
 * writes them back.
 */
public class DaeDialog extends LeggiScriviDialog {
	private static final long serialVersionUID = 1L;
	private final DeviceConnection conn;
	private final JTextArea parametri = new JTextArea(12, 30);

	public DaeDialog(Frame owner, String port) throws UnknownPortException {
		super(owner, Language.string("Configura DAE"), DeviceConnection.TIPO_DAE);
		conn = new DeviceConnection(port);
		getContentPane().add(new JLabel(Language.string(" Parametri del DAE (nome=valore):")), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(parametri), BorderLayout.CENTER);
		getContentPane().add(bottoni, BorderLayout.SOUTH);
		pack();
	}

	protected DeviceConnection connessione() {
		return conn;
	}

	protected void scambia(DeviceConnection conn, boolean scrivi) throws IOException {
		if (scrivi)
			conn.comando(DeviceConnection.SET_CONFIG + "," + String.join(",", parametri.getText().trim().split("\\s*\\n\\s*")));
		// Also runs after a write, so the area shows what the device reports back. The reply text
		// after the first comma is split into lines at its commas.
		parametri.setText(conn.valore(DeviceConnection.GET_CONFIG).replace(',', '\n'));
	}

	protected String errore(boolean scrivi) {
		// A failed write may also be a refusal, since comando throws on an $ERR reply.
		return scrivi ? "Parametri non accettati dal DAE o sistema remoto che non risponde" : super.errore(scrivi);
	}
}
