package i2m.onLine;

import i2m.Language;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Leggi, Scrivi and Chiudi buttons (in bottoni). Leggi and Scrivi connect to the device, call
 * scambia and disconnect; on failure the connection is closed and errore(scrivi) is shown.
 */
public abstract class LeggiScriviDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	protected final JPanel bottoni = new JPanel();
	private final JButton leggiB = new JButton(Language.string("Leggi"));
	private final JButton scriviB = new JButton(Language.string("Scrivi"));
	private final JButton chiudiB = new JButton(Language.string("Chiudi"));
	private final int tipo;

	protected LeggiScriviDialog(Frame owner, String titolo, int tipoDispositivo) {
		super(owner, titolo, true);
		tipo = tipoDispositivo;
		leggiB.addActionListener(this);
		scriviB.addActionListener(this);
		chiudiB.addActionListener(this);
		bottoni.add(leggiB);
		bottoni.add(scriviB);
		bottoni.add(chiudiB);
	}

	/** The link to the device; null when its port does not exist (already told). */
	protected abstract DeviceConnection connessione();

	/** Sends the values shown when scrivi, then reads them back. */
	protected abstract void scambia(DeviceConnection conn, boolean scrivi) throws IOException;

	/** The message shown when the exchange fails. */
	protected String errore(boolean scrivi) {
		return "Il sistema remoto non risponde,controllare la connessione";
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == chiudiB) {
			dispose();
			return;
		}
		// Any source other than Chiudi and Scrivi is Leggi.
		boolean scrivi = e.getSource() == scriviB;
		DeviceConnection conn = connessione();
		// null means the subclass has already told the user, so nothing more is shown.
		if (conn == null)
			return;
		try {
			// Each press opens and closes its own link, so nothing stays connected between
			// presses.
			conn.connect(tipo);
			scambia(conn, scrivi);
			conn.disconnect();
		} catch (IOException ex) {
			ex.printStackTrace();
			// The port is released before the message box, which blocks until it is closed.
			conn.chiudi();
			JOptionPane.showMessageDialog(this, Language.string(errore(scrivi)), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
