/*
 * Runs a modal dialog that talks to a logging device on a named serial port and shows its live
 * readings in three tabs: speeds and rpm, eight scaled analog inputs, and every channel together.
 * Settings live in 37-slot arrays: data, which dataIniziali also names, is loaded from
 * ./defaultSettings.cfg, and datiInterni is read from the device or copied from the file values.
 * Scalar range and transmission fields, refreshed from the editors, drive the scaling. Connect
 * starts a worker thread that links, reads the device settings and fills each panel. Continuous
 * mode polls on its own thread and feeds every panel's scriviLinea, and Apply writes datiInterni
 * back as one $SETTINGS line.
 */
package i2m.onLine;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.Dialog.HwDasy6;
import i2m.Language;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileFilter;
import java.awt.event.KeyListener;
import java.util.Locale;
import java.util.StringTokenizer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import javax.swing.BorderFactory;
import java.awt.event.KeyEvent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import i2m.DataStructure.danasUtils.MeasuresUtil;

/**
 * Listens to its own window events so closing disconnects, and to the Connect and continuous-read
 * buttons of all three tabs, so those buttons drive one shared connection and one shared
 * continuous state whichever tab they sit on; each tab handles its other buttons itself.
 */
public class OnLineDialog extends JDialog implements WindowListener, ActionListener {

	private static final long serialVersionUID = 1L;

	// Finestra principale
	private Frame padre;

	/**
	 * Queried by the key handlers so that edits can enable Apply only while a device is connected.
	 */
    // Classe di connessione
	private DeviceConnection conn;

	/**
	 * The three tab panels; connect, disconnect and the continuous reader always update all three
	 * together, so their button states stay in step.
	 */
	private DigitalPanel digitalPanel;
	private AnalogPanel analogPanel;
	private AllPanel allPan;

	// Settaggi di default

	/**
	 * Default transmission values, all 1 until usaDatiDefault overwrites them from datiInterni.
	 */
    // default gear ratio and wheel circumference
	private int pignone1Default = 1;

	private int corona1Default = 1;

	private int wheelCirc1Default = 1;

	private int pignone2Default = 1;

	private int corona2Default = 1;

	private int wheelCirc2Default = 1;

	/**
	 * Gear fallbacks that checkGear restores when a gear field does not parse; overwritten from
	 * datiInterni by DigitalPanel.usaDatiDefault and setConnected(true), and from the fields after
	 * Apply.
	 */
	private float gear1Default = 1.1f;

	private float gear2Default = 2.4f;

	private float gear3Default = 3.4f;

	private float gear4Default = 4.4f;

	private float gear5Default = 5.5f;

	private float gear6Default = 6.6f;

	//dichiarazioni Valori Default
    /**
     * Each min and max default starts at 0 and 1023 until a connection loads the device values.
     */
    // min and max of the analog ports
	private float analog1MinDefault = 0f;

	private float analog1MaxDefault = 1023f;

	private float analog2MinDefault = 0f;

	private float analog2MaxDefault = 1023f;

	private float analog5MinDefault = 0f;

	private float analog5MaxDefault = 1023f;

	private float analog6MinDefault = 0f;

	private float analog6MaxDefault = 1023f;

	private float analog7MinDefault = 0f;

	private float analog7MaxDefault = 1023f;

	private float analog8MinDefault = 0f;

	private float analog8MaxDefault = 1023f;

	/**
	 * frontMin and frontMax hold the range of analog input 3, rearMin and rearMax that of input 4;
	 * every scriviLinea reads these on each live line to scale the raw reading, and Apply,
	 * usaDatiDefault and setConnected(true) refresh them from the text fields.
	 */
	private float frontMinDefault = 0f;

	private float frontMaxDefault = 1023f;

	private float rearMinDefault = 0f;

	private float rearMaxDefault = 1023f;

	/**
	 * Invert flags copied from the analog panel's checkboxes; the scaling code decides mirroring
	 * only from min being above max and does not read these flags.
	 */
	private boolean analog1InvertDefault = false;

	private boolean analog2InvertDefault = false;

	private boolean frontInvertDefault = false;

	private boolean rearInvertDefault = false;

	// Flags di controllo

	private boolean continusMode = false;

	/**
	 * continusMode is the loop flag scaricaContinuo checks before each read, and this is the
	 * thread running that loop; stopping clears the flag and joins the thread, so the caller waits
	 * for the current read and its 100 ms pause to finish.
	 */
	private Thread continuousModeThread;

	/**
	 * Index constants with their own numbering, which differs from the slot positions of data and
	 * datiInterni (analog 1 min is slot 7 there but 0 here). INVERT1 to INVERT6 and PIGNONE1 to
	 * CIRCONFERENZA2 both take the values 12 to 17, so one of these numbers alone does not say
	 * which meaning it has.
	 */
	public final int ANALOG1_MIN = 0;

	public final int ANALOG1_MAX = 1;

	public final int ANALOG2_MIN = 2;

	public final int ANALOG2_MAX = 3;

	public final int FRONT_MIN = 4;

	public final int FRONT_MAX = 5;

	public final int REAR_MIN = 6;

	public final int REAR_MAX = 7;

	public final int ANALOG5_MIN = 8;

	public final int ANALOG5_MAX = 9;

	public final int ANALOG6_MIN = 10;

	public final int ANALOG6_MAX = 11;

	public final int INVERT1 = 12;
	public final int INVERT2 = 13;

	public final int INVERT_FRONT = 14;

	public final int INVERT_REAR = 15;

	public final int INVERT5 = 16;
	public final int INVERT6 = 17;

	public final int PIGNONE1 = 12;

	public final int CORONA1 = 13;

	public final int CIRCONFERENZA1 = 14;

	public final int PIGNONE2 = 15;

	public final int CORONA2 = 16;

	public final int CIRCONFERENZA2 = 17;

	/**
	 * The analog 7 and 8 constants continue after the shared 12 to 17 block, taking 18 to 23.
	 */
	public final int ANALOG7_MIN = 18;

	public final int ANALOG7_MAX = 19;

	public final int ANALOG8_MIN = 20;

	public final int ANALOG8_MAX = 21;

	public final int INVERT7 = 22;
	public final int INVERT8 = 23;

	private boolean dowloadedData = false;
	private boolean saveOnFile = false;

	/**
	 * Passed to the CAN conversion helpers to select how raw speed and rpm values are interpreted.
	 */
    // tipo di moto usato per le conversioni can
	private int tipoMotoCan = 0;

	/**
	 * Device type code handed to conn.connect; connect() sets it back to 2 before every attempt.
	 */
	private int tipoDispositivo = 2;

    // tipo moto dalla linea di dati
	private int tipoMotoGlobale = 8;

	/**
	 * File-backed settings: built-in values overwritten by ./defaultSettings.cfg; salvaParametri
	 * fills it from the editors and aggiornaFileDati writes slots 0 to 35 back. Layout: 0-2
	 * circumference, pinion, crown of speed 1; 3-5 the same for speed 2; 6-23 name, min, max of
	 * analog 1 to 6; 24-29 gears 1 to 6; 30-35 analog 7 and 8; 36 the value of
	 * I,TIPO_SENSORE_ACQUA.
	 */
	Object[] data;
	/**
	 * Set by inizializzaDataDefault to the same array object as data, not a copy, so any write to
	 * data also shows here; the default buttons and failed device reads copy its 37 slots into
	 * datiInterni.
	 */
	Object[] dataIniziali;

	/**
	 * Working settings for the connected device, with the same slot layout as data; filled from
	 * the device reply by estraiSettaggiInterni, edited by the panels' Apply and check methods,
	 * and serialized for the device by createLineSettings.
	 */
	Object[] datiInterni;

	/**
	 * File keys for slots 0 to 35 in the same order as data, so nomi[i] + data[i] gives one
	 * settings line such as I,VELOC1_CIRC=2030; slot 36 has no key here, and its file line is
	 * carried over unchanged by aggiornaFileDati.
	 */
	String[] nomi = { "I,VELOC1_CIRC=", "I,VELOC1_PIGN=", "I,VELOC1_CORO=", "I,VELOC2_CIRC=", "I,VELOC2_PIGN=", "I,VELOC2_CORO=", "I,ANALOG1_NAM=", "I,ANALOG1_MIN=", "I,ANALOG1_MAX=", "I,ANALOG2_NAM=", "I,ANALOG2_MIN=", "I,ANALOG2_MAX=", "I,ANALOG3_NAM=", "I,ANALOG3_MIN=", "I,ANALOG3_MAX=", "I,ANALOG4_NAM=", "I,ANALOG4_MIN=", "I,ANALOG4_MAX=", "I,ANALOG5_NAM=", "I,ANALOG5_MIN=", "I,ANALOG5_MAX=", "I,ANALOG6_NAM=", "I,ANALOG6_MIN=", "I,ANALOG6_MAX=", "I,GEARS1=", "I,GEARS2=", "I,GEARS3=", "I,GEARS4=", "I,GEARS5=", "I,GEARS6=", "I,ANALOG7_NAM=", "I,ANALOG7_MIN=", "I,ANALOG7_MAX=", "I,ANALOG8_NAM=", "I,ANALOG8_MIN=", "I,ANALOG8_MAX=" };

	/**
	 * File chooser filter that accepts directories and any file whose lower-cased name ends with
	 * ext; only the file name is lowered, so ext must itself be lower case to match, e.g. ".cfg"
	 * accepts SETTINGS.CFG while ".CFG" accepts nothing.
	 */
	public class FileNameExtensionFilter extends FileFilter {
		private String descr;
		private String ext;

		public FileNameExtensionFilter(String descr, String ext) {
			this.descr = descr;
			this.ext = ext;
		}

		@Override
		public boolean accept(File f) {
			String name = f.getName().toLowerCase();
			// Rejects only plain files lacking the suffix, so directories always stay listed in
			// the chooser.
			if (!name.endsWith(ext) && !f.isDirectory())
				return false;
			return true;
		}

		@Override
		public String getDescription() {
			return descr;
		}
	}

	/**
	 * Builds a modal dialog. The three panels are created before conn exists, which works because
	 * their setConnected(false) calls never touch conn. An IOException from DeviceConnection
	 * propagates out of the constructor, so no dialog is returned.
	 */
	public OnLineDialog(Frame owner, String portName) throws IOException {
		super(owner, Language.string("Connessione On-line"), true);
		// The owner frame is kept so the connect thread can hand focus back to it after an
		// attempt.
		padre = owner;

		// Pannello contenente le schede
		JTabbedPane tabbedPane = new JTabbedPane();

		// Crea i vari pannelli
		digitalPanel = new DigitalPanel();
		analogPanel = new AnalogPanel();
		allPan = new AllPanel();

		// Aggiunge i pannelli per gli ingressi
		tabbedPane.addTab(Language.string("Ingressi Digitali"), digitalPanel);
		tabbedPane.addTab(Language.string("Ingressi Analogici"), analogPanel);
		tabbedPane.addTab(Language.string("Tutti gli ingressi"), allPan);

		// Aggiunge a questo dialogo il pannello delle schede
		getContentPane().add(tabbedPane);

		setSize(740, 400);
		setResizable(false);

		// Registers itself so windowClosing can drop the link when the window is closed.
		addWindowListener(this);

		// The cable notice is modal and blocks until dismissed, so the port is opened only after
		// the user confirms it.
		JOptionPane.showMessageDialog(this, Language.string("Verificare che il cavo sia collegato alla porta COM prescelta prima di proseguire"), Language.string("ATTENZIONE"), JOptionPane.INFORMATION_MESSAGE);
		conn = new DeviceConnection(portName);

		// Runs a second time here, after conn exists; the first run already happened inside
		// AllPanel's constructor, which needs datiInterni for its labels.
		inizializzaDataDefault();
	}

	/**
	 * Writes the current data array into ./defaultSettings.cfg only when that file already exists
	 * and is writable; otherwise it shows an error and changes nothing. An IOException during the
	 * rewrite is printed, not shown to the user.
	 */
	public void salvaSettaggi() {
		File f = new File("./defaultSettings.cfg");
		if (f.exists() && f.canWrite()) {
			try {
				aggiornaFileDati(f);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else
			JOptionPane.showMessageDialog(this, Language.string("Nome del file o percorso non valido"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Called from the connect thread to put the DasyX version into the window title.
	 */
	public void setTitolo(String titolo) {
		setTitle(titolo);
	}

	/**
	 * Questo metodo gestisce l'aggiornamento del file dei settaggi, immettendovi i
	 * valori in data[].
	 */
	public void aggiornaFileDati(File lettura) throws IOException {
		BufferedReader inputStream = null;
		PrintWriter outputStream = null;
		// Builds the new content in a temporary file first, so a failure while reading or writing
		// leaves the settings file untouched; only after both streams are closed in finally is the
		// settings file deleted and replaced by a byte copy of the temporary file.
		File temporaneo = new File(File.createTempFile("aggiornamentoSettings", ".tmp").getAbsolutePath());

		try {
			inputStream = new BufferedReader(new FileReader(lettura));
			outputStream = new PrintWriter(new FileWriter(temporaneo));
			// Writes the 36 keyed slots first, so the fresh I, values always precede the
			// carried-over lines; data[i].toString() gives "2030" for an Integer slot and "1023.0"
			// for a Float one, and estraiInfo parses both back.
			for (int i = 0; i < 36; i++)
				outputStream.println(nomi[i] + data[i].toString());
			String l = null;
			while ((l = inputStream.readLine()) != null) {
				System.out.println(l);
				// Keeps every line that is not an I, setting, plus any line starting
				// I,TIPO_SENSORE, and drops the old copies of the keys just written. Example: old
				// lines I,VELOC1_CIRC=2030, X,foo and I,TIPO_SENSORE_ACQUA=3 become the 36 new
				// lines followed by X,foo and I,TIPO_SENSORE_ACQUA=3, so slot 36 is never written
				// from data.
				if (!l.startsWith("I,") || l.startsWith("I,TIPO_SENSORE"))
					outputStream.println(l);
			}
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
		}
		lettura.delete();
		copy(temporaneo, lettura);
	}

	/**
	 * Copies src to dst in 1024-byte chunks, creating or truncating dst; read returns -1 at end of
	 * file, which ends the loop.
	 */
	void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	public boolean isSavedOnFile() {
		return saveOnFile;
	}

	public boolean isDataDownloaded() {
		return dowloadedData;
	}

	/**
	 * Questo metodo gestisce la connessione.
	 */
	private void connect() {
		// Ignores the request while already connected, so a repeated click cannot open a second
		// link.
		if (conn.isConnected())
			return;

		// Linking, reading settings and the wait window all run on a separate thread, so the
		// Connect click returns at once; the thread ends by marking all three panels connected or,
		// on failure, disconnected.
		new Thread() {
			public void run() {
				// Non-modal wait window with an indeterminate bar; both the failure path and the
				// finally block hide it again.
				JDialog f1 = new JDialog(OnLineDialog.this, Language.string("ATTENZIONE!"));
				URL ImgUrl = getClass().getResource("/pix/icon_warning.png");

				JPanel panel = new JPanel();
				panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

				panel.add(new JLabel("      "));
				panel.add(new JLabel(new ImageIcon(ImgUrl)));
				panel.add(new JLabel("      "));
				panel.add(new JLabel("<html>" + Language.string("Il sistema sta verificando le porte COM disponibili") + ".<br>" + Language.string("L'operazione potrebbe richiedere qualche minuto") + "<br></html>"));
				panel.add(new JLabel("      "));

				JPanel pannelloCentrale = new JPanel();
				pannelloCentrale.setLayout(new BoxLayout(pannelloCentrale, BoxLayout.Y_AXIS));

				f1.setContentPane(pannelloCentrale);

				pannelloCentrale.add(new JLabel("    "));
				pannelloCentrale.add(panel);
				pannelloCentrale.add(new JLabel("    "));

				// The bar is capped at 330 by 40 pixels so BoxLayout does not stretch it over the
				// whole width.
				JProgressBar progressBar = new JProgressBar(0, 100);
				progressBar.setIndeterminate(true);
				progressBar.setMaximumSize(new Dimension(330, 40));
				pannelloCentrale.add(progressBar);
				pannelloCentrale.add(new JLabel("    "));

				f1.pack();
				// A null location reference centres the window on screen, and it stays above other
				// windows while ports are checked.
				f1.setLocationRelativeTo(null);
				f1.setAlwaysOnTop(true);
				f1.setVisible(true);
				f1.setResizable(false);

				try {
					// Always device type 2. leggiSettaggi6 returns the device configuration
					// string, and HwDasy6 parses it into the shared static
					// DanasDataStructure.impostazioni6, replacing any earlier instance.
					tipoDispositivo = 2;

					conn.connect(tipoDispositivo);
					String imposLette = conn.leggiSettaggi6();
					DanasDataStructure.impostazioni6 = new HwDasy6();
					DanasDataStructure.impostazioni6.parseImposString6(imposLette);
					// Legge il tipo di moto
					tipoMotoCan = DanasDataStructure.impostazioni6.getSetting(17);
					// Setting 17, just stored in tipoMotoCan, selects the CAN conversion in every
					// later scriviLinea and the multi-channel scaling in AllPanel.
					System.out.println("Tipo di moto letto=" + tipoMotoCan);

					// Su DasyX mostra la versione nel titolo
					if (DanasDataStructure.impostazioni6.isDasyx()) {
						String versione = conn.leggiVersione();
						setTitolo(Language.string("Connessione On-line    DasyX:")+versione);
					}
				} catch (Exception e) {
					// Any exception above, a parse failure included, ends the attempt: the panels
					// are marked disconnected and the thread returns before defaults or internal
					// settings are loaded. The finally block still runs after this return, so
					// hiding the window and refocusing happen twice.
					f1.setVisible(false);
					JOptionPane.showMessageDialog(OnLineDialog.this, Language.string("Errore di connessione col sistema remoto: impossibile creare la connessione"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
					setEnabled(true);
					padre.requestFocus();
					requestFocus();

					digitalPanel.setConnected(false);
					analogPanel.setConnected(false);
					allPan.setConnected(false);
					return;
				} finally {
					f1.setVisible(false);
					setEnabled(true);
					padre.requestFocus();
					requestFocus();
				}

				// Inizializza i dati regolabili
				inizializzaDataDefault();

				// inizializzaDataDefault has just rebuilt data, dataIniziali and datiInterni from
				// built-in values and the file, so any slot the device reply does not set keeps a
				// file or built-in value rather than one from an earlier session.
				try {
					// Legge gli impostaggi interni
					String interni = conn.leggiInternalSettings();
					// A reply not starting with $SETTING counts as having no internal settings,
					// and all 37 slots, slot 36 included, are copied from the file values; e.g. a
					// reply "ERR" leads to that copy. A line made by createLineSettings, which
					// begins $SETTINGS, passes this test.
					if (!interni.startsWith("$SETTING"))
						for (int i = 0; i < 37; i++)
							datiInterni[i] = dataIniziali[i];
					else
						estraiSettaggiInterni(interni);
				} catch (IOException ex) {
					// A read failure is only logged, falls back to the same copy of the file
					// values, and the panels are still marked connected afterwards.
					System.out.println("Dati interni Dasy X non letti:" + ex.getMessage());
					for (int i = 0; i < 37; i++)
						datiInterni[i] = dataIniziali[i];
				}

				// setConnected(true) makes each panel load its fields and scaling values from
				// datiInterni, so it has to come after datiInterni is filled above.
				digitalPanel.setConnected(true);
				analogPanel.setConnected(true);
				allPan.setConnected(true);
				// Focus returns to this dialog once the panels are filled.
				OnLineDialog.this.requestFocus();
			}
		}.start();
	}

	/**
	 * Questo metodo gestisce la disconnessione.
	 */
	private void disconnect() {
		// Does nothing when no link is open.
		if (!conn.isConnected())
			return;

		// Continuous reading is stopped before the link is closed, so the reader thread has
		// finished its last read before conn.disconnect runs.
		if (continusMode) {
			continusMode = false;

			try {
				// When scaricaContinuo itself calls disconnect after a read error, the current
				// thread is the reader, and joining it would wait on itself forever; this check
				// skips the join in that case.
				if (Thread.currentThread() != continuousModeThread)
					continuousModeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			digitalPanel.continuosMode(false);
			analogPanel.continuosMode(false);
			allPan.continuosMode(false);
		}

		// The panels are marked disconnected even when closing fails, so the tabs always end in
		// the disconnected state.
		try {
			conn.disconnect();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, Language.string("Errore di disconnessione col sistema remoto: impossibile chiudere la connessione"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
			requestFocus();
		}

		digitalPanel.setConnected(false);
		analogPanel.setConnected(false);
		allPan.setConnected(false);
	}

	/**
	 * Questo metodo gestisce il download continuo dei dati dal sistema remoto
	 */
	public void scaricaContinuo() {
		String continuosString = null;

		// Polls while continusMode is true, checking the flag once per cycle, so after it is
		// cleared one read and one pause may still complete. Each line goes to all three panels,
		// and each panel ignores lines not starting with $VALUE.
		while (continusMode) {
			try {
				continuosString = conn.readOnLineData();
			} catch (IOException ex) {
				// Shown on the event thread, which may be waiting for this thread in disconnect().
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(OnLineDialog.this, Language.string("Il sistema remoto non risponde,controllare la connessione"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
					}
				});
				// disconnect() clears continusMode and, since this is the reader thread, skips the
				// join; the return then ends the thread.
				disconnect();
				return;
			}

			analogPanel.scriviLinea(continuosString);
			digitalPanel.scriviLinea(continuosString);
			allPan.scriviLinea(continuosString);
			try {
				// The 100 ms pause after each line caps the rate at ten lines per second, fewer
				// when reads are slow.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Questo metodo gestisce le azioni dei bottoni delle varie finestre.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {

		// The Connect buttons of all three tabs share this handler, so a click toggles the single
		// connection whichever tab it came from; in the unbraced nested if-else each else binds as
		// it is indented.
		if (evt.getSource() == digitalPanel.connectButton || evt.getSource() == analogPanel.connectButton || evt.getSource() == allPan.connectButton)			
			if (conn.isConnected())
				disconnect();
			else
				connect();
		else if (evt.getSource() == digitalPanel.continuousReadButton || evt.getSource() == analogPanel.continuousReadButton || evt.getSource() == allPan.continuousReadButton)
			if (!continusMode) {
				// The flag is set before the thread starts, so scaricaContinuo's loop sees true on
				// its first check.
				continusMode = true;
				digitalPanel.continuosMode(true);
				analogPanel.continuosMode(true);
				allPan.continuosMode(true);

				// A new Thread is created for every start, since a Thread object cannot be started
				// twice.
				continuousModeThread = new Thread() {
					public void run() {
						scaricaContinuo();
					}
				};
				// Daemon, so the reader thread alone does not keep the JVM running.
				continuousModeThread.setDaemon(true);
				continuousModeThread.start();
			} else {
				// Stopping joins on the event thread, blocking the dialog until the reader
				// finishes its current read and pause.
				continusMode = false;

				try {
					if (Thread.currentThread() != continuousModeThread)
						continuousModeThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Button states are restored only after join returns, once the reader has ended.
				digitalPanel.continuosMode(false);
				analogPanel.continuosMode(false);
				allPan.continuosMode(false);
			}
	}

	@Override
	public void windowActivated(WindowEvent arg0) {
	}

	@Override
	public void windowClosed(WindowEvent arg0) {
	}

	@Override
	public void windowClosing(WindowEvent arg0) {
		// Closing the window drops the link, which also stops any continuous reading first.
		if (conn.isConnected())
			disconnect();
	}

	@Override
	public void windowDeactivated(WindowEvent arg0) {
	}

	@Override
	public void windowDeiconified(WindowEvent arg0) {
	}

	@Override
	public void windowIconified(WindowEvent arg0) {
	}

	@Override
	public void windowOpened(WindowEvent arg0) {

	}

	/**
	 * Inizializza tutti i settaggi
	 */
	public void inizializzaDataDefault() {
		// Rebuilds the working arrays from built-in values on every call, discarding earlier edits
		// in them. Numbers here are Integer objects, while file values parsed later become Float
		// for min, max and gears; later code reads these slots through Number or String.valueOf so
		// either type works.
		datiInterni = new Object[] {  2030, // circonferenza 1
				15, // pignone 1
				45, // corona 1
				2000, // circonferenza 2
				1, // pignone 2
				1, // corona 2

				"ANALOG1", 0, 1023, "ANALOG2", 0, 1023,
				"ANALOG3", 0, 1023,
				"ANALOG4", 0, 1023,

				"ANALOG5", 0, 1023, "ANALOG6", 0, 1023,

				1, 2, 3, 4, 5, 6, // Marce 

				"ANALOG7", 0, 1023, "ANALOG8", 0, 1023,

				8 };  // tipo di moto   
		
		// data gets the same built-in values as a separate array, and then apriSettaggi overwrites
		// whichever slots the file provides; datiInterni is not touched by the file.
		data = new Object[] { 2030, // circonferenza 1
				15, // pignone 1
				45, // corona 1
				2000, // circonferenza 2
				1, // pignone 2
				1, // corona 2

				"ANALOG1", 0, 1023, "ANALOG2", 0, 1023,
				"ANALOG3", 0, 1023,
				"ANALOG4", 0, 1023,

				"ANALOG5", 0, 1023, "ANALOG6", 0, 1023,

				1, 2, 3, 4, 5, 6, // Marce 

				"ANALOG7", 0, 1023, "ANALOG8", 0, 1023,

				8 };   // tipo di moto 

		// A missing file is caught inside apriSettaggi and printed, so data then keeps the
		// built-in values.
		File f = new File("./defaultSettings.cfg");
		apriSettaggi(f);
		// From here dataIniziali names the very same array as data. Slot 36 must hold an Integer
		// for the cast below: either the built-in 8 or a parsed I,TIPO_SENSORE_ACQUA value.
		dataIniziali = data;
		tipoMotoGlobale = (Integer) dataIniziali[36];
	}

	/**
	 * Reads the file line by line and hands only lines beginning with I, to estraiInfo, skipping
	 * every other line. An IOException, a missing file included, is printed and ends the read,
	 * keeping the slots already set.
	 */
	public void apriSettaggi(File f) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
			String line;
			while ((line = in.readLine()) != null)
				if (line.startsWith("I,"))
					estraiInfo(line);

			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Matches the line against each key and stores the text after the key: 14 characters for the
	 * VELOC and ANALOG keys, 9 for I,GEARSn=, 21 for I,TIPO_SENSORE_ACQUA=. Circumference, pinion,
	 * crown and slot 36 are parsed as int, min, max and gears as float, and names are kept as
	 * text, so a name may be empty. No key is a prefix of another, so at most one branch matches a
	 * line.
	 */
	public void estraiInfo(String linea) {
		// A value that does not parse, e.g. I,ANALOG1_MIN=abc, throws NumberFormatException, which
		// the catch below prints while that slot keeps its value; apriSettaggi then goes on with
		// the next file line.
		try {
		// velocita 1 e 2: circonferenza, pignone, corona
		if (linea.startsWith("I,VELOC1_CIRC=")&&linea.substring(14)!=null)
			data[0]=Integer.parseInt(linea.substring(14));
		if (linea.startsWith("I,VELOC1_PIGN=")&&linea.substring(14)!=null)
			data[1]=Integer.parseInt(linea.substring(14));
		if (linea.startsWith("I,VELOC1_CORO=")&&linea.substring(14)!=null)
			data[2]=Integer.parseInt(linea.substring(14));
		if (linea.startsWith("I,VELOC2_CIRC=")&&linea.substring(14)!=null)
			data[3]=Integer.parseInt(linea.substring(14));
		if (linea.startsWith("I,VELOC2_PIGN=")&&linea.substring(14)!=null)
			data[4]=Integer.parseInt(linea.substring(14));
		if (linea.startsWith("I,VELOC2_CORO=")&&linea.substring(14)!=null)
			data[5]=Integer.parseInt(linea.substring(14));
		
		// analog 1
		if (linea.startsWith("I,ANALOG1_NAM=")&&linea.substring(14)!=null)
			data[6]=linea.substring(14);
		// Example: I,ANALOG1_MIN=12.5 stores Float 12.5 in slot 7, and Float.valueOf also accepts
		// forms such as 1e3.
		if (linea.startsWith("I,ANALOG1_MIN=")&&linea.substring(14)!=null)
			data[7]=Float.valueOf(linea.substring(14)).floatValue();
		if (linea.startsWith("I,ANALOG1_MAX=")&&linea.substring(14)!=null)
			data[8]=Float.valueOf(linea.substring(14)).floatValue();
		// analog 2
		if (linea.startsWith("I,ANALOG2_NAM=")&&linea.substring(14)!=null)
			data[9]=linea.substring(14);
		if (linea.startsWith("I,ANALOG2_MIN=")&&linea.substring(14)!=null)
			data[10]=Float.valueOf(linea.substring(14)).floatValue();
		if (linea.startsWith("I,ANALOG2_MAX=")&&linea.substring(14)!=null)
			data[11]=Float.valueOf(linea.substring(14)).floatValue();
		// analog 3 - front brake
		if (linea.startsWith("I,ANALOG3_NAM=")&&linea.substring(14)!=null)
			data[12]=linea.substring(14);
		if (linea.startsWith("I,ANALOG3_MIN=")&&linea.substring(14)!=null)
			data[13]=Float.valueOf(linea.substring(14)).floatValue();
		if (linea.startsWith("I,ANALOG3_MAX=")&&linea.substring(14)!=null)
			data[14]=Float.valueOf(linea.substring(14)).floatValue();
		// analog 4 - rear brake
		if (linea.startsWith("I,ANALOG4_NAM=")&&linea.substring(14)!=null)
			data[15]=linea.substring(14);
		if (linea.startsWith("I,ANALOG4_MIN=")&&linea.substring(14)!=null)
			data[16]=Float.valueOf(linea.substring(14)).floatValue();
		if (linea.startsWith("I,ANALOG4_MAX=")&&linea.substring(14)!=null)
			data[17]=Float.valueOf(linea.substring(14)).floatValue();
		// analog 5
		if (linea.startsWith("I,ANALOG5_NAM=")&&linea.substring(14)!=null)
			data[18]=linea.substring(14);
		if (linea.startsWith("I,ANALOG5_MIN=")&&linea.substring(14)!=null)
			data[19]=Float.valueOf(linea.substring(14)).floatValue();
		if (linea.startsWith("I,ANALOG5_MAX=")&&linea.substring(14)!=null)
			data[20]=Float.valueOf(linea.substring(14)).floatValue();
		// analog 6
		if (linea.startsWith("I,ANALOG6_NAM=")&&linea.substring(14)!=null)
			data[21]=linea.substring(14);
		if (linea.startsWith("I,ANALOG6_MIN=")&&linea.substring(14)!=null)
			data[22]=Float.valueOf(linea.substring(14)).floatValue();
		if (linea.startsWith("I,ANALOG6_MAX=")&&linea.substring(14)!=null)
			data[23]=Float.valueOf(linea.substring(14)).floatValue();
		
		// gears
		if (linea.startsWith("I,GEARS1=")&&linea.substring(9)!=null)
			data[24]=Float.valueOf(linea.substring(9)).floatValue();
		// I,GEARS1= is 9 characters long, so I,GEARS1=2.75 stores 2.75 in slot 24; gears 1 to 6
		// fill slots 24 to 29.
		if (linea.startsWith("I,GEARS2=")&&linea.substring(9)!=null)
			data[25]=Float.valueOf(linea.substring(9)).floatValue();
		if (linea.startsWith("I,GEARS3=")&&linea.substring(9)!=null)
			data[26]=Float.valueOf(linea.substring(9)).floatValue();
		if (linea.startsWith("I,GEARS4=")&&linea.substring(9)!=null)
			data[27]=Float.valueOf(linea.substring(9)).floatValue();
		if (linea.startsWith("I,GEARS5=")&&linea.substring(9)!=null)
			data[28]=Float.valueOf(linea.substring(9)).floatValue();
		if (linea.startsWith("I,GEARS6=")&&linea.substring(9)!=null)
			data[29]=Float.valueOf(linea.substring(9)).floatValue();
		
		// analog 7
		if (linea.startsWith("I,ANALOG7_NAM=")&&linea.substring(14)!=null)
			data[30]=linea.substring(14);
		// Analog 7 and 8 use slots 30 to 35, after the gears, not next to analog 6.
		if (linea.startsWith("I,ANALOG7_MIN=")&&linea.substring(14)!=null)
			data[31]=Float.valueOf(linea.substring(14)).floatValue();
		if (linea.startsWith("I,ANALOG7_MAX=")&&linea.substring(14)!=null)
			data[32]=Float.valueOf(linea.substring(14)).floatValue();
		// analog 8
		if (linea.startsWith("I,ANALOG8_NAM=")&&linea.substring(14)!=null)
			data[33]=linea.substring(14);
		if (linea.startsWith("I,ANALOG8_MIN=")&&linea.substring(14)!=null)
			data[34]=Float.valueOf(linea.substring(14)).floatValue();
		if (linea.startsWith("I,ANALOG8_MAX=")&&linea.substring(14)!=null)
			data[35]=Float.valueOf(linea.substring(14)).floatValue();
		
		// tipo sensore acqua
		if (linea.startsWith("I,TIPO_SENSORE_ACQUA=")&&linea.substring(21)!=null)
			data[36]=Integer.parseInt(linea.substring(21));
		} catch (NumberFormatException e) {
			// Only NumberFormatException is caught, and it can come only from the one key that
			// matched.
			e.printStackTrace();
		}
	}
	/**
	 * Builds the device settings line from datiInterni as the counterpart of
	 * estraiSettaggiInterni; every field ends with a comma, the last included. Names must be
	 * non-empty and free of commas, because the reading side's StringTokenizer merges empty fields
	 * and would split a comma, shifting every later field.
	 */
	public String createLineSettings() {
		// With built-in values the line starts $SETTINGS,ANALOG1,00.000,1023.000,ANALOG2, and ends
		// 2030,15,45,2000,1,1,1.000,2.000,3.000,4.000,5.000,6.000,8, with the trailing comma.
		String line = "$SETTINGS,";
		for(int i=0;i<6;i++){
			// The layout matches estraiSettaggiInterni: eight name,min,max triples (analog 1-6,
			// then 7-8), then two circ,pinion,crown triples, six gears and the water sensor type,
			// each followed by a comma. Min, max and gears may hold Integer defaults or parsed
			// Float values, so they are read as Number.
			String nome = String.valueOf(datiInterni[6+i*3]);
			float min = ((Number)datiInterni[7+i*3]).floatValue();
			float max = ((Number)datiInterni[8+i*3]).floatValue();
			// %06.03f pads to at least six characters with leading zeros and three decimals, e.g.
			// 2.5 becomes "02.500". Locale.US keeps the decimal point, so each number stays one
			// token when read back.
			line+=nome+String.format(Locale.US, ",%06.03f,%06.03f,",min,max);
		}
		// Analog 7 and 8 follow analog 6 on the line, though they sit in slots 30 to 35 after the
		// gears.
		for(int i=0;i<2;i++){
			String nome = String.valueOf(datiInterni[30+i*3]);
			float min = ((Number)datiInterni[31+i*3]).floatValue();
			float max = ((Number)datiInterni[32+i*3]).floatValue();
			line+=nome+String.format(Locale.US, ",%06.03f,%06.03f,",min,max);
		}
		// Circumference, pinion and crown are written as plain integers, so these slots must hold
		// Integer objects; a Float in one of them would throw ClassCastException.
		for(int i=0;i<2;i++){
			int circ = (Integer)datiInterni[i*3];
			int pignone = (Integer)datiInterni[1+i*3];
			int corona = (Integer)datiInterni[2+i*3];
			line+=circ+","+pignone+","+corona+",";
		}
		// Gears use %04.03f: three decimals and a minimum width of four, so 2.5 becomes "2.500"; a
		// non-negative value always has at least five characters, so the width never adds padding.
		for(int i=0;i<6;i++){
			float gear = ((Number)datiInterni[24+i]).floatValue();
			line+=String.format(Locale.US, "%04.03f,",gear);
		}
		// Slot 36 goes last, followed by the closing comma; it must be an Integer for the cast.
		line+=(Integer)datiInterni[36]+",";
		return line;
	}
	/**
	 * Parses a $SETTINGS reply into datiInterni in the order createLineSettings writes it: six
	 * analog name, min, max triples, analog 7 and 8, two circumference, pinion, crown triples, six
	 * gears and slot 36. A missing token or bad number stops parsing: slots filled so far keep
	 * their new values, the rest keep their old ones, and a modal error appears.
	 */
	public void estraiSettaggiInterni(String line) {
		System.out.println("line="+line);
		// StringTokenizer skips empty fields, so ",," counts as one separator and every field
		// after it moves up by one position.
		StringTokenizer st = new StringTokenizer(line, ",");
		try{
			// salta l'intestazione $SETTINGS
			String t = st.nextToken();
			// The triple for analog i+1 lands in slots 6+3i, 7+3i and 8+3i; e.g. i = 2, analog 3,
			// fills slots 12, 13 and 14.
			for(int i=0;i<6;i++){
				t = st.nextToken();
				datiInterni[6+i*3] = t;
				t = st.nextToken();
				datiInterni[7+i*3] = Float.valueOf(t).floatValue();
				t = st.nextToken();
				datiInterni[8+i*3] = Float.valueOf(t).floatValue();
			}
			t = st.nextToken();
			datiInterni[30] = t;
			t = st.nextToken();
			datiInterni[31] = Float.valueOf(t).floatValue();
			t = st.nextToken();
			datiInterni[32] = Float.valueOf(t).floatValue();
			t = st.nextToken();
			datiInterni[33] = t;
			t = st.nextToken();
			datiInterni[34] = Float.valueOf(t).floatValue();
			t = st.nextToken();
			datiInterni[35] = Float.valueOf(t).floatValue();
			//inizio velocita
			t = st.nextToken();
			// Circumference, pinion and crown are parsed as float and truncated to int, so
			// "2030.0" gives 2030 and "15.9" gives 15; the slots stay Integer, as
			// createLineSettings requires.
			datiInterni[0] = (int)Float.valueOf(t).floatValue();
			t = st.nextToken();
			datiInterni[1] = (int)Float.valueOf(t).floatValue();
			t = st.nextToken();
			datiInterni[2] = (int)Float.valueOf(t).floatValue();
			t = st.nextToken();
			datiInterni[3] = (int)Float.valueOf(t).floatValue();
			t = st.nextToken();
			datiInterni[4] = (int)Float.valueOf(t).floatValue();
			t = st.nextToken();
			datiInterni[5] = (int)Float.valueOf(t).floatValue();
			// i runs from 1 to 6, so slot 23 + i covers gears 1 to 6 in slots 24 to 29.
			for(int i=1;i<7;i++){
				t = st.nextToken();
				datiInterni[23+i] = Float.valueOf(t).floatValue();
			}
			//tipo di sonda di acqua
			t = st.nextToken();
			// Integer.parseInt rejects a decimal such as "8.0", which would end parsing here after
			// every other slot is already stored.
			datiInterni[36] = Integer.parseInt(t);
		}catch(Exception ex){
			ex.printStackTrace();
			System.out.println("Errore Parsing file interno");			
			// Shown with no parent component, so the message is centred on the screen rather than
			// over this dialog.
			JOptionPane.showMessageDialog(null,
					"Error parsing internal file!", "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Tab for the eight analog inputs, with editable name, min and max per input and read-only raw
	 * and scaled readings. Edits reach datiInterni through controllaAnalogici, and Apply also
	 * turns the fields into the outer ranges used by scaling and writes everything to the device.
	 * Its Connect and continuous buttons report to the outer dialog.
	 */
	private class AnalogPanel extends JPanel implements ActionListener,
			KeyListener {

		private JButton readButton;
		private JButton continuousReadButton;
		private JButton connectButton;
		private JButton applyButton;// serve per applicare le modifiche fatte ai
									// settaggi del device
		private JButton defaultButton;// serve per impostare i settaggi di
										// defalt
		private JButton sensoriButton;
		private JTextField analog1MinTField;// permette di inserire il
										// parametro di setup per la
										// gestione software del'analogico
										// 1
		private JTextField analog1MaxTField;// permette di inserire il
										// parametro di setup per la
										// gestione software del'analogico
										// 1
		private JTextField analog5MinTField;// permette di inserire il
										// parametro di setup
		private JTextField analog5MaxTField;// permette di inserire il
										// parametro di setup
		private JTextField analog1NomeTField;
		private JTextField analog2NomeTField;
		private JTextField analog3NomeTField;
		private JTextField analog4NomeTField;
		private JTextField analog5NomeTField;
		private JTextField analog6NomeTField;
		private JTextField analog2MinTField;// permette di inserire il
										// parametro di setup
		private JTextField analog2MaxTField;// permette di inserire il
										// parametro di setup
		private JTextField analog6MinTField;// permette di inserire il
										// parametro di setup per la gestione
										// software del'analogico 6
		private JTextField analog6MaxTField;// permette di inserire il
										// parametro di setup per la gestione
										// software del'analogico 6
		private JTextField analog7MinTField;
		private JTextField analog7MaxTField;
		private JTextField analog8MinTField;
		private JTextField analog8MaxTField;
		private JTextField analog7NomeTField;
		private JTextField analog8NomeTField;
		private JTextField frontMinTField;// permette di inserire il
										// parametro di setup
		private JTextField frontMaxTField;// permette di inserire il
										// parametro di setup
		private JTextField rearMinTField;// permette di inserire il
										// parametro di setup
		private JTextField rearMaxTField;// permette di inserire il
										// parametro di setup
		private JTextField rawAnalog1TField;
		private JTextField rawAnalog2TField;
		private JTextField rawFrontTField;
		private JTextField rawRearTField;
		private JTextField rawAnalog5TField;
		private JTextField rawAnalog6TField;
		private JTextField rawAnalog7TField;
		private JTextField rawAnalog8TField;
		private JTextField finalAnalog1TField;
		private JTextField finalAnalog2TField;
		private JTextField finalFrontTField;
		private JTextField finalAnalog5TField;
		private JTextField finalAnalog6TField;
		private JTextField finalRearTField;
		private JTextField finalAnalog7TField;
		private JTextField finalAnalog8TField;
		/**
		 * Checkboxes exist only for inputs 1 to 4; their states feed the invert flags, not the
		 * scaling.
		 */
		private JCheckBox analog1CBox;
		private JCheckBox analog2CBox;
		private JCheckBox frontCBox;
		private JCheckBox rearCBox;
		private static final long serialVersionUID = 1L;
		
		/**
		 * Copies the analog editors into data, the array aggiornaFileDati writes to the file, not
		 * into datiInterni. Names longer than 8 characters are cut both in the field and in data,
		 * e.g. TEMPERATURA becomes TEMPERAT. A min or max that does not parse throws
		 * NumberFormatException out of this method.
		 */
		public void salvaParametri(){
			if(analog1NomeTField.getText().length()>8)
				analog1NomeTField.setText(analog1NomeTField.getText().substring(0, 8));
			data[6] = analog1NomeTField.getText();
			data[7] = Float.valueOf(analog1MinTField.getText()).floatValue();
			data[8] = Float.valueOf(analog1MaxTField.getText()).floatValue();
			
			if(analog2NomeTField.getText().length()>8)
				analog2NomeTField.setText(analog2NomeTField.getText().substring(0, 8));
			data[9] = analog2NomeTField.getText();
			data[10] = Float.valueOf(analog2MinTField.getText()).floatValue();
			data[11] = Float.valueOf(analog2MaxTField.getText()).floatValue();
			
			if(analog3NomeTField.getText().length()>8)
				analog3NomeTField.setText(analog3NomeTField.getText().substring(0, 8));
			// Inputs 3 and 4 take their ranges from the front and rear fields.
			data[12] = analog3NomeTField.getText();
			data[13] = Float.valueOf(frontMinTField.getText()).floatValue();
			data[14] = Float.valueOf(frontMaxTField.getText()).floatValue();
			
			if(analog4NomeTField.getText().length()>8)
				analog4NomeTField.setText(analog4NomeTField.getText().substring(0, 8));
			data[15] = analog4NomeTField.getText();
			data[16] = Float.valueOf(rearMinTField.getText()).floatValue();
			data[17] = Float.valueOf(rearMaxTField.getText()).floatValue();
			
			if(analog5NomeTField.getText().length()>8)
				analog5NomeTField.setText(analog5NomeTField.getText().substring(0, 8));
			data[18] = analog5NomeTField.getText();
			data[19] = Float.valueOf(analog5MinTField.getText()).floatValue();
			data[20] = Float.valueOf(analog5MaxTField.getText()).floatValue();
			
			if(analog6NomeTField.getText().length()>8)
				analog6NomeTField.setText(analog6NomeTField.getText().substring(0, 8));
			data[21] = analog6NomeTField.getText();
			data[22] = Float.valueOf(analog6MinTField.getText()).floatValue();
			data[23] = Float.valueOf(analog6MaxTField.getText()).floatValue();
			
			if(analog7NomeTField.getText().length()>8)
				analog7NomeTField.setText(analog7NomeTField.getText().substring(0, 8));
			data[30] = analog7NomeTField.getText();
			data[31] = Float.valueOf(analog7MinTField.getText()).floatValue();
			
			data[32] = Float.valueOf(analog7MaxTField.getText()).floatValue();
			if(analog8NomeTField.getText().length()>8)
				analog8NomeTField.setText(analog8NomeTField.getText().substring(0, 8));
			data[33] = analog8NomeTField.getText();
			data[34] = Float.valueOf(analog8MinTField.getText()).floatValue();
			
			data[35] = Float.valueOf(analog8MaxTField.getText()).floatValue();
		}

		/**
		 * Builds the settings grid, the raw and scaled columns and the button bar; it ends
		 * disconnected, with every editor empty and disabled.
		 */
		public AnalogPanel() {
			
			JPanel buttonPanel = new JPanel();
			readButton = new JButton(Language.string("Acquisisci"));
			readButton.addActionListener(this);
			defaultButton = new JButton(Language.string("Usa Default"));
			defaultButton.addActionListener(this);
			sensoriButton = new JButton(Language.string("Configura sensori"));
			sensoriButton.addActionListener(this);
			continuousReadButton = new JButton(Language
					.string("Acquisisci continuo"));
			// Continuous and Connect are wired to the outer dialog, whose actionPerformed compares
			// the event source against these fields of all three panels.
			continuousReadButton.addActionListener(OnLineDialog.this);
			connectButton = new JButton(Language.string("Connetti"));
			connectButton.addActionListener(OnLineDialog.this);
			applyButton = new JButton(Language.string("Applica"));
			applyButton.addActionListener(this);
			buttonPanel.add(continuousReadButton);
			buttonPanel.add(connectButton);
			buttonPanel.add(applyButton);
			buttonPanel.add(defaultButton);// jbutton per settare i settaggi di
											// defalt
			buttonPanel.add(sensoriButton);
			// bordo linea sopra al pannello bottoni
			buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0,
					Color.GRAY));
			// creo un panel principale
			JPanel mainPanel = new JPanel(new BorderLayout());
			// pannello per le analog dati e final
			JPanel analogDatiFinalPanel = new JPanel(new GridLayout(0, 2));
			// pannello superiore settaggi
			JPanel settingsPanel = new JPanel(new GridLayout(9, 4, 4, 4));// 9,4,4,4
			// pannello inferiore sinistro dati raw
			JPanel rawPanel = new JPanel(new GridLayout(9, 0, 0, 9));// 9,0,0,9
			// pannello inferiore destro dati elaborati
			JPanel finalPanel = new JPanel(new GridLayout(9, 0, 0, 9));// 9,0,0,9

			// creo i pannelli con bordi
			JPanel rawPanelBorder = new JPanel(new BorderLayout());
			JPanel finalPanelBorder = new JPanel(new BorderLayout());
			JPanel settingsPanelBorder = new JPanel(new BorderLayout());

			// Name, min and max editors for all eight inputs; each one gets this panel as key
			// listener, so typing in it enables Apply.
			analog1NomeTField = new JTextField(5);
			analog2NomeTField = new JTextField(5);
			analog3NomeTField = new JTextField(5);
			analog4NomeTField = new JTextField(5);
			analog5NomeTField = new JTextField(5);
			analog6NomeTField = new JTextField(5);
			analog7NomeTField = new JTextField(5);
			analog8NomeTField = new JTextField(5);
			analog1MinTField = new JTextField(5);
			analog1MaxTField = new JTextField(5);
			analog2MinTField = new JTextField(5);
			analog2MaxTField = new JTextField(5);
			analog5MinTField = new JTextField(5);
			analog5MaxTField = new JTextField(5);
			analog6MinTField = new JTextField(5);
			analog6MaxTField = new JTextField(5);
			analog7MinTField = new JTextField(5);
			analog7MaxTField = new JTextField(5);
			analog8MinTField = new JTextField(5);
			analog8MaxTField = new JTextField(5);
			frontMinTField = new JTextField(5);
			frontMaxTField = new JTextField(5);
			rearMinTField = new JTextField(5);
			rearMaxTField = new JTextField(5);

			analog1NomeTField.setHorizontalAlignment(JTextField.RIGHT);
			analog2NomeTField.setHorizontalAlignment(JTextField.RIGHT);
			analog3NomeTField.setHorizontalAlignment(JTextField.RIGHT);
			analog4NomeTField.setHorizontalAlignment(JTextField.RIGHT);
			analog5NomeTField.setHorizontalAlignment(JTextField.RIGHT);
			analog6NomeTField.setHorizontalAlignment(JTextField.RIGHT);
			analog7NomeTField.setHorizontalAlignment(JTextField.RIGHT);
			analog8NomeTField.setHorizontalAlignment(JTextField.RIGHT);
			analog1MinTField.setHorizontalAlignment(JTextField.RIGHT);
			analog1MaxTField.setHorizontalAlignment(JTextField.RIGHT);
			analog2MinTField.setHorizontalAlignment(JTextField.RIGHT);
			analog2MaxTField.setHorizontalAlignment(JTextField.RIGHT);
			analog5MinTField.setHorizontalAlignment(JTextField.RIGHT);
			analog5MaxTField.setHorizontalAlignment(JTextField.RIGHT);
			analog6MinTField.setHorizontalAlignment(JTextField.RIGHT);
			analog6MaxTField.setHorizontalAlignment(JTextField.RIGHT);
			analog7MinTField.setHorizontalAlignment(JTextField.RIGHT);
			analog7MaxTField.setHorizontalAlignment(JTextField.RIGHT);
			analog8MinTField.setHorizontalAlignment(JTextField.RIGHT);
			analog8MaxTField.setHorizontalAlignment(JTextField.RIGHT);
			frontMinTField.setHorizontalAlignment(JTextField.RIGHT);
			frontMaxTField.setHorizontalAlignment(JTextField.RIGHT);
			rearMinTField.setHorizontalAlignment(JTextField.RIGHT);
			rearMaxTField.setHorizontalAlignment(JTextField.RIGHT);
			analog1NomeTField.addKeyListener(this);
			analog2NomeTField.addKeyListener(this);
			analog3NomeTField.addKeyListener(this);
			analog4NomeTField.addKeyListener(this);
			analog5NomeTField.addKeyListener(this);
			analog6NomeTField.addKeyListener(this);
			analog7NomeTField.addKeyListener(this);
			analog8NomeTField.addKeyListener(this);
			analog1MinTField.addKeyListener(this);
			analog1MaxTField.addKeyListener(this);
			analog2MinTField.addKeyListener(this);
			analog2MaxTField.addKeyListener(this);
			analog5MinTField.addKeyListener(this);
			analog5MaxTField.addKeyListener(this);
			analog6MinTField.addKeyListener(this);
			analog6MaxTField.addKeyListener(this);
			analog7MinTField.addKeyListener(this);
			analog7MaxTField.addKeyListener(this);
			analog8MinTField.addKeyListener(this);
			analog8MaxTField.addKeyListener(this);
			frontMinTField.addKeyListener(this);
			frontMaxTField.addKeyListener(this);
			rearMinTField.addKeyListener(this);
			rearMaxTField.addKeyListener(this);

			analog1CBox = new JCheckBox("");
			analog1CBox.setHorizontalAlignment(JCheckBox.CENTER);
			analog1CBox.addActionListener(this);
			analog2CBox = new JCheckBox("");
			analog2CBox.setHorizontalAlignment(JCheckBox.CENTER);
			analog2CBox.addActionListener(this);
			frontCBox = new JCheckBox("");
			frontCBox.setHorizontalAlignment(JCheckBox.CENTER);
			frontCBox.addActionListener(this);
			rearCBox = new JCheckBox("");
			rearCBox.setHorizontalAlignment(JCheckBox.CENTER);
			rearCBox.addActionListener(this);

			// etichette (su una colonna)
			JLabel analog1Label = new JLabel(Language.string("Analog 1:"));
			// One 14-point font derived from the first label is shared by all eight input labels.
			Font font_etichetta = analog1Label.getFont().deriveFont(14.0f);
			analog1Label.setFont(font_etichetta);
			analog1Label.setHorizontalAlignment(JLabel.CENTER);

			JLabel analog2Label = new JLabel(Language.string("Analog 2:"));
			analog2Label.setHorizontalAlignment(JLabel.CENTER);
			analog2Label.setFont(font_etichetta);

			JLabel frontLabel = new JLabel(Language.string("Analog 3:"));
			frontLabel.setHorizontalAlignment(JLabel.CENTER);
			frontLabel.setFont(font_etichetta);

			JLabel rearLabel = new JLabel(Language.string("Analog 4:"));
			rearLabel.setHorizontalAlignment(JLabel.CENTER);
			rearLabel.setFont(font_etichetta);

			JLabel analog5Label = new JLabel(Language.string("Analog 5:"));
			analog5Label.setHorizontalAlignment(JLabel.CENTER);
			analog5Label.setFont(font_etichetta);

			JLabel analog6Label = new JLabel(Language.string("Analog 6:"));
			analog6Label.setHorizontalAlignment(JLabel.CENTER);
			analog6Label.setFont(font_etichetta);
			
			JLabel analog7Label = new JLabel(Language.string("Analog 7:"));
			analog7Label.setHorizontalAlignment(JLabel.CENTER);
			analog7Label.setFont(font_etichetta);

			JLabel analog8Label = new JLabel(Language.string("Analog 8:"));
			analog8Label.setHorizontalAlignment(JLabel.CENTER);
			analog8Label.setFont(font_etichetta);

			JLabel NomeLabel = new JLabel(Language.string("Nome"));
			NomeLabel.setHorizontalAlignment(JLabel.CENTER);

			JLabel MinLabel = new JLabel(Language.string("Val. Minimo"));
			MinLabel.setHorizontalAlignment(JLabel.CENTER);

			JLabel MaxLabel = new JLabel(Language.string("Val. Massimo "));
			MaxLabel.setHorizontalAlignment(JLabel.CENTER);

			JLabel InverLabel = new JLabel(Language.string("Inverti"));
			InverLabel.setHorizontalAlignment(JLabel.CENTER);

			// Cells fill row by row: a header of blank, Nome, Min and Max, then per input its
			// label, name, min and max, giving the 9 rows of 4 the grid was created with.
			settingsPanel.add(new JLabel("    "));
			settingsPanel.add(NomeLabel);
			settingsPanel.add(MinLabel);
			settingsPanel.add(MaxLabel);
			settingsPanel.add(analog1Label);
			settingsPanel.add(analog1NomeTField);
			settingsPanel.add(analog1MinTField);
			settingsPanel.add(analog1MaxTField);
			settingsPanel.add(analog2Label);
			settingsPanel.add(analog2NomeTField);
			settingsPanel.add(analog2MinTField);
			settingsPanel.add(analog2MaxTField);
			settingsPanel.add(frontLabel);
			settingsPanel.add(analog3NomeTField);
			settingsPanel.add(frontMinTField);
			settingsPanel.add(frontMaxTField);
			settingsPanel.add(rearLabel);
			settingsPanel.add(analog4NomeTField);
			settingsPanel.add(rearMinTField);
			settingsPanel.add(rearMaxTField);
			settingsPanel.add(analog5Label);
			settingsPanel.add(analog5NomeTField);
			settingsPanel.add(analog5MinTField);
			settingsPanel.add(analog5MaxTField);
			settingsPanel.add(analog6Label);
			settingsPanel.add(analog6NomeTField);
			settingsPanel.add(analog6MinTField);
			settingsPanel.add(analog6MaxTField);
			settingsPanel.add(analog7Label);
			settingsPanel.add(analog7NomeTField);
			settingsPanel.add(analog7MinTField);
			settingsPanel.add(analog7MaxTField);
			settingsPanel.add(analog8Label);
			settingsPanel.add(analog8NomeTField);
			settingsPanel.add(analog8MinTField);
			settingsPanel.add(analog8MaxTField);
			
			settingsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
			settingsPanelBorder.setBorder(BorderFactory.createTitledBorder(Language.string("Settaggi")));
			settingsPanelBorder.add(settingsPanel, BorderLayout.CENTER);

			// rawPanel's 9 rows are a blank cell level with the settings header, then inputs 1 to
			// 8 in the same order as the settings rows.
			rawAnalog1TField = new JTextField(7);
			rawAnalog2TField = new JTextField(5);
			rawFrontTField = new JTextField(5);
			rawRearTField = new JTextField(5);
			rawAnalog5TField = new JTextField(5);
			rawAnalog6TField = new JTextField(5);
			rawAnalog7TField = new JTextField(5);
			rawAnalog8TField = new JTextField(5);

			// Raw and scaled fields are display-only and show 0 until a line arrives.
			rawAnalog1TField.setEditable(false);
			rawAnalog2TField.setEditable(false);
			rawFrontTField.setEditable(false);
			rawRearTField.setEditable(false);
			rawAnalog5TField.setEditable(false);
			rawAnalog6TField.setEditable(false);
			rawAnalog7TField.setEditable(false);
			rawAnalog8TField.setEditable(false);

			rawAnalog1TField.setHorizontalAlignment(JTextField.RIGHT);
			rawAnalog2TField.setHorizontalAlignment(JTextField.RIGHT);
			rawFrontTField.setHorizontalAlignment(JTextField.RIGHT);
			rawRearTField.setHorizontalAlignment(JTextField.RIGHT);
			rawAnalog5TField.setHorizontalAlignment(JTextField.RIGHT);
			rawAnalog6TField.setHorizontalAlignment(JTextField.RIGHT);
			rawAnalog7TField.setHorizontalAlignment(JTextField.RIGHT);
			rawAnalog8TField.setHorizontalAlignment(JTextField.RIGHT);

			rawAnalog1TField.setText("0");
			rawAnalog2TField.setText("0");
			rawFrontTField.setText("0");
			rawRearTField.setText("0");
			rawAnalog5TField.setText("0");
			rawAnalog6TField.setText("0");
			rawAnalog7TField.setText("0");
			rawAnalog8TField.setText("0");

			rawPanel.add(new JLabel("    "));
			rawPanel.add(rawAnalog1TField);
			rawPanel.add(rawAnalog2TField);
			rawPanel.add(rawFrontTField);
			rawPanel.add(rawRearTField);
			rawPanel.add(rawAnalog5TField);
			rawPanel.add(rawAnalog6TField);
			rawPanel.add(rawAnalog7TField);
			rawPanel.add(rawAnalog8TField);
			rawPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 1, 5));
			rawPanelBorder.setBorder(BorderFactory.createTitledBorder(Language
					.string("Dati grezzi")));
			rawPanelBorder.add(rawPanel, BorderLayout.CENTER);

			finalAnalog1TField = new JTextField(7);
			finalAnalog2TField = new JTextField(5);
			finalFrontTField = new JTextField(5);
			finalRearTField = new JTextField(5);
			finalAnalog5TField = new JTextField(5);
			finalAnalog6TField = new JTextField(5);
			finalAnalog7TField = new JTextField(5);
			finalAnalog8TField = new JTextField(5);

			finalAnalog1TField.setEditable(false);
			finalAnalog2TField.setEditable(false);
			finalFrontTField.setEditable(false);
			finalRearTField.setEditable(false);
			finalAnalog5TField.setEditable(false);
			finalAnalog6TField.setEditable(false);
			finalAnalog7TField.setEditable(false);
			finalAnalog8TField.setEditable(false);

			finalAnalog1TField.setHorizontalAlignment(JTextField.RIGHT);
			finalAnalog2TField.setHorizontalAlignment(JTextField.RIGHT);
			finalFrontTField.setHorizontalAlignment(JTextField.RIGHT);
			finalRearTField.setHorizontalAlignment(JTextField.RIGHT);
			finalAnalog5TField.setHorizontalAlignment(JTextField.RIGHT);
			finalAnalog6TField.setHorizontalAlignment(JTextField.RIGHT);
			finalAnalog7TField.setHorizontalAlignment(JTextField.RIGHT);
			finalAnalog8TField.setHorizontalAlignment(JTextField.RIGHT);

			finalAnalog1TField.setText("0");
			finalAnalog2TField.setText("0");
			finalFrontTField.setText("0");
			finalRearTField.setText("0");
			finalAnalog5TField.setText("0");
			finalAnalog6TField.setText("0");
			finalAnalog7TField.setText("0");
			finalAnalog8TField.setText("0");

			finalPanel.add(new JLabel("    "));
			finalPanel.add(finalAnalog1TField);
			finalPanel.add(finalAnalog2TField);
			finalPanel.add(finalFrontTField);
			finalPanel.add(finalRearTField);
			finalPanel.add(finalAnalog5TField);
			finalPanel.add(finalAnalog6TField);
			finalPanel.add(finalAnalog7TField);
			finalPanel.add(finalAnalog8TField);
			finalPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 1, 5));
			finalPanelBorder.setBorder(BorderFactory.createTitledBorder(Language
					.string("Dati elaborati")));
			finalPanelBorder.add(finalPanel, BorderLayout.CENTER);

			// aggiungo al pannello degli analogici sia grezzi che elaborati
			analogDatiFinalPanel.add(rawPanelBorder);
			analogDatiFinalPanel.add(finalPanelBorder);

			// aggiungo al pannello generale il settaggio degli analogici e i
			// dati
			mainPanel.add(settingsPanelBorder, BorderLayout.CENTER);
			mainPanel.add(analogDatiFinalPanel, BorderLayout.AFTER_LINE_ENDS);

			// aggiungo al this finale l'analogpanel
			this.setLayout(new BorderLayout());
			this.add(mainPanel, BorderLayout.CENTER);
			this.add(buttonPanel, BorderLayout.SOUTH);
			// setConnected(false) does not read datiInterni, which is still null while this panel
			// is built.
			setConnected(false);
		}

		/**
		 * apre il dialogo per la configurazione
		 */
		public void configuraSensori() {

			// Opens SensoriDialog on the same connection. After setVisible returns, and only if
			// the dialog reports isSet, the min and max of each input it marks as set are copied
			// into the fields, cut to 6 characters, e.g. 123.4567 becomes 123.45; inputs 3 and 4
			// go to the front and rear fields. controllaAnalogici then stores them in datiInterni,
			// and the device and live scaling change only on Apply.
			SensoriDialog sensD = new SensoriDialog(OnLineDialog.this, conn);
			sensD.setLocationRelativeTo(null);
			sensD.setVisible(true);
			if (sensD.isSet() == true) {

				if (sensD.isAnalogSet(1)) {
					analog1MinTField.setText(troncaStringa(""
							+ sensD.getMinAnalog(1)));
					analog1MaxTField.setText(troncaStringa(""
							+ sensD.getMaxAnalog(1)));
				}

				if (sensD.isAnalogSet(2)) {
					analog2MinTField.setText(troncaStringa(""
							+ sensD.getMinAnalog(2)));
					analog2MaxTField.setText(troncaStringa(""
							+ sensD.getMaxAnalog(2)));
				}

				if (sensD.isAnalogSet(3)) {
					frontMinTField.setText(troncaStringa(""
							+ sensD.getMinAnalog(3)));
					frontMaxTField.setText(troncaStringa(""
							+ sensD.getMaxAnalog(3)));
				}

				if (sensD.isAnalogSet(4)) {
					rearMinTField.setText(troncaStringa(""
							+ sensD.getMinAnalog(4)));
					rearMaxTField.setText(troncaStringa(""
							+ sensD.getMaxAnalog(4)));
				}

				if (sensD.isAnalogSet(5)) {
					analog5MinTField.setText(troncaStringa(""
							+ sensD.getMinAnalog(5)));
					analog5MaxTField.setText(troncaStringa(""
							+ sensD.getMaxAnalog(5)));
				}

				if (sensD.isAnalogSet(6)) {
					analog6MinTField.setText(troncaStringa(""
							+ sensD.getMinAnalog(6)));
					analog6MaxTField.setText(troncaStringa(""
							+ sensD.getMaxAnalog(6)));
				}
				
				if (sensD.isAnalogSet(7)) {
					analog7MinTField.setText(troncaStringa(""
							+ sensD.getMinAnalog(7)));
					analog7MaxTField.setText(troncaStringa(""
							+ sensD.getMaxAnalog(7)));
				}
				
				if (sensD.isAnalogSet(8)) {
					analog8MinTField.setText(troncaStringa(""
							+ sensD.getMinAnalog(8)));
					analog8MaxTField.setText(troncaStringa(""
							+ sensD.getMaxAnalog(8)));
				}

				controllaAnalogici();
				applyButton.setEnabled(true);

			}
		}

		/**
		 * Metodo di supporto d'interfaccia. Esegue la acquisicione di una riga
		 * dal device.
		 */
		public String acquisisciLinea() {
			// Reads one live line; on an IOException it reports the error, disconnects and returns
			// null, and a null passed to scriviLinea raises NullPointerException inside its try
			// block, which is only printed.
			try {

				return conn.readOnLineData();
			} catch (IOException ex) {
				JOptionPane
						.showMessageDialog(
								this,
								Language
										.string("Il sistema remoto non risponde,controllare la connessione"),
								Language.string("ATTENZIONE"),
								JOptionPane.ERROR_MESSAGE);
				disconnect();
				return null;
			}
		}

		/**
		 * Handles only lines starting with $VALUE. Token 2 is input 3, token 3 input 4, tokens 4
		 * to 8 are skipped, 9 and 10 are inputs 1 and 2, and tokens 11 to 14 are inputs 5 to 8,
		 * each 0 when absent. Fewer than 11 tokens or a non-integer field throws before any field
		 * is written and is only printed.
		 */
		public void scriviLinea(String stringa) {
    		
    		try {

    			String stringTempPartialData=null;
    			int rawFront,rawRear,rawAnalog1,rawAnalog2,rawAnalog5=0,rawAnalog6=0,rawAnalog7=0,rawAnalog8=0;
    			String stringTempDataLine=stringa;
    			if(stringTempDataLine.startsWith("$VALUE")){

    				// Empty fields are merged by StringTokenizer, so ",," would shift every later
    				// input by one position.
    				StringTokenizer st = new StringTokenizer(stringTempDataLine,",");
    				stringTempPartialData=st.nextToken();
    				stringTempPartialData=st.nextToken();
    				stringTempPartialData=st.nextToken();
    				rawFront=Integer.valueOf(stringTempPartialData);
    				stringTempPartialData=st.nextToken();
    				rawRear=Integer.valueOf(stringTempPartialData);
    				stringTempPartialData=st.nextToken();
    				stringTempPartialData=st.nextToken();
    				stringTempPartialData=st.nextToken();
    				stringTempPartialData=st.nextToken();
    				stringTempPartialData=st.nextToken();
    				stringTempPartialData=st.nextToken();
    				rawAnalog1=Integer.valueOf(stringTempPartialData);
    				stringTempPartialData=st.nextToken();
    				rawAnalog2=Integer.valueOf(stringTempPartialData);
    				// analog 5..8 are optional trailing values
    				if(st.hasMoreTokens()){
    					stringTempPartialData=st.nextToken();
    					rawAnalog5=Integer.valueOf(stringTempPartialData);
    				}
    				if(st.hasMoreTokens()){
    					stringTempPartialData=st.nextToken();
    					rawAnalog6=Integer.valueOf(stringTempPartialData);
    				}
    				if(st.hasMoreTokens()){
    					stringTempPartialData=st.nextToken();
    					rawAnalog7=Integer.valueOf(stringTempPartialData);
    				}
    				if(st.hasMoreTokens()){
    					stringTempPartialData=st.nextToken();
    					rawAnalog8=Integer.valueOf(stringTempPartialData);
    				}

    				// The raw fields show the readings before any mirroring below.
    				rawAnalog1TField.setText(Integer.toString(rawAnalog1));
    				rawAnalog2TField.setText(Integer.toString(rawAnalog2));
    				rawFrontTField.setText(Integer.toString(rawFront));
    				rawRearTField.setText(Integer.toString(rawRear));
    				rawAnalog5TField.setText(Integer.toString(rawAnalog5));
    				rawAnalog6TField.setText(Integer.toString(rawAnalog6));
    				rawAnalog7TField.setText(Integer.toString(rawAnalog7));
    				rawAnalog8TField.setText(Integer.toString(rawAnalog8));
    				float analog1,analog2,front,rear,analog5,analog6,analog7,analog8;

    				// a min above max means an inverted range: the raw reading is mirrored
    				if(analog1MinDefault>analog1MaxDefault){

    					rawAnalog1=1023-rawAnalog1;
    					analog1= (((float)Math.abs(analog1MaxDefault-analog1MinDefault))/1023.0F)*((float)rawAnalog1)+analog1MaxDefault;
    				}
    				else{
    					// Maps raw 0 to min and raw 1023 to max in either orientation, extending
    					// linearly beyond. E.g. min 0, max 100, raw 512 gives 100/1023*512 =
    					// 50.0489, shown as 50.048; with min 100 and max 0 the raw value is
    					// mirrored to 511 and the result is 49.951.
    					analog1= (((float)Math.abs(analog1MaxDefault-analog1MinDefault))/1023.0F)*((float)rawAnalog1)+analog1MinDefault;
    				}

    				if(analog2MinDefault>analog2MaxDefault){
    					rawAnalog2=1023-rawAnalog2;
    					analog2= (Math.abs(analog2MaxDefault-analog2MinDefault)/1023.0F)*((float)rawAnalog2)+analog2MaxDefault;
    				}
    				else{
    					analog2= (Math.abs(analog2MaxDefault-analog2MinDefault)/1023.0F)*(float)rawAnalog2+analog2MinDefault;
    				}

    				// Input 3 is scaled with frontMin and frontMax, input 4 with rearMin and
    				// rearMax.
    				if(frontMinDefault>frontMaxDefault){
    					rawFront=1023-rawFront;
    					front= (Math.abs(frontMaxDefault-frontMinDefault)/1023.0F)*((float)rawFront)+frontMaxDefault;
    				}
    				else{
    					front= (Math.abs(frontMaxDefault-frontMinDefault)/1023.0F)*(float)rawFront+frontMinDefault;
    				}

    				if(rearMinDefault>rearMaxDefault){

    					rawRear=1023-rawRear;
    					rear= (Math.abs(rearMaxDefault-rearMinDefault)/1023.0F)*((float)rawRear)+rearMaxDefault;
    				}
    				else{
    					rear= (Math.abs(rearMaxDefault-rearMinDefault)/1023.0F)*(float)rawRear+rearMinDefault;
    				}

    				if(analog5MinDefault>analog5MaxDefault){

    					rawAnalog5=1023-rawAnalog5;
    					analog5= (((float)Math.abs(analog5MaxDefault-analog5MinDefault))/1023.0F)*((float)rawAnalog5)+analog5MaxDefault;
    				}
    				else{
    					analog5= (((float)Math.abs(analog5MaxDefault-analog5MinDefault))/1023.0F)*((float)rawAnalog5)+analog5MinDefault;
    				}

    				if(analog6MinDefault>analog6MaxDefault){
    					rawAnalog6=1023-rawAnalog6;
    					analog6= (Math.abs(analog6MaxDefault-analog6MinDefault)/1023.0F)*((float)rawAnalog6)+analog6MaxDefault;
    				}
    				else{
    					analog6= (Math.abs(analog6MaxDefault-analog6MinDefault)/1023.0F)*(float)rawAnalog6+analog6MinDefault;
    				}

    				if(analog7MinDefault>analog7MaxDefault){
    					rawAnalog7=1023-rawAnalog7;
    					analog7= (Math.abs(analog7MaxDefault-analog7MinDefault)/1023.0F)*((float)rawAnalog7)+analog7MaxDefault;
    				}
    				else{
    					analog7= (Math.abs(analog7MaxDefault-analog7MinDefault)/1023.0F)*(float)rawAnalog7+analog7MinDefault;
    				}

    				if(analog8MinDefault>analog8MaxDefault){

    					rawAnalog8=1023-rawAnalog8;
    					analog8= (((float)Math.abs(analog8MaxDefault-analog8MinDefault))/1023.0F)*((float)rawAnalog8)+analog8MaxDefault;
    				}
    				else{
    					analog8= (((float)Math.abs(analog8MaxDefault-analog8MinDefault))/1023.0F)*((float)rawAnalog8)+analog8MinDefault;
    				}

    				// Each scaled value is cut to its first 6 characters by troncaStringa, not
    				// rounded, e.g. 49.95112 shows as 49.951.
    				finalAnalog1TField.setText(troncaStringa(Float.toString(analog1)));
    				finalAnalog2TField.setText(troncaStringa(Float.toString(analog2)));
    				finalFrontTField.setText(troncaStringa(Float.toString(front)));
    				finalRearTField.setText(troncaStringa(Float.toString(rear)));
    				finalAnalog5TField.setText(troncaStringa(Float.toString(analog5)));
    				finalAnalog6TField.setText(troncaStringa(Float.toString(analog6)));
    				finalAnalog7TField.setText(troncaStringa(Float.toString(analog7)));
    				finalAnalog8TField.setText(troncaStringa(Float.toString(analog8)));
    			}
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}

    	}

		/**
		 * Cuts a string to its first 6 characters and leaves shorter strings unchanged, e.g.
		 * "1023.0" stays and "50.04888" becomes "50.048"; a null argument throws
		 * NullPointerException.
		 */
		public String troncaStringa(String stringa) {
			String stringRet=stringa;
			if(stringa.length()>=6){
				try {
					stringRet=stringa.substring(0,6);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return stringRet;
		}

		/**
		 * Loads the analog names and ranges from datiInterni into the fields, then parses the
		 * fields into the outer min and max values, so live scaling switches to these ranges at
		 * once. Both 0 and 0.0 parse, but non-numeric text throws NumberFormatException. Checkbox
		 * states are copied into the invert flags as they are.
		 */
		public void usaDatiDefault() {

			analog1NomeTField.setText(String.valueOf(datiInterni[6]));
			analog1MinTField.setText(String.valueOf(datiInterni[7]));
			analog1MaxTField.setText(String.valueOf(datiInterni[8]));
			analog2NomeTField.setText(String.valueOf(datiInterni[9]));
			analog2MinTField.setText(String.valueOf(datiInterni[10]));
			analog2MaxTField.setText(String.valueOf(datiInterni[11]));
			analog3NomeTField.setText(String.valueOf(datiInterni[12]));
			frontMinTField.setText(String.valueOf(datiInterni[13]));
			frontMaxTField.setText(String.valueOf(datiInterni[14]));
			analog4NomeTField.setText(String.valueOf(datiInterni[15]));
			rearMinTField.setText(String.valueOf(datiInterni[16]));
			rearMaxTField.setText(String.valueOf(datiInterni[17]));
			analog5NomeTField.setText(String.valueOf(datiInterni[18]));
			analog5MinTField.setText(String.valueOf(datiInterni[19]));
			analog5MaxTField.setText(String.valueOf(datiInterni[20]));
			analog6NomeTField.setText(String.valueOf(datiInterni[21]));
			analog6MinTField.setText(String.valueOf(datiInterni[22]));
			analog6MaxTField.setText(String.valueOf(datiInterni[23]));
			
			analog7NomeTField.setText(String.valueOf(datiInterni[30]));
			analog7MinTField.setText(String.valueOf(datiInterni[31]));
			analog7MaxTField.setText(String.valueOf(datiInterni[32]));
			analog8NomeTField.setText(String.valueOf(datiInterni[33]));
			analog8MinTField.setText(String.valueOf(datiInterni[34]));
			analog8MaxTField.setText(String.valueOf(datiInterni[35]));

			analog1MinDefault=Float.valueOf(analog1MinTField.getText());
			analog1MaxDefault=Float.valueOf(analog1MaxTField.getText());
			analog2MinDefault=Float.valueOf(analog2MinTField.getText());
			analog2MaxDefault=Float.valueOf(analog2MaxTField.getText());
			analog5MinDefault=Float.valueOf(analog5MinTField.getText());
			analog5MaxDefault=Float.valueOf(analog5MaxTField.getText());
			analog6MinDefault=Float.valueOf(analog6MinTField.getText());
			analog6MaxDefault=Float.valueOf(analog6MaxTField.getText());
			analog7MinDefault=Float.valueOf(analog7MinTField.getText());
			analog7MaxDefault=Float.valueOf(analog7MaxTField.getText());
			analog8MinDefault=Float.valueOf(analog8MinTField.getText());
			analog8MaxDefault=Float.valueOf(analog8MaxTField.getText());
			frontMinDefault=Float.valueOf(frontMinTField.getText());
			frontMaxDefault=Float.valueOf(frontMaxTField.getText());
			rearMinDefault=Float.valueOf(rearMinTField.getText());
			rearMaxDefault=Float.valueOf(rearMaxTField.getText());
			analog1InvertDefault=analog1CBox.isSelected();
			analog2InvertDefault=analog2CBox.isSelected();
			frontInvertDefault=frontCBox.isSelected();
			rearInvertDefault=rearCBox.isSelected();
		}
        
        
        
        /**
         * Connected: enables the editors and checkboxes and loads datiInterni into them and into
         * the scaling ranges, while Apply stays disabled until an edit. Disconnected: clears and
         * disables every editor, unticks the checkboxes and disables every button but Connect; the
         * raw and scaled readings keep their last text.
         */
        public void setConnected(boolean connected)
        {
            if(connected)
            {
                connectButton.setText(Language.string("Disconnetti"));
                readButton.setEnabled(true);
                continuousReadButton.setEnabled(true);
                sensoriButton.setEnabled(true);
                analog1NomeTField.setEnabled(true);
                analog2NomeTField.setEnabled(true);
                analog3NomeTField.setEnabled(true);
                analog4NomeTField.setEnabled(true);
                analog5NomeTField.setEnabled(true);
                analog6NomeTField.setEnabled(true);
                analog7NomeTField.setEnabled(true);
                analog8NomeTField.setEnabled(true);
                analog1MinTField.setEnabled(true);
                analog1MaxTField.setEnabled(true);
                analog2MinTField.setEnabled(true);
                analog2MaxTField.setEnabled(true);
                analog5MinTField.setEnabled(true);
                analog5MaxTField.setEnabled(true);
                analog6MinTField.setEnabled(true);
                analog6MaxTField.setEnabled(true);
                analog7MinTField.setEnabled(true);
                analog7MaxTField.setEnabled(true);
                analog8MinTField.setEnabled(true);
                analog8MaxTField.setEnabled(true);
                frontMinTField.setEnabled(true);
                frontMaxTField.setEnabled(true);
                rearMinTField.setEnabled(true);
                rearMaxTField.setEnabled(true);
                analog1CBox.setEnabled(true);
                analog2CBox.setEnabled(true);
                frontCBox.setEnabled(true);
                rearCBox.setEnabled(true);
                // Must run after datiInterni is filled; connect() calls this only once the device
                // reply or the file values are in place.
                analog1NomeTField.setText(String.valueOf(datiInterni[6]));
                analog1MinTField.setText(String.valueOf(datiInterni[7]));
                analog1MaxTField.setText(String.valueOf(datiInterni[8]));
                analog2NomeTField.setText(String.valueOf(datiInterni[9]));
                analog2MinTField.setText(String.valueOf(datiInterni[10]));
                analog2MaxTField.setText(String.valueOf(datiInterni[11]));
                analog3NomeTField.setText(String.valueOf(datiInterni[12]));
                frontMinTField.setText(String.valueOf(datiInterni[13]));
                frontMaxTField.setText(String.valueOf(datiInterni[14]));
                analog4NomeTField.setText(String.valueOf(datiInterni[15]));
                rearMinTField.setText(String.valueOf(datiInterni[16]));
                rearMaxTField.setText(String.valueOf(datiInterni[17]));
                analog5NomeTField.setText(String.valueOf(datiInterni[18]));
                analog5MinTField.setText(String.valueOf(datiInterni[19]));
                analog5MaxTField.setText(String.valueOf(datiInterni[20]));
                analog6NomeTField.setText(String.valueOf(datiInterni[21]));
                analog6MinTField.setText(String.valueOf(datiInterni[22]));
                analog6MaxTField.setText(String.valueOf(datiInterni[23]));
                
                analog7NomeTField.setText(String.valueOf(datiInterni[30]));
                analog7MinTField.setText(String.valueOf(datiInterni[31]));
                analog7MaxTField.setText(String.valueOf(datiInterni[32]));
                analog8NomeTField.setText(String.valueOf(datiInterni[33]));
                analog8MinTField.setText(String.valueOf(datiInterni[34]));
                analog8MaxTField.setText(String.valueOf(datiInterni[35]));
                
                
                // The scaling ranges follow the loaded values at once, so the first line after
                // connecting is already scaled with the device's ranges.
                analog1MinDefault=Float.valueOf(analog1MinTField.getText()).floatValue();
                analog1MaxDefault=Float.valueOf(analog1MaxTField.getText()).floatValue();
                analog2MinDefault=Float.valueOf(analog2MinTField.getText()).floatValue();
                analog2MaxDefault=Float.valueOf(analog2MaxTField.getText()).floatValue();
                analog5MinDefault=Float.valueOf(analog5MinTField.getText()).floatValue();
                analog5MaxDefault=Float.valueOf(analog5MaxTField.getText()).floatValue();
                analog6MinDefault=Float.valueOf(analog6MinTField.getText()).floatValue();
                analog6MaxDefault=Float.valueOf(analog6MaxTField.getText()).floatValue();
                
                analog7MinDefault=Float.valueOf(analog7MinTField.getText()).floatValue();
                analog7MaxDefault=Float.valueOf(analog7MaxTField.getText()).floatValue();
                analog8MinDefault=Float.valueOf(analog8MinTField.getText()).floatValue();
                analog8MaxDefault=Float.valueOf(analog8MaxTField.getText()).floatValue();
                
                frontMinDefault=Float.valueOf(frontMinTField.getText()).floatValue();
                frontMaxDefault=Float.valueOf(frontMaxTField.getText()).floatValue();
                rearMinDefault=Float.valueOf(rearMinTField.getText()).floatValue();
                rearMaxDefault=Float.valueOf(rearMaxTField.getText()).floatValue();
                
                analog1InvertDefault=analog1CBox.isSelected();
                analog2InvertDefault=analog2CBox.isSelected();
                frontInvertDefault=frontCBox.isSelected();
                rearInvertDefault=rearCBox.isSelected();
                
                analog1CBox.setSelected(analog1InvertDefault);
                analog2CBox.setSelected(analog2InvertDefault);
                frontCBox.setSelected(frontInvertDefault);
                rearCBox.setSelected(rearInvertDefault);
                
                // Default becomes available here, while Apply stays disabled until an edit or
                // checkbox change.
                defaultButton.setEnabled(true);
            }
            else
            {
                // Only the labels are reset; Connect keeps whatever enabled state it had.
                continuousReadButton.setText(Language.string("Acquisisci continuo"));
                connectButton.setText(Language.string("Connetti"));
                sensoriButton.setEnabled(false);
                readButton.setEnabled(false);
                defaultButton.setEnabled(false);
                continuousReadButton.setEnabled(false);
                applyButton.setEnabled(false);
                analog1NomeTField.setText("");
                analog2NomeTField.setText("");
                analog3NomeTField.setText("");
                analog4NomeTField.setText("");
                analog5NomeTField.setText("");
                analog6NomeTField.setText("");
                analog7NomeTField.setText("");
                analog8NomeTField.setText("");
                analog1MinTField.setText("");
                analog1MaxTField.setText("");
                analog2MinTField.setText("");
                analog2MaxTField.setText("");
                analog5MinTField.setText("");
                analog5MaxTField.setText("");
                analog6MinTField.setText("");
                analog6MaxTField.setText("");
                analog7MinTField.setText("");
                analog7MaxTField.setText("");
                analog8MinTField.setText("");
                analog8MaxTField.setText("");
                frontMinTField.setText("");
                frontMaxTField.setText("");
                rearMinTField.setText("");
                rearMaxTField.setText("");
                analog1NomeTField.setEnabled(false);
                analog2NomeTField.setEnabled(false);
                analog3NomeTField.setEnabled(false);
                analog4NomeTField.setEnabled(false);
                analog5NomeTField.setEnabled(false);
                analog6NomeTField.setEnabled(false);
                analog7NomeTField.setEnabled(false);
                analog8NomeTField.setEnabled(false);
                analog1MinTField.setEnabled(false);
                analog1MaxTField.setEnabled(false);
                analog2MinTField.setEnabled(false);
                analog2MaxTField.setEnabled(false);
                analog5MinTField.setEnabled(false);
                analog5MaxTField.setEnabled(false);
                analog6MinTField.setEnabled(false);
                analog6MaxTField.setEnabled(false);
                analog7MinTField.setEnabled(false);
                analog7MaxTField.setEnabled(false);
                analog8MinTField.setEnabled(false);
                analog8MaxTField.setEnabled(false);
                frontMinTField.setEnabled(false);
                frontMaxTField.setEnabled(false);
                rearMinTField.setEnabled(false);
                rearMaxTField.setEnabled(false);
                analog1CBox.setSelected(false);
                analog2CBox.setSelected(false);
                frontCBox.setSelected(false);
                rearCBox.setSelected(false);
                analog1CBox.setEnabled(false);
                analog2CBox.setEnabled(false);
                frontCBox.setEnabled(false);
                rearCBox.setEnabled(false);
            }
        }
        /**
         * If the text does not parse as a float it is replaced by the given fallback, e.g. "abc"
         * with 1023f becomes "1023.0"; a parseable value stays exactly as typed.
         */
        private void checkRange(JTextField tField,float def)
        {
            try
            {
                // only checks that the text parses as a number
                Float.valueOf(tField.getText()).floatValue();
            }
            catch(NumberFormatException e)
            {
                e.printStackTrace();
                tField.setText(String.valueOf(def));
            }
        }
        /**
         * While continuous reading runs, every button except the continuous one is disabled, so no
         * single read, Apply or connection change can run alongside the reader thread. Leaving the
         * mode re-enables all of them, Apply included, whether or not anything was edited.
         */
        public void continuosMode(boolean attiva)
        {
            if(attiva)
            {
                continuousReadButton.setText(Language.string("Stop Acquisizione"));
                readButton.setEnabled(false);
                connectButton.setEnabled(false);
                applyButton.setEnabled(false);
                defaultButton.setEnabled(false);
                sensoriButton.setEnabled(false);
            }
            else
            {
                continuousReadButton.setText(Language.string("Acquisisci continuo"));
                readButton.setEnabled(true);
                connectButton.setEnabled(true);
                applyButton.setEnabled(true);
                defaultButton.setEnabled(true);
                sensoriButton.setEnabled(true);
            }
        }
        /**
         * First replaces each unparseable min or max with its current scaling value, so the parses
         * below cannot fail, then copies all eight names and ranges into datiInterni. Names are
         * stored as typed, without salvaParametri's 8-character cut. It changes neither the
         * scaling ranges nor the device.
         */
        public void controllaAnalogici()
        {
            checkRange(analog1MinTField,analog1MinDefault);
            checkRange(analog1MaxTField,analog1MaxDefault);
            checkRange(analog2MinTField,analog2MinDefault);
            checkRange(analog2MaxTField,analog2MaxDefault);
            checkRange(analog5MinTField,analog5MinDefault);
            checkRange(analog5MaxTField,analog5MaxDefault);
            checkRange(analog6MinTField,analog6MinDefault);
            checkRange(analog6MaxTField,analog6MaxDefault);
            
            checkRange(analog7MinTField,analog7MinDefault);
            checkRange(analog7MaxTField,analog7MaxDefault);
            checkRange(analog8MinTField,analog8MinDefault);
            checkRange(analog8MaxTField,analog8MaxDefault);
            
            checkRange(frontMinTField,frontMinDefault);
            checkRange(frontMaxTField,frontMaxDefault);
            checkRange(rearMinTField,rearMinDefault);
            checkRange(rearMaxTField,rearMaxDefault);
            //ora come vengono riposti i valori

            datiInterni[6]=analog1NomeTField.getText();
            datiInterni[7]=Float.valueOf(analog1MinTField.getText()).floatValue();
            datiInterni[8]=Float.valueOf(analog1MaxTField.getText()).floatValue();
            datiInterni[9]=analog2NomeTField.getText();
            datiInterni[10]=Float.valueOf(analog2MinTField.getText()).floatValue();
            datiInterni[11]=Float.valueOf(analog2MaxTField.getText()).floatValue();
            datiInterni[12]=analog3NomeTField.getText();
            datiInterni[13]=Float.valueOf(frontMinTField.getText()).floatValue();
            datiInterni[14]=Float.valueOf(frontMaxTField.getText()).floatValue();
            datiInterni[15]=analog4NomeTField.getText();
            datiInterni[16]=Float.valueOf(rearMinTField.getText()).floatValue();
            datiInterni[17]=Float.valueOf(rearMaxTField.getText()).floatValue();
            datiInterni[18]=analog5NomeTField.getText();
            datiInterni[19]=Float.valueOf(analog5MinTField.getText()).floatValue();
            datiInterni[20]=Float.valueOf(analog5MaxTField.getText()).floatValue();
            datiInterni[21]=analog6NomeTField.getText();
            datiInterni[22]=Float.valueOf(analog6MinTField.getText()).floatValue();
            datiInterni[23]=Float.valueOf(analog6MaxTField.getText()).floatValue();
            datiInterni[30]=analog7NomeTField.getText();
            datiInterni[31]=Float.valueOf(analog7MinTField.getText()).floatValue();
            datiInterni[32]=Float.valueOf(analog7MaxTField.getText()).floatValue();
            datiInterni[33]=analog8NomeTField.getText();
            datiInterni[34]=Float.valueOf(analog8MinTField.getText()).floatValue();
            datiInterni[35]=Float.valueOf(analog8MaxTField.getText()).floatValue();
            
            analog1InvertDefault=analog1CBox.isSelected();
            analog2InvertDefault=analog2CBox.isSelected();
            frontInvertDefault=frontCBox.isSelected();
            rearInvertDefault=rearCBox.isSelected();

        }
		
	/**
	 * Any key press in an editor, including keys that change nothing such as arrows, enables Apply
	 * while a device is connected, unless the continuous button carries the stop label.
	 */
	public void keyPressed(KeyEvent e){
				
		if(conn.isConnected() && continuousReadButton.getText() != Language.string("Stop Acquisizione")){
			applyButton.setEnabled(true);
		}
	}
	
	public void keyTyped(KeyEvent e){}
        public void keyReleased(KeyEvent ev)
        {
        
        }
        /**
         * Handles this panel's own buttons and checkboxes; the sensor button is tested by a
         * separate if, so the else-if chain below is still evaluated for every event.
         */
        public void actionPerformed(ActionEvent evt)
        {
            if(evt.getSource()==sensoriButton)
            {
                configuraSensori();
            }
            if(evt.getSource()==applyButton)
            {
                // Apply keeps Connect disabled while it runs. controllaAnalogici puts valid values
                // into datiInterni, the fields then become the live scaling ranges, and
                // createLineSettings sends the whole settings line, so the transmission and gear
                // slots of datiInterni are written too. A write error is reported, the link is
                // dropped and the method returns.
                connectButton.setEnabled(false);
                //AZIONE DI SCRITTURA
                
                //bisogna controllare
                controllaAnalogici();
                analog1MinDefault=Float.valueOf(analog1MinTField.getText()).floatValue();
                analog1MaxDefault=Float.valueOf(analog1MaxTField.getText()).floatValue();
                analog2MinDefault=Float.valueOf(analog2MinTField.getText()).floatValue();
                analog2MaxDefault=Float.valueOf(analog2MaxTField.getText()).floatValue();
                analog5MinDefault=Float.valueOf(analog5MinTField.getText()).floatValue();
                analog5MaxDefault=Float.valueOf(analog5MaxTField.getText()).floatValue();
                analog6MinDefault=Float.valueOf(analog6MinTField.getText()).floatValue();
                analog6MaxDefault=Float.valueOf(analog6MaxTField.getText()).floatValue();
                analog7MinDefault=Float.valueOf(analog7MinTField.getText()).floatValue();
                analog7MaxDefault=Float.valueOf(analog7MaxTField.getText()).floatValue();
                analog8MinDefault=Float.valueOf(analog8MinTField.getText()).floatValue();
                analog8MaxDefault=Float.valueOf(analog8MaxTField.getText()).floatValue();
                frontMinDefault=Float.valueOf(frontMinTField.getText()).floatValue();
                frontMaxDefault=Float.valueOf(frontMaxTField.getText()).floatValue();
                rearMinDefault=Float.valueOf(rearMinTField.getText()).floatValue();
                rearMaxDefault=Float.valueOf(rearMaxTField.getText()).floatValue();
                try
                {
                   conn.scriviInternalSettings(createLineSettings());
                }
                catch(IOException ex)
                {
                    JOptionPane.showMessageDialog(this,
                            Language.string("Il sistema remoto non risponde,controllare la connessione"),
                            Language.string("ATTENZIONE"),
                            JOptionPane.ERROR_MESSAGE);
                    disconnect();
                    return;
                }
                // After a successful write Apply is disabled until the next edit, and Connect
                // comes back only outside continuous mode.
                applyButton.setEnabled(false);
                if(!continusMode)
                    connectButton.setEnabled(true);
            }
            else if(evt.getSource()==analog1CBox || evt.getSource()==analog2CBox || evt.getSource()==frontCBox||evt.getSource()==rearCBox)
            {
                // Toggling an invert checkbox only enables Apply, and only while connected.
                if(conn.isConnected())
                    applyButton.setEnabled(true);
            }
            //se viene premuto il tasto lettura
            else if(evt.getSource()==readButton)
            {
             //AZIONE DI LETTURA
                connectButton.setEnabled(false);
                // A single read runs on the event thread, with Connect and the sensor button
                // disabled until the line is shown.
                sensoriButton.setEnabled(false);
                scriviLinea(acquisisciLinea());
                connectButton.setEnabled(true);
                sensoriButton.setEnabled(true);
                
            }
            else if(evt.getSource()==defaultButton)
            {
                connectButton.setEnabled(false);
                sensoriButton.setEnabled(false);
                // Copies all 37 slots of dataIniziali into datiInterni; that array is data itself,
                // holding the file values plus any salvaParametri changes. Both editor panels and
                // the AllPanel labels are then refreshed. Nothing is sent to the device, and Apply
                // is not enabled here.
                for(int e=0;e<37;e++)
                    datiInterni[e]=dataIniziali[e];
                analogPanel.usaDatiDefault();
                digitalPanel.usaDatiDefault();
                
                connectButton.setEnabled(true);
                sensoriButton.setEnabled(true);
                allPan.aggiornaNomi(false);
            }
        }
	}
	
/**
 * Tab for the two speed inputs and rpm: impulse counts, pinion and crown teeth, circumference in
 * mm and six gear values, beside raw and converted readings. Apply clamps and stores these in
 * datiInterni, sends the impulse counts and the full settings line, and updates the outer
 * transmission values the speed formulas use.
 */
private class DigitalPanel extends JPanel
								implements ActionListener, KeyListener{
	
	private static final long serialVersionUID = 1L;
	
	private JButton readButton;
	private JButton continuousReadButton;
	private JButton connectButton;
	private JButton applyButton;
	private JButton defaultButton;
	
	/**
	 * The impulse fields hold counts kept in the device, read with getImpulseSpeed1,
	 * getImpulseSpeed2 and getImpulseRpm and written with setSettings; they are not stored in
	 * datiInterni.
	 */
	private JTextField impulseSpeed1TField;
	private JTextField impulseSpeed2TField;
	private JTextField impulseRpmTField;
	private JTextField pignone1TField;
	private JTextField pignone2TField;
	private JTextField corona1TField;
	private JTextField corona2TField;
	private JTextField wheelCirc1TField;
	private JTextField wheelCirc2TField;

	private JTextField rawSpeed1TField;
	private JTextField rawSpeed2TField;
	private JTextField rawRpmTField;

	private JTextField speed1TField;
	private JTextField speed2TField;
	private JTextField rpmTField;
	
	/**
	 * Gear fields map to datiInterni slots 24 to 29.
	 */
	private JTextField gear1TField;
	private JTextField gear2TField;
	private JTextField gear3TField;
	private JTextField gear4TField;
	private JTextField gear5TField;
	private JTextField gear6TField;
	
	/**
	 * Copies the transmission fields into slots 0 to 5 of data, the array written to the settings
	 * file; gears are not copied, and non-integer text throws NumberFormatException out of the
	 * method.
	 */
	public void salvaParametri(){
		data[0] = Integer.parseInt(this.wheelCirc1TField.getText());
		data[1] = Integer.parseInt(this.pignone1TField.getText());
		data[2] = Integer.parseInt(this.corona1TField.getText());
		data[3] = Integer.parseInt(this.wheelCirc2TField.getText());
		data[4] = Integer.parseInt(this.pignone2TField.getText());
		data[5] = Integer.parseInt(this.corona2TField.getText());
	}
	
	/**
	 * The settings grid has five 2-by-5 rows: speed 1, speed 2, rpm, gears 1 to 4, gears 5 and 6.
	 * Raw and converted columns sit beside it, and Connect and continuous go to the outer dialog.
	 * The panel ends disconnected.
	 */
	public DigitalPanel(){
		JPanel buttonPanel = new JPanel();
		this.readButton = new JButton(Language.string("Acquisisci"));
		this.readButton.addActionListener(this);
		this.defaultButton = new JButton(Language.string("Usa Default"));
		this.defaultButton.addActionListener(this);
		this.continuousReadButton = new JButton(Language.string("Acquisisci continuo"));
		this.continuousReadButton.addActionListener(OnLineDialog.this);
		this.connectButton = new JButton(Language.string("Connetti"));
		this.connectButton.addActionListener(OnLineDialog.this);
		this.applyButton = new JButton(Language.string("Applica"));
		this.applyButton.addActionListener(this);
		buttonPanel.add(this.continuousReadButton);
		buttonPanel.add(this.connectButton);
		buttonPanel.add(this.applyButton);
		buttonPanel.add(this.defaultButton);
		buttonPanel.setBorder(BorderFactory.createMatteBorder(1,0,0,0, Color.GRAY));
		JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel datiFinalPanel = new JPanel(new GridLayout(0,2));
		JPanel speed1Panel = new JPanel(new GridLayout(2,5,10,0));
		JPanel speed2Panel = new JPanel(new GridLayout(2,5,10,0));
		JPanel rpmPanel = new JPanel(new GridLayout(2,5,10,0));		
		JPanel gearPanel = new JPanel(new GridLayout(2,5,10,0));
		JPanel gear2Panel = new JPanel(new GridLayout(2,5,10,0));
		JPanel settingsPanel = new JPanel(new GridLayout(5,0,0,7));
		JPanel rawPanel = new JPanel(new GridLayout(6,0,0,7));		
		JPanel finalPanel = new JPanel(new GridLayout(6,0,0,7));		

		JPanel rawPanelBorder = new JPanel(new BorderLayout());
		JPanel finalPanelBorder = new JPanel(new BorderLayout());
		JPanel settingsPanelBorder = new JPanel(new BorderLayout());
		this.impulseSpeed1TField = new JTextField(5);
		this.impulseSpeed2TField = new JTextField(5);
		this.impulseRpmTField = new JTextField(5);
		this.pignone1TField = new JTextField(5);		
		this.pignone2TField = new JTextField(5);
		this.corona1TField = new JTextField(5);
		this.corona2TField = new JTextField(5);
		this.wheelCirc1TField = new JTextField(5);
		this.wheelCirc2TField = new JTextField(5);
		this.gear1TField = new JTextField(5);	
		this.gear2TField = new JTextField(5);	
		this.gear3TField = new JTextField(5);
		this.gear4TField = new JTextField(5);	
		this.gear5TField = new JTextField(5);	
		this.gear6TField = new JTextField(5);	
		this.gear1TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.gear2TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.gear3TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.gear4TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.gear5TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.gear6TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.impulseSpeed1TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.impulseSpeed2TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.impulseRpmTField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.pignone1TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.pignone2TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.corona1TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.corona2TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.wheelCirc1TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.wheelCirc2TField.setHorizontalAlignment(SwingConstants.RIGHT);
		// Every editor, the impulse fields included, enables Apply when a key is pressed in it.
		this.impulseSpeed1TField.addKeyListener(this);
		this.impulseSpeed2TField.addKeyListener(this);
		this.impulseRpmTField.addKeyListener(this);
		this.pignone1TField.addKeyListener(this);		
		this.pignone2TField.addKeyListener(this);
		this.corona1TField.addKeyListener(this);
		this.corona2TField.addKeyListener(this);
		this.wheelCirc1TField.addKeyListener(this);
		this.wheelCirc2TField.addKeyListener(this);
		this.gear1TField.addKeyListener(this);	
		this.gear2TField.addKeyListener(this);	
		this.gear3TField.addKeyListener(this);
		this.gear4TField.addKeyListener(this);	
		this.gear5TField.addKeyListener(this);	
		this.gear6TField.addKeyListener(this);

		JLabel speed1Label = new JLabel(Language.string("Velocita' 1:"));
		Font font_etichetta = speed1Label.getFont().deriveFont(14.f);
		speed1Label.setFont(font_etichetta);
		speed1Label.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel speed2Label = new JLabel(Language.string("Velocita' 2:"));
		speed2Label.setHorizontalAlignment(SwingConstants.CENTER);
		speed2Label.setFont(font_etichetta);
		JLabel impulseSpeed1Label = new JLabel(Language.string("N. Impulsi"));
		impulseSpeed1Label.setHorizontalAlignment(SwingConstants.CENTER);	
		JLabel impulseSpeed2Label = new JLabel(Language.string("N. Impulsi "));
		impulseSpeed2Label.setHorizontalAlignment(SwingConstants.CENTER);	
		JLabel rpmLabel = new JLabel(Language.string("RPM:"));
		rpmLabel.setFont(font_etichetta);
		rpmLabel.setHorizontalAlignment(SwingConstants.CENTER);	
		JLabel marciaLabel = new JLabel(Language.string("MARCIE:"));
		marciaLabel.setFont(font_etichetta);
		marciaLabel.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel marcia2Label = new JLabel(Language.string("MARCIE:"));
		marcia2Label.setFont(font_etichetta);
		marcia2Label.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel impulseRpmLabel = new JLabel(Language.string("N. Impulsi"));
		impulseRpmLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		JLabel pignone1Label = new JLabel(Language.string("Denti pignone"));
		impulseSpeed1Label.setHorizontalAlignment(SwingConstants.CENTER);	
		JLabel corona1Label = new JLabel(Language.string("Denti corona"));
		impulseSpeed2Label.setHorizontalAlignment(SwingConstants.CENTER);	
		JLabel wheelCirc1Label = new JLabel(Language.string("Circonf. [mm]"));
		impulseRpmLabel.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel pignone2Label = new JLabel(Language.string("Denti pignone"));
		impulseSpeed1Label.setHorizontalAlignment(SwingConstants.CENTER);	
		JLabel corona2Label = new JLabel(Language.string("Denti corona"));
		impulseSpeed2Label.setHorizontalAlignment(SwingConstants.CENTER);	
		JLabel wheelCirc2Label = new JLabel(Language.string("Circonf. [mm]"));
		impulseRpmLabel.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel gear1Label = new JLabel(Language.string("Marcia1"));
		gear1Label.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel gear2Label = new JLabel(Language.string("Marcia2"));
		gear2Label.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel gear3Label = new JLabel(Language.string("Marcia3"));
		gear3Label.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel gear4Label = new JLabel(Language.string("Marcia4"));
		gear4Label.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel gear5Label = new JLabel(Language.string("Marcia5"));
		gear5Label.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel gear6Label = new JLabel(Language.string("Marcia6"));
		gear6Label.setHorizontalAlignment(SwingConstants.CENTER);

		// Each 2-by-5 grid fills row by row: first a blank cell and four column labels, then the
		// row title and four fields.
		speed1Panel.add(new JLabel("    "));
		speed1Panel.add(impulseSpeed1Label);		
		speed1Panel.add(pignone1Label);
		speed1Panel.add(corona1Label);
		speed1Panel.add(wheelCirc1Label);
		speed1Panel.add(speed1Label);	
		speed1Panel.add(this.impulseSpeed1TField);
		speed1Panel.add(this.pignone1TField);
		speed1Panel.add(this.corona1TField);
		speed1Panel.add(this.wheelCirc1TField);		

		speed2Panel.add(new JLabel(""));
		speed2Panel.add(impulseSpeed2Label);	
		speed2Panel.add(pignone2Label);
		speed2Panel.add(corona2Label);
		speed2Panel.add(wheelCirc2Label);	
		speed2Panel.add(speed2Label);
		speed2Panel.add(this.impulseSpeed2TField);	
		speed2Panel.add(this.pignone2TField);
		speed2Panel.add(this.corona2TField);
		speed2Panel.add(this.wheelCirc2TField);
		
		// The rpm row has only an impulse count; empty labels fill the other cells to keep the
		// 2-by-5 shape.
		rpmPanel.add(new JLabel(""));		
		rpmPanel.add(impulseRpmLabel);
		rpmPanel.add(new JLabel(""));
		rpmPanel.add(new JLabel(""));
		rpmPanel.add(new JLabel(""));		
		rpmPanel.add(rpmLabel);
		rpmPanel.add(this.impulseRpmTField);
		rpmPanel.add(new JLabel(""));
		rpmPanel.add(new JLabel(""));
		rpmPanel.add(new JLabel(""));
		
		gearPanel.add(new JLabel(""));
		gearPanel.add(gear1Label);
		gearPanel.add(gear2Label);
		gearPanel.add(gear3Label);
		gearPanel.add(gear4Label);		
		gearPanel.add(marciaLabel);
		gearPanel.add(gear1TField);	
		gearPanel.add(gear2TField);	
		gearPanel.add(gear3TField);
		gearPanel.add(gear4TField);	

		gear2Panel.add(new JLabel(""));
		gear2Panel.add(gear5Label);
		gear2Panel.add(gear6Label);
		gear2Panel.add(new JLabel(""));
		gear2Panel.add(new JLabel(""));		
		gear2Panel.add(marcia2Label);
		gear2Panel.add(gear5TField);
		gear2Panel.add(gear6TField);
		gear2Panel.add(new JLabel(""));
		gear2Panel.add(new JLabel(""));
				
		settingsPanel.add(speed1Panel);
		settingsPanel.add(speed2Panel);
		settingsPanel.add(rpmPanel);
		settingsPanel.add(gearPanel);
		settingsPanel.add(gear2Panel);		
		settingsPanel.setBorder(BorderFactory.createEmptyBorder(0,0,1,5));
		settingsPanelBorder.setBorder(BorderFactory.createTitledBorder(Language.string("Settaggi")));
		settingsPanelBorder.add(settingsPanel, BorderLayout.CENTER);
		
		this.rawSpeed1TField = new JTextField(5);
		this.rawSpeed2TField = new JTextField(5);
		this.rawRpmTField = new JTextField(5);
		this.rawSpeed1TField.setEditable(false);
		this.rawSpeed2TField.setEditable(false);
		this.rawRpmTField.setEditable(false);
		this.rawSpeed1TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.rawSpeed2TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.rawRpmTField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.rawSpeed1TField.setText("0");
		this.rawSpeed2TField.setText("0");
		this.rawRpmTField.setText("0");
		// Raw labels read imp./h for speed and imp/min for rpm, the units scriviLinea writes into
		// these fields.
		JLabel rawSpeed1Label = new JLabel(Language.string("Vel1 imp./h"));
		rawSpeed1Label.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel rawSpeed2Label = new JLabel(Language.string("Vel2 imp./h"));
		rawSpeed2Label.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel rawRpmLabel = new JLabel(Language.string("imp/min"));
		rawRpmLabel.setHorizontalAlignment(SwingConstants.CENTER);
		rawPanel.add(rawSpeed1Label);
		rawPanel.add(this.rawSpeed1TField);	
		rawPanel.add(rawSpeed2Label);
		rawPanel.add(this.rawSpeed2TField);
		rawPanel.add(rawRpmLabel);
		rawPanel.add(this.rawRpmTField);
		rawPanel.setBorder(BorderFactory.createEmptyBorder(0,6,1,5));
		rawPanelBorder.setBorder(BorderFactory.createTitledBorder(Language.string("Dati grezzi")));
		rawPanelBorder.add(rawPanel, BorderLayout.CENTER);
		
		this.speed1TField = new JTextField(5);
		this.speed2TField = new JTextField(5);
		this.rpmTField = new JTextField(5);
		this.speed1TField.setEditable(false);
		this.speed2TField.setEditable(false);
		this.rpmTField.setEditable(false);
		this.speed1TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.speed2TField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.rpmTField.setHorizontalAlignment(SwingConstants.RIGHT);
		this.speed1TField.setText("0");
		this.speed2TField.setText("0");
		this.rpmTField.setText("0");		
		
		JLabel finalSpeed1Label = new JLabel(Language.string("Vel1 Km/h"));
		finalSpeed1Label.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel finalSpeed2Label = new JLabel(Language.string("Vel2 Km/h"));
		finalSpeed2Label.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel finalRpmLabel = new JLabel(Language.string("RPM"));
		finalRpmLabel.setHorizontalAlignment(SwingConstants.CENTER);
		finalPanel.add(finalSpeed1Label);
		finalPanel.add(this.speed1TField);	
		finalPanel.add(finalSpeed2Label);
		finalPanel.add(this.speed2TField);	
		finalPanel.add(finalRpmLabel);
		finalPanel.add(this.rpmTField);
		finalPanel.setBorder(BorderFactory.createEmptyBorder(0,5,1,6));
		finalPanelBorder.setBorder(BorderFactory.createTitledBorder(Language.string("Dati elaborati")));
		finalPanelBorder.add(finalPanel, BorderLayout.CENTER);

		datiFinalPanel.add(rawPanelBorder);
		datiFinalPanel.add(finalPanelBorder);
		mainPanel.add(settingsPanelBorder, BorderLayout.CENTER);
		mainPanel.add(datiFinalPanel, BorderLayout.LINE_END);
		this.setLayout(new BorderLayout());
		this.add(mainPanel, BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.SOUTH);
		// setConnected(false) neither reads datiInterni nor touches conn, both still null while
		// this panel is built.
		setConnected(false);
	}
	
	/**
	 * Loads circumference, pinion, crown and gears from datiInterni into the fields, then parses
	 * them into the outer transmission and gear values, so the next speed calculation already uses
	 * them. Slots 0 to 5 must print as plain integers, e.g. 2030, not 2030.0, or Integer.parseInt
	 * throws.
	 */
	public void usaDatiDefault(){
		
		this.pignone1TField.setText(String.valueOf(datiInterni[1]));
		this.pignone2TField.setText(String.valueOf(datiInterni[4]));
		this.corona1TField.setText(String.valueOf(datiInterni[2]));
		this.corona2TField.setText(String.valueOf(datiInterni[5]));
		this.wheelCirc1TField.setText(String.valueOf(datiInterni[0]));
		this.wheelCirc2TField.setText(String.valueOf(datiInterni[3]));
		
		this.gear1TField.setText(String.valueOf(datiInterni[24]));
		this.gear2TField.setText(String.valueOf(datiInterni[25]));
		this.gear3TField.setText(String.valueOf(datiInterni[26]));
		this.gear4TField.setText(String.valueOf(datiInterni[27]));
		this.gear5TField.setText(String.valueOf(datiInterni[28]));
		this.gear6TField.setText(String.valueOf(datiInterni[29]));
		
		gear1Default = Float.parseFloat(gear1TField.getText());
		gear2Default = Float.parseFloat(gear2TField.getText());
		gear3Default = Float.parseFloat(gear3TField.getText());
		gear4Default = Float.parseFloat(gear4TField.getText());
		gear5Default = Float.parseFloat(gear5TField.getText());
		gear6Default = Float.parseFloat(gear6TField.getText());
		
		pignone1Default = Integer.parseInt(pignone1TField.getText());
	
		corona1Default = Integer.parseInt(corona1TField.getText());
		
		wheelCirc1Default = Integer.parseInt(wheelCirc1TField.getText());
	
		pignone2Default = Integer.parseInt(pignone2TField.getText());
		
		corona2Default = Integer.parseInt(corona2TField.getText());
		
		wheelCirc2Default = Integer.parseInt(wheelCirc2TField.getText());
	
	}
		
		/**
		 * Connected: asks the device for the three impulse counts, then loads the transmission and
		 * gear slots of datiInterni into the fields and into the outer values used by the speed
		 * formulas; Apply stays off until an edit. An IOException from the impulse reads is only
		 * printed and leaves those fields with their previous text.
		 */
		public void setConnected(boolean connected){
									
			if(connected){
				connectButton.setText(Language.string("Disconnetti"));				
				readButton.setEnabled(true);
				continuousReadButton.setEnabled(true);
				
				try {
					impulseSpeed1TField.setText(Integer.toString(
							conn.getImpulseSpeed1()));
					impulseSpeed2TField.setText(Integer.toString(
							conn.getImpulseSpeed2()));
					impulseRpmTField.setText(Integer.toString(
							conn.getImpulseRpm()));
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				
				impulseSpeed1TField.setEnabled(true);
				impulseSpeed2TField.setEnabled(true);
				impulseRpmTField.setEnabled(true);
				pignone1TField.setEnabled(true);
				pignone2TField.setEnabled(true);
				corona1TField.setEnabled(true);
				corona2TField.setEnabled(true);
				wheelCirc1TField.setEnabled(true);
				wheelCirc2TField.setEnabled(true);
				gear1TField.setEnabled(true);
				gear2TField.setEnabled(true);
				gear3TField.setEnabled(true);
				gear4TField.setEnabled(true);
				gear5TField.setEnabled(true);
				gear6TField.setEnabled(true);
				// Slots 0 to 5 are parsed back with Integer.parseInt below, which works because
				// every assignment to them in this dialog stores an Integer.
				pignone1TField.setText(String.
						valueOf(datiInterni[1]));
				pignone2TField.setText(String.
						valueOf(datiInterni[4]));
				corona1TField.setText(String.
						valueOf(datiInterni[2]));
				corona2TField.setText(String.
						valueOf(datiInterni[5]));
				wheelCirc1TField.setText(String.
						valueOf(datiInterni[0]));
				wheelCirc2TField.setText(String.
						valueOf(datiInterni[3]));
				gear1TField.setText(String.
						valueOf(datiInterni[24]));
				System.out.println("marcia1="+datiInterni[24]);
				gear2TField.setText(String.
						valueOf(datiInterni[25]));
				gear3TField.setText(String.
						valueOf(datiInterni[26]));
				gear4TField.setText(String.
						valueOf(datiInterni[27]));
				gear5TField.setText(String.
						valueOf(datiInterni[28]));
				gear6TField.setText(String.
						valueOf(datiInterni[29]));
				gear1Default = Float.parseFloat(gear1TField.getText());
				gear2Default = Float.parseFloat(gear2TField.getText());
				gear3Default = Float.parseFloat(gear3TField.getText());
				gear4Default = Float.parseFloat(gear4TField.getText());
				gear5Default = Float.parseFloat(gear5TField.getText());
				gear6Default = Float.parseFloat(gear6TField.getText());
				
											
				pignone1Default = Integer.parseInt(pignone1TField.getText());
				corona1Default = Integer.parseInt(corona1TField.getText());
				wheelCirc1Default = Integer.parseInt(wheelCirc1TField.getText());
				pignone2Default = Integer.parseInt(pignone2TField.getText());
				corona2Default = Integer.parseInt(corona2TField.getText());
				wheelCirc2Default = Integer.parseInt(wheelCirc2TField.getText());
				defaultButton.setEnabled(true);
			}else{
				connectButton.setText(Language.string("Connetti"));
				readButton.setEnabled(false);
				continuousReadButton.setEnabled(false);
				applyButton.setEnabled(false);
				defaultButton.setEnabled(false);
				impulseSpeed1TField.setText("");
				impulseSpeed2TField.setText("");
				impulseRpmTField.setText("");
				pignone1TField.setText("");
				pignone2TField.setText("");
				corona1TField.setText("");
				corona2TField.setText("");				
				wheelCirc1TField.setText("");
				wheelCirc2TField.setText("");
				gear1TField.setText("");
				gear2TField.setText("");
				gear3TField.setText("");
				gear4TField.setText("");
				gear5TField.setText("");
				gear6TField.setText("");
				gear1TField.setEnabled(false);
				gear2TField.setEnabled(false);
				gear3TField.setEnabled(false);
				gear4TField.setEnabled(false);
				gear5TField.setEnabled(false);
				gear6TField.setEnabled(false);
				impulseSpeed1TField.setEnabled(false);
				impulseSpeed2TField.setEnabled(false);
				impulseRpmTField.setEnabled(false);
				pignone1TField.setEnabled(false);
				pignone2TField.setEnabled(false);
				corona1TField.setEnabled(false);
				corona2TField.setEnabled(false);
				wheelCirc1TField.setEnabled(false);
				wheelCirc2TField.setEnabled(false);				
			}						
		}		
		
		/**
		 * Clamps an integer field to [rangeMin, rangeMax], e.g. 150 in 1..100 becomes 100 and 0
		 * becomes 1. Text that is not an integer is replaced by defaultValue, which is not
		 * clamped, e.g. "abc" with default 15 gives "15".
		 */
		private void checkRange(JTextField tField, int rangeMin, int rangeMax, 
				int defaultValue) {
			int value;
			try {
				value = Integer.parseInt(tField.getText());
			} catch(NumberFormatException e) {
				tField.setText(String.valueOf(defaultValue));
				return;
			}
			if (value > rangeMax) {
				value = rangeMax;
			} else if (value < rangeMin) {
				value = rangeMin;
			}
			tField.setText(String.valueOf(value));
		}
		
		/**
		 * Only checks that the gear text parses as a float; otherwise it restores defaultValue,
		 * e.g. "x" with 2.4f becomes "2.4". No range is applied.
		 */
		private void checkGear(JTextField tField, float defaultValue) {
			try {
				float value = Float.valueOf(tField.getText())
						.floatValue();				
			} catch(NumberFormatException e) {
				e.printStackTrace();
				tField.setText(String.valueOf(defaultValue));
				return;
			}				
		}
		
		/**
		 * Reads one live line, or reports the error, disconnects and returns null, which
		 * scriviLinea only prints as a NullPointerException.
		 */
		public String acquisisciLinea(){
			
			String stringa;
			try{
				stringa = conn.readOnLineData();
			}catch (IOException ex) {
				JOptionPane.showMessageDialog(this,
						Language.string("Il sistema remoto non risponde," +
							"controllare la connessione"),Language.string("ATTENZIONE"),JOptionPane.ERROR_MESSAGE);
				disconnect();
				
				return null;
			}
			
			return stringa;
		}
		
		/**
		 * Reads speed 1, speed 2 and rpm from a $VALUE line, converts them through MeasuresUtil
		 * for the type in tipoMotoCan, and derives km/h and rpm. 0xFFFF (65535), whether sent or
		 * produced by the conversion, counts as no reading and shows 0. Any exception, a null line
		 * included, is only printed.
		 */
		public void scriviLinea(String stringa){
							
			int rawHardwareDataSpeed1 = 0xFFFF;
			int rawHardwareDataSpeed2 = 0xFFFF;
			int rawHardwareDataRpm = 0xFFFF;
			float speed1;
			float speed2;
			float rpm;
			
			
			try{
				String stringTempDataLine = stringa;
				StringTokenizer st;
				String stringTempPartialData = null;
				
					if(stringTempDataLine.startsWith("$VALUE")){
						st = new StringTokenizer(stringTempDataLine,",");
						
										
						// The first four tokens (the "$VALUE" tag and three fields after it) are
						// skipped; the fifth, sixth and seventh are speed 1, speed 2 and rpm.
						// Fewer than eleven tokens throws NoSuchElementException, which the
						// handler below catches and prints.
						stringTempPartialData = st.nextToken();
						stringTempPartialData = st.nextToken();
						stringTempPartialData = st.nextToken();
						stringTempPartialData = st.nextToken();
						stringTempPartialData = st.nextToken();
						rawHardwareDataSpeed1 = Integer.parseInt(stringTempPartialData);
						stringTempPartialData = st.nextToken();
						rawHardwareDataSpeed2 = Integer.parseInt(stringTempPartialData);
						stringTempPartialData = st.nextToken();
						rawHardwareDataRpm = Integer.parseInt(stringTempPartialData);
						stringTempPartialData = st.nextToken();
						stringTempPartialData = st.nextToken();
						stringTempPartialData = st.nextToken();
						stringTempPartialData = st.nextToken();
						// Up to five optional trailing tokens are read and discarded here.
						if(st.hasMoreTokens())
							stringTempPartialData = st.nextToken();
						if(st.hasMoreTokens()){
							stringTempPartialData = st.nextToken();
						}
						if(st.hasMoreTokens()){
							stringTempPartialData = st.nextToken();
						}
						if(st.hasMoreTokens()){
							stringTempPartialData = st.nextToken();
						}
						if(st.hasMoreTokens()){
							stringTempPartialData = st.nextToken();
						}
						// From here on the three raw values are the converted ones, and both the
						// formulas and the 0xFFFF checks use them.
						rawHardwareDataSpeed1 = MeasuresUtil.convertiValoreSpeedCan(
								rawHardwareDataSpeed1, 1, tipoMotoCan);
						rawHardwareDataSpeed2 = MeasuresUtil.convertiValoreSpeedCan(
								rawHardwareDataSpeed2, 2, tipoMotoCan);
						rawHardwareDataRpm = MeasuresUtil.convertiValoreRpmCan(
								rawHardwareDataRpm, tipoMotoCan);				
						
						// speed = 1/(raw*0.0000256) * 3.6 * pinion / crown * circumference / 1000.
						// With converted raw 1000, pinion 15, crown 45, circumference 2030:
						// 39.0625 * 3.6 = 140.625, * 15 / 45 = 46.875, * 2030 / 1000 = 95.156,
						// shown rounded to one decimal as 95.2. The arithmetic is float, so a raw
						// or crown of 0 gives infinity rather than an exception.
						speed1 = (float) ( 1/(rawHardwareDataSpeed1*0.0000256f)*
								3.6f*(pignone1Default)/corona1Default*wheelCirc1Default/1000
								);
						
						speed2 = (float) ((float) 1/(rawHardwareDataSpeed2*0.0000256f)*
								3.6f*(pignone2Default)/corona2Default*wheelCirc2Default/1000
								);
						
						// rpm = 1/(raw*0.0000016) * 60, so converted raw 1000 gives 625 * 60 =
						// 37500.0.
						rpm = (float) ((float) 1/(rawHardwareDataRpm*0.0000016f)*
								60
								);
						if(rawHardwareDataSpeed1 != 0xFFFF){
							// Raw speed shows 1/(raw*0.0000256) * impulse count * 3600, rounded to
							// one decimal; raw 1000 with 1 impulse gives 39.0625 * 3600 =
							// 140625.0. The impulse count is asked of conn for every line.
							rawSpeed1TField.setText(Float.toString(((float) Math.round(
								((float) 1/(rawHardwareDataSpeed1*0.0000256f))*
								(conn.getImpulseSpeed1())
								*3600*10))/10));
							speed1TField.setText(Float.toString(((float)
																Math.round(speed1*10))/10));
						}
						else{
							rawSpeed1TField.setText("0");
							speed1TField.setText("0");
						}
						
						if(rawHardwareDataSpeed2 != 0xFFFF){
							rawSpeed2TField.setText(Float.toString(((float) Math.round(
								((float) 1/(rawHardwareDataSpeed2*0.0000256f))*
								(conn.getImpulseSpeed2())
								*3600*10))/10));
							speed2TField.setText(Float.toString(((float)
									Math.round(speed2*10))/10));
						}
						else{
							rawSpeed2TField.setText("0");
							speed2TField.setText("0");
						}
						
						if(rawHardwareDataRpm != 0xFFFF){							
							// Raw rpm shows 1/(raw*0.0000016) * 60 * impulse count, rounded to one
							// decimal.
							rawRpmTField.setText(Float.toString(((float) Math.round(((float) 1/(
											rawHardwareDataRpm*0.0000016f))*60*
								(conn.getImpulseRpm())*10))/10));
							rpmTField.setText(Float.toString(((float)
									Math.round(rpm*10))/10));
						}
						else{
							rpmTField.setText("0");
							rawRpmTField.setText("0");
						}
					}												
			}catch(Exception ex){
				ex.printStackTrace();}
		}
		
		/**
		 * Same locking as the analog tab, without a sensor button.
		 */
		public void continuosMode(boolean attiva){
			if(attiva){
				continuousReadButton.setText(Language.string("Stop Acquisizione"));
				readButton.setEnabled(false);
				connectButton.setEnabled(false);				
				applyButton.setEnabled(false);
				defaultButton.setEnabled(false); 
			}else{
				continuousReadButton.setText(Language.string("Acquisisci continuo"));
				readButton.setEnabled(true);
				connectButton.setEnabled(true);				
				applyButton.setEnabled(true);		
				defaultButton.setEnabled(true);
			}
			
		}
		
		/**
		 * Clamps impulse counts and teeth to 1..100 and circumferences to 1..3000, falling back to
		 * the device's impulse counts and the outer transmission values for non-numeric text;
		 * gears are only checked to parse. The three impulse checks share one try, so if asking
		 * the device fails, that impulse field and those after it stay unchecked and the error is
		 * printed.
		 */
		public void controllaValori(){
			
			try {
				checkRange(impulseSpeed1TField, 1, 100, conn.getImpulseSpeed1());
				checkRange(impulseSpeed2TField, 1, 100, conn.getImpulseSpeed2());
				checkRange(impulseRpmTField, 1, 100, conn.getImpulseRpm());
			} catch (IOException e) {
				e.printStackTrace();
			}
			checkRange(pignone1TField, 1, 100, pignone1Default);
			checkRange(pignone2TField, 1, 100, pignone2Default);
			checkRange(corona1TField, 1, 100, corona1Default);
			checkRange(corona2TField, 1, 100, corona2Default);
			checkRange(wheelCirc1TField, 1, 3000, wheelCirc1Default);
			checkRange(wheelCirc2TField, 1, 3000, wheelCirc2Default);
			checkGear(gear1TField, gear1Default);
			checkGear(gear2TField, gear2Default);
			checkGear(gear3TField, gear3Default);
			checkGear(gear4TField, gear4Default);
			checkGear(gear5TField, gear5Default);
			checkGear(gear6TField, gear6Default);												
		}

		public void actionPerformed(ActionEvent evt)
		{
			if (evt.getSource() == applyButton)
			{
				// Apply validates, stores the transmission in slots 0 to 5 and the gears in 24 to
				// 29, then writes to the device; Connect stays disabled meanwhile.
				connectButton.setEnabled(false);
				controllaValori();
				datiInterni[0] = Integer.parseInt(wheelCirc1TField.getText());
				datiInterni[1] = Integer.parseInt(pignone1TField.getText());
				datiInterni[2] = Integer.parseInt(corona1TField.getText());
				datiInterni[3] = Integer.parseInt(wheelCirc2TField.getText());
				datiInterni[4] = Integer.parseInt(pignone2TField.getText());
				datiInterni[5] = Integer.parseInt(corona2TField.getText());
				datiInterni[24] = Float.parseFloat(gear1TField.getText());
				datiInterni[25] = Float.parseFloat(gear2TField.getText());
				datiInterni[26] = Float.parseFloat(gear3TField.getText());
				datiInterni[27] = Float.parseFloat(gear4TField.getText());
				datiInterni[28] = Float.parseFloat(gear5TField.getText());
				datiInterni[29] = Float.parseFloat(gear6TField.getText());
				try
				{
					// Impulse counts go to the device through setSettings, separately from the
					// $SETTINGS line, which does not carry them; that line then also resends the
					// analog slots of datiInterni. A write error is reported, the link is dropped
					// and the method returns.
					conn.setSettings(Integer.parseInt(impulseSpeed1TField
							.getText()), Integer
							.parseInt(impulseSpeed2TField.getText()),
							Integer.parseInt(impulseRpmTField.getText()));
					conn.scriviInternalSettings(createLineSettings());
				} catch (IOException ex)
				{
					JOptionPane.showMessageDialog(this, Language
							.string("Il sistema remoto non risponde,controllare la connessione"),
							Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
					disconnect();
					return;
				}
				try
				{
					// The event thread then sleeps 500 ms, freezing the dialog, before the impulse
					// counts are read back into the fields, so they show what the device reports
					// rather than what was typed.
					Thread.sleep(500);
				} catch (InterruptedException ex)
				{
					ex.printStackTrace();
				}
				try
				{
					// aggiorno i textField
					impulseSpeed1TField.setText(Integer.toString(conn.getImpulseSpeed1()));
					impulseSpeed2TField.setText(Integer.toString(conn.getImpulseSpeed2()));
					impulseRpmTField.setText(Integer.toString(conn.getImpulseRpm()));
				} catch (IOException ex)
				{
					ex.printStackTrace();
				}
				// The fields, already clamped, become the values the speed formulas and later
				// fallbacks use.
				pignone1Default = Integer.parseInt(pignone1TField.getText());
				corona1Default = Integer.parseInt(corona1TField.getText());
				wheelCirc1Default = Integer.parseInt(wheelCirc1TField.getText());
				pignone2Default = Integer.parseInt(pignone2TField.getText());
				corona2Default = Integer.parseInt(corona2TField.getText());
				wheelCirc2Default = Integer.parseInt(wheelCirc2TField.getText());
				gear1Default = Float.parseFloat(gear1TField.getText());
				gear2Default = Float.parseFloat(gear2TField.getText());
				gear3Default = Float.parseFloat(gear3TField.getText());
				gear4Default = Float.parseFloat(gear4TField.getText());
				gear5Default = Float.parseFloat(gear5TField.getText());
				gear6Default = Float.parseFloat(gear6TField.getText());
				// Apply is disabled until the next key press, and Connect returns only outside
				// continuous mode.
				applyButton.setEnabled(false);
				if (continusMode == false)
				{
					connectButton.setEnabled(true);
				}
				
			} else if (evt.getSource() == readButton)
			{
				connectButton.setEnabled(false);
				scriviLinea(acquisisciLinea());
				connectButton.setEnabled(true);
			}
			else if (evt.getSource()==defaultButton)
			{						
				// Copies the 37 slots of dataIniziali into datiInterni and refreshes both editor
				// panels and the AllPanel labels, with Connect disabled meanwhile; nothing is sent
				// to the device.
				connectButton.setEnabled(false);
				for (int i=0;i<37;i++)
				{
					datiInterni[i]=dataIniziali[i];
				}
				
				analogPanel.usaDatiDefault();
				digitalPanel.usaDatiDefault();
				pignone1Default = Integer.parseInt(pignone1TField.getText());
				corona1Default = Integer.parseInt(corona1TField.getText());
				wheelCirc1Default = Integer.parseInt(wheelCirc1TField.getText());
				pignone2Default = Integer.parseInt(pignone2TField.getText());
				corona2Default = Integer.parseInt(corona2TField.getText());
				wheelCirc2Default = Integer.parseInt(wheelCirc2TField.getText());
				gear1Default = Float.parseFloat(gear1TField.getText());
				gear2Default = Float.parseFloat(gear2TField.getText());
				gear3Default = Float.parseFloat(gear3TField.getText());
				gear4Default = Float.parseFloat(gear4TField.getText());
				gear5Default = Float.parseFloat(gear5TField.getText());
				gear6Default = Float.parseFloat(gear6TField.getText());
				connectButton.setEnabled(true);	
				allPan.aggiornaNomi(false);
			}
		}

		public void keyReleased(KeyEvent arg0) {
		}

		public void keyTyped(KeyEvent arg0) {
		}

		/**
		 * Any key press in an editor enables Apply while connected, unless the continuous button
		 * carries the stop label.
		 */
		public void keyPressed(KeyEvent arg0) {
			if (conn.isConnected()
					&& continuousReadButton.getText() != Language
					.string("Stop Acquisizione"))
			{
				applyButton.setEnabled(true);
			}
		}
}

	/**
	 * Read-only tab for every channel of a live line: eight scaled analog inputs named from
	 * datiInterni, both speeds, rpm, and ten multi channels whose names and values come from
	 * DanasDataStructure for the current type. It shares the outer scaling ranges and transmission
	 * values with the other tabs and keeps no settings of its own.
	 */
	private class AllPanel extends JPanel implements ActionListener, KeyListener  {

		private static final long serialVersionUID = 1L;

        // read single value
		private JButton readButton;
        // read continuos button
		private JButton continuousReadButton;
        // Connect/Disconnect button
		private JButton connectButton;

        // group the analog fields
		private JTextField analog1;
		private JTextField analog2;
		private JTextField analog3;
		private JTextField analog4;
		private JTextField analog5;
		private JTextField analog6;
		private JTextField analog7;
		private JTextField analog8;

        // group the multiplicated fields
		private JTextField multi1;
		private JTextField multi2;
		private JTextField multi3;
		private JTextField multi4;
		private JTextField multi5;
		private JTextField multi6;
		private JTextField multi7;
		private JTextField multi8;
		private JTextField multi9;
		private JTextField multi10;

		JLabel analog1Label;
		JLabel analog2Label;
		JLabel analog3Label;
		JLabel analog4Label;
		JLabel analog5Label;
		JLabel analog6Label;
		JLabel analog7Label;
		JLabel analog8Label;

		JLabel multi1Label;
		JLabel multi2Label;
		JLabel multi3Label;
		JLabel multi4Label;
		JLabel multi5Label;
		JLabel multi6Label;
		JLabel multi7Label;
		JLabel multi8Label;
		JLabel multi9Label;
		JLabel multi10Label;

		JLabel rpmLabel;
		JLabel vel1Label;
		JLabel vel2Label;

        // group the rpm field
		private JTextField rpm;
        // campi velocita
		private JTextField vel1;
		private JTextField vel2;


		public AllPanel()
		{

			// Read is handled by this panel, while continuous and Connect go to the outer dialog.
			JPanel buttonPanel = new JPanel();
			readButton = new JButton(Language.string("Acquisisci"));
			readButton.addActionListener(this);

			continuousReadButton = new JButton(Language
					.string("Acquisisci continuo"));
			continuousReadButton.addActionListener(OnLineDialog.this);

			connectButton = new JButton(Language.string("Connetti"));
			connectButton.addActionListener(OnLineDialog.this);

			buttonPanel.add(readButton);
			buttonPanel.add(continuousReadButton);
			buttonPanel.add(connectButton);

			buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));

			// Four 2-by-6 grids, each a label row over a field row: analog 1 to 4 and rpm, analog
			// 5 to 8 and speed 1, multi 1 to 5 and speed 2, multi 6 to 10.
			JPanel line1Panel = new JPanel(new GridLayout(2, 6, 10, 0));
			JPanel line2Panel = new JPanel(new GridLayout(2, 6, 10, 0));
			JPanel line3Panel = new JPanel(new GridLayout(2, 6, 10, 0));
			JPanel line4Panel = new JPanel(new GridLayout(2, 6, 10, 0));

			JPanel settingsPanel = new JPanel(new GridLayout(4, 0, 0, 7));
			JPanel settingsPanelBorder = new JPanel(new BorderLayout());


			// All fields of this tab are display-only.
			analog1 = new JTextField(5);
			analog1.setHorizontalAlignment(JTextField.RIGHT);
			analog1.setEditable(false);
			analog2 = new JTextField(5);
			analog2.setHorizontalAlignment(JTextField.RIGHT);
			analog2.setEditable(false);
			analog3 = new JTextField(5);
			analog3.setHorizontalAlignment(JTextField.RIGHT);
			analog3.setEditable(false);
			analog4 = new JTextField(5);
			analog4.setHorizontalAlignment(JTextField.RIGHT);
			analog4.setEditable(false);
			analog5 = new JTextField(5);
			analog5.setHorizontalAlignment(JTextField.RIGHT);
			analog5.setEditable(false);
			analog6 = new JTextField(5);
			analog6.setHorizontalAlignment(JTextField.RIGHT);
			analog6.setEditable(false);
			analog7 = new JTextField(5);
			analog7.setHorizontalAlignment(JTextField.RIGHT);
			analog7.setEditable(false);
			analog8 = new JTextField(5);
			analog8.setHorizontalAlignment(JTextField.RIGHT);
			analog8.setEditable(false);

			multi1 = new JTextField(5);
			multi1.setHorizontalAlignment(JTextField.RIGHT);
			multi1.setEditable(false);
			multi2 = new JTextField(5);
			multi2.setHorizontalAlignment(JTextField.RIGHT);
			multi2.setEditable(false);
			multi3 = new JTextField(5);
			multi3.setHorizontalAlignment(JTextField.RIGHT);
			multi3.setEditable(false);
			multi4 = new JTextField(5);
			multi4.setHorizontalAlignment(JTextField.RIGHT);
			multi4.setEditable(false);
			multi5 = new JTextField(5);
			multi5.setHorizontalAlignment(JTextField.RIGHT);
			multi5.setEditable(false);
			multi6 = new JTextField(5);
			multi6.setHorizontalAlignment(JTextField.RIGHT);
			multi6.setEditable(false);
			multi7 = new JTextField(5);
			multi7.setHorizontalAlignment(JTextField.RIGHT);
			multi7.setEditable(false);
			multi8 = new JTextField(5);
			multi8.setHorizontalAlignment(JTextField.RIGHT);
			multi8.setEditable(false);
			multi9 = new JTextField(5);
			multi9.setHorizontalAlignment(JTextField.RIGHT);
			multi9.setEditable(false);
			multi10 = new JTextField(5);
			multi10.setHorizontalAlignment(JTextField.RIGHT);
			multi10.setEditable(false);

			rpm = new JTextField(5);
			rpm.setHorizontalAlignment(JTextField.RIGHT);
			rpm.setEditable(false);
			vel1 = new JTextField(5);
			vel1.setHorizontalAlignment(JTextField.RIGHT);
			vel1.setEditable(false);
			vel2 = new JTextField(5);
			vel2.setHorizontalAlignment(JTextField.RIGHT);
			vel2.setEditable(false);

			analog1Label = new JLabel(Language.string("Analog1:"));
			analog1Label.setHorizontalAlignment(JLabel.CENTER);
			analog2Label = new JLabel(Language.string("Analog2:"));
			analog2Label.setHorizontalAlignment(JLabel.CENTER);
			analog3Label = new JLabel(Language.string("Analog3:"));
			analog3Label.setHorizontalAlignment(JLabel.CENTER);
			analog4Label = new JLabel(Language.string("Analog4:"));
			analog4Label.setHorizontalAlignment(JLabel.CENTER);
			analog5Label = new JLabel(Language.string("Analog5:"));
			analog5Label.setHorizontalAlignment(JLabel.CENTER);
			analog6Label = new JLabel(Language.string("Analog6:"));
			analog6Label.setHorizontalAlignment(JLabel.CENTER);
			analog7Label = new JLabel(Language.string("Analog7:"));
			analog7Label.setHorizontalAlignment(JLabel.CENTER);
			analog8Label = new JLabel(Language.string("Analog8:"));
			analog8Label.setHorizontalAlignment(JLabel.CENTER);

			multi1Label = new JLabel(Language.string("multi1:"));
			multi1Label.setHorizontalAlignment(JLabel.CENTER);
			multi2Label = new JLabel(Language.string("multi2:"));
			multi2Label.setHorizontalAlignment(JLabel.CENTER);
			multi3Label = new JLabel(Language.string("multi3:"));
			multi3Label.setHorizontalAlignment(JLabel.CENTER);
			multi4Label = new JLabel(Language.string("multi4:"));
			multi4Label.setHorizontalAlignment(JLabel.CENTER);
			multi5Label = new JLabel(Language.string("multi5:"));
			multi5Label.setHorizontalAlignment(JLabel.CENTER);
			multi6Label = new JLabel(Language.string("multi6:"));
			multi6Label.setHorizontalAlignment(JLabel.CENTER);			
			multi7Label = new JLabel(Language.string("multi7:"));
			multi7Label.setHorizontalAlignment(JLabel.CENTER);
			multi8Label = new JLabel(Language.string("multi8:"));
			multi8Label.setHorizontalAlignment(JLabel.CENTER);
			multi9Label = new JLabel(Language.string("multi9:"));
			multi9Label.setHorizontalAlignment(JLabel.CENTER);
			multi10Label = new JLabel(Language.string("multi10:"));
			multi10Label.setHorizontalAlignment(JLabel.CENTER);			

			rpmLabel = new JLabel(Language.string("Rpm:"));
			rpmLabel.setHorizontalAlignment(JLabel.CENTER);
			vel1Label = new JLabel(Language.string("Vel1:"));
			vel1Label.setHorizontalAlignment(JLabel.CENTER);
			vel2Label = new JLabel(Language.string("Vel2:"));
			vel2Label.setHorizontalAlignment(JLabel.CENTER);


			line1Panel.add(analog1Label);
			line1Panel.add(analog2Label);
			line1Panel.add(analog3Label);
			line1Panel.add(analog4Label);
			line1Panel.add(new JLabel(""));
			line1Panel.add(rpmLabel);
			line1Panel.add(analog1);
			line1Panel.add(analog2);
			line1Panel.add(analog3);
			line1Panel.add(analog4);
			line1Panel.add(new JLabel(""));
			line1Panel.add(rpm);
			line2Panel.add(analog5Label);
			line2Panel.add(analog6Label);
			line2Panel.add(analog7Label);
			line2Panel.add(analog8Label);
			line2Panel.add(new JLabel(""));
			line2Panel.add(vel1Label);
			line2Panel.add(analog5);
			line2Panel.add(analog6);
			line2Panel.add(analog7);
			line2Panel.add(analog8);
			line2Panel.add(new JLabel(""));
			line2Panel.add(vel1);
			line3Panel.add(multi1Label);
			line3Panel.add(multi2Label);
			line3Panel.add(multi3Label);
			line3Panel.add(multi4Label);
			line3Panel.add(multi5Label);
			line3Panel.add(vel2Label);
			line3Panel.add(multi1);
			line3Panel.add(multi2);
			line3Panel.add(multi3);
			line3Panel.add(multi4);
			line3Panel.add(multi5);
			line3Panel.add(vel2);
			line4Panel.add(multi6Label);
			line4Panel.add(multi7Label);
			line4Panel.add(multi8Label);
			line4Panel.add(multi9Label);
			line4Panel.add(multi10Label);
			line4Panel.add(new JLabel(""));
			line4Panel.add(multi6);
			line4Panel.add(multi7);
			line4Panel.add(multi8);
			line4Panel.add(multi9);
			line4Panel.add(multi10);
			line4Panel.add(new JLabel(""));

			// aggiornaNomi(true) first runs inizializzaDataDefault, which creates datiInterni for
			// the first time during construction, so the labels can read their names from it; it
			// has to come after all labels exist.
			aggiornaNomi(true);

			settingsPanel.add(line1Panel);
			settingsPanel.add(line2Panel);
			settingsPanel.add(line3Panel);
			settingsPanel.add(line4Panel);			

			settingsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 5));

			settingsPanelBorder.setBorder(BorderFactory.createTitledBorder(Language
					.string("Canali disponibili")));
			settingsPanelBorder.add(settingsPanel,  BorderLayout.CENTER);


			setLayout(new BorderLayout());

			add(settingsPanelBorder,BorderLayout.CENTER);

			add(buttonPanel, BorderLayout.SOUTH);

			// Starts with the read and continuous buttons disabled.
			setConnected(false);

		}

		/**
		 * Sets the eight analog labels to the names in datiInterni and the ten multi labels to
		 * DanasDataStructure's names for tipoMotoGlobale at indices 0 to 9. With inizializza true
		 * it first reloads all arrays from built-in values and the settings file, which also
		 * resets tipoMotoGlobale from slot 36.
		 */
		public void aggiornaNomi(boolean inizializza)
		{
			if (inizializza)
			{
				inizializzaDataDefault();
			}
			analog1Label.setText(String.valueOf(datiInterni[6]));
			analog2Label.setText(String.valueOf(datiInterni[9]));
			analog3Label.setText(String.valueOf(datiInterni[12]));
			analog4Label.setText(String.valueOf(datiInterni[15]));
			analog5Label.setText(String.valueOf(datiInterni[18]));
			analog6Label.setText(String.valueOf(datiInterni[21]));
			analog7Label.setText(String.valueOf(datiInterni[30]));
			analog8Label.setText(String.valueOf(datiInterni[33]));

			multi1Label.setText(DanasDataStructure.getInstance().getNomeMulti(tipoMotoGlobale, 0));
			multi2Label.setText(DanasDataStructure.getInstance().getNomeMulti(tipoMotoGlobale, 1));
			multi3Label.setText(DanasDataStructure.getInstance().getNomeMulti(tipoMotoGlobale, 2));
			multi4Label.setText(DanasDataStructure.getInstance().getNomeMulti(tipoMotoGlobale, 3));
			multi5Label.setText(DanasDataStructure.getInstance().getNomeMulti(tipoMotoGlobale, 4));
			multi6Label.setText(DanasDataStructure.getInstance().getNomeMulti(tipoMotoGlobale, 5));
			multi7Label.setText(DanasDataStructure.getInstance().getNomeMulti(tipoMotoGlobale, 6));
			multi8Label.setText(DanasDataStructure.getInstance().getNomeMulti(tipoMotoGlobale, 7));
			multi9Label.setText(DanasDataStructure.getInstance().getNomeMulti(tipoMotoGlobale, 8));
			multi10Label.setText(DanasDataStructure.getInstance().getNomeMulti(tipoMotoGlobale, 9));	
		}

        /**
         * Refreshes the names with the default data
         */
        public void usaDatiDefault() {
            // carica i valori di default
            aggiornaNomi(false);
        }

        /**
         * set changes
         * 
         * @param connected
         */
        public void setConnected(boolean connected) {
            // Connecting relabels from the datiInterni just loaded; disconnecting changes only the
            // buttons and keeps the labels and last readings.
            if (connected) {
                aggiornaNomi(false);
                connectButton.setText(Language.string("Disconnetti"));
                readButton.setEnabled(true);
                continuousReadButton.setEnabled(true);
            } else {
                connectButton.setText(Language.string("Connetti"));
                readButton.setEnabled(false);
                continuousReadButton.setEnabled(false);
            }
        }

        /**
         * reads one line of live data from the device
         * 
         * @return the live data read, or null if the device does not answer
         */
        public String acquisisciLinea() {
            // Before returning null it shows the error and calls disconnect, which marks every tab
            // disconnected.
            try {
                return conn.readOnLineData();
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(this, Language.string("Il sistema remoto non risponde,controllare la connessione"),
                        Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
                disconnect();
                return null;
            }
        }

        /**
         * write one line retrieved from the device to the fields
         * 
         * @param stringa
         *            is the string to interpret.
         */
        public void scriviLinea(String stringa) {
            // Token layout: 0 tag, 1 skipped, 2 and 3 inputs 3 and 4, 4 to 6 speed 1, speed 2 and
            // rpm, 7 and 8 skipped, 9 and 10 inputs 1 and 2, then optionally 11 to 14 inputs 5 to
            // 8 and 15 to 24 multi 1 to 10, each 0 when absent, and 25 a type code. A malformed or
            // null line throws before any field is written and is only printed.
            String stringTempPartialData = null;
            String stringTempDataLine;
            int rawAnalog1, rawAnalog2, rawAnalog3, rawAnalog4, rawAnalog5, rawAnalog6, rawAnalog7, rawAnalog8;
            int rawmulti1 = 0;
            int rawmulti2 = 0;
            int rawmulti3 = 0;
            int rawmulti4 = 0;
            int rawmulti5 = 0;
            int rawmulti6 = 0;
            int rawmulti7 = 0;
            int rawmulti8 = 0;
            int rawmulti9 = 0;
            int rawmulti10 = 0;
            // tipoMoto starts at 8, the code getTipoModo returns for unknown types, and stays 8
            // when the line has no type token.
            int tipoMoto = 8;
            int rawHardwareDataSpeed1 = 0xFFFF;
            int rawHardwareDataSpeed2 = 0xFFFF;
            int rawHardwareDataRpm = 0xFFFF;
            try {
                stringTempDataLine = stringa;
                // live data lines start with $VALUE
                if (stringTempDataLine.startsWith("$VALUE")) {
                    StringTokenizer st = new StringTokenizer(stringTempDataLine, ",");
                    // discard the $VALUE
                    stringTempPartialData = st.nextToken();
                    // discard the next field
                    stringTempPartialData = st.nextToken();
                    // front
                    stringTempPartialData = st.nextToken();
                    rawAnalog3 = Integer.valueOf(stringTempPartialData).intValue();
                    // rear
                    stringTempPartialData = st.nextToken();
                    rawAnalog4 = Integer.valueOf(stringTempPartialData).intValue();
                    // speed 1
                    stringTempPartialData = st.nextToken();
                    rawHardwareDataSpeed1 = Integer.parseInt(stringTempPartialData);
                    // speed 2
                    stringTempPartialData = st.nextToken();
                    rawHardwareDataSpeed2 = Integer.parseInt(stringTempPartialData);
                    // rpm
                    stringTempPartialData = st.nextToken();
                    rawHardwareDataRpm = Integer.parseInt(stringTempPartialData);
                    // two fields are ignored
                    stringTempPartialData = st.nextToken();
                    stringTempPartialData = st.nextToken();
                    // the A1
                    stringTempPartialData = st.nextToken();
                    rawAnalog1 = Integer.valueOf(stringTempPartialData).intValue();
                    // the A2
                    stringTempPartialData = st.nextToken();
                    rawAnalog2 = Integer.valueOf(stringTempPartialData).intValue();
                    // the A5
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawAnalog5 = Integer.valueOf(stringTempPartialData).intValue();
                    } else
                        rawAnalog5 = 0;
                    // the A6
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawAnalog6 = Integer.valueOf(stringTempPartialData).intValue();
                    } else
                        rawAnalog6 = 0;
                    // the A7
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawAnalog7 = Integer.valueOf(stringTempPartialData).intValue();
                    } else
                        rawAnalog7 = 0;
                    // the A8
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawAnalog8 = Integer.valueOf(stringTempPartialData).intValue();
                    } else
                        rawAnalog8 = 0;
                    // multiplied fields
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawmulti1 = Integer.valueOf(stringTempPartialData).intValue();
                    }
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawmulti2 = Integer.valueOf(stringTempPartialData).intValue();
                    }
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawmulti3 = Integer.valueOf(stringTempPartialData).intValue();
                    }
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawmulti4 = Integer.valueOf(stringTempPartialData).intValue();
                    }
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawmulti5 = Integer.valueOf(stringTempPartialData).intValue();
                    }
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawmulti6 = Integer.valueOf(stringTempPartialData).intValue();
                    }
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawmulti7 = Integer.valueOf(stringTempPartialData).intValue();
                    }
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawmulti8 = Integer.valueOf(stringTempPartialData).intValue();
                    }
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawmulti9 = Integer.valueOf(stringTempPartialData).intValue();
                    }
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        rawmulti10 = Integer.valueOf(stringTempPartialData).intValue();
                    }
                    if (st.hasMoreTokens()) {
                        stringTempPartialData = st.nextToken();
                        // The line's type code goes through getTipoModo, e.g. 8 becomes 22 and an
                        // unlisted 9 becomes 8.
                        tipoMoto = getTipoModo(Integer.valueOf(stringTempPartialData).intValue());
                    }
                    // i dati grezzi di velocita' e rpm vengono convertiti con i
                    // valori previsti per il can
                    rawHardwareDataSpeed1 = MeasuresUtil.convertiValoreSpeedCan(rawHardwareDataSpeed1, 1, tipoMotoCan);
                    rawHardwareDataSpeed2 = MeasuresUtil.convertiValoreSpeedCan(rawHardwareDataSpeed2, 2, tipoMotoCan);
                    rawHardwareDataRpm = MeasuresUtil.convertiValoreRpmCan(rawHardwareDataRpm, tipoMotoCan);
                    // calcola velocita' e rpm con i parametri di default
                    float speed1 = (float) (1 / (rawHardwareDataSpeed1 * 0.0000256f)) * 3.6f * pignone1Default / corona1Default
                            * wheelCirc1Default / 1000f;

                    float speed2 = (float) (1 / (rawHardwareDataSpeed2 * 0.0000256f)) * 3.6f * pignone2Default / corona2Default
                            * wheelCirc2Default / 1000f;

                    // Speeds and rpm use the digital tab's formulas with the outer pinion, crown
                    // and circumference values; converted raw 1000 gives an rpm of 37500.0.
                    float rpmF = (float) (1 / (rawHardwareDataRpm * 0.0000016f)) * 60f;

                    // 0xFFFF after conversion marks a missing reading, shown as 0.
                    if (rawHardwareDataSpeed1 != 0xFFFF)
                        vel1.setText(Float.toString((float) Math.round(speed1 * 10) / 10));
                    else
                        vel1.setText("0");
                    if (rawHardwareDataSpeed2 != 0xFFFF)
                        vel2.setText(Float.toString((float) Math.round(speed2 * 10) / 10));
                    else
                        vel2.setText("0");
                    if (rawHardwareDataRpm != 0xFFFF)
                        rpm.setText(Float.toString((float) Math.round(rpmF * 10) / 10));
                    else
                        rpm.setText("0");
                    float analog1V, analog4V, analog3V, analog2V, analog5V, analog6V, analog7V, analog8V;
                    // Scaling matches the analog tab: raw 0 gives min and raw 1023 gives max,
                    // mirrored when min is above max; Math.abs returns a float here, so the
                    // division by 1023 stays in floating point.
                    if (analog1MinDefault > analog1MaxDefault) {
                        rawAnalog1 = 1023 - rawAnalog1;
                        analog1V = (Math.abs(analog1MaxDefault - analog1MinDefault) / 1023) * rawAnalog1 + analog1MaxDefault;
                    } else
                        analog1V = (Math.abs(analog1MaxDefault - analog1MinDefault) / 1023) * rawAnalog1 + analog1MinDefault;
                    // analog2
                    if (analog2MinDefault > analog2MaxDefault) {
                        rawAnalog2 = 1023 - rawAnalog2;
                        analog2V = (Math.abs(analog2MaxDefault - analog2MinDefault) / 1023) * rawAnalog2 + analog2MaxDefault;
                    } else
                        analog2V = (Math.abs(analog2MaxDefault - analog2MinDefault) / 1023) * rawAnalog2 + analog2MinDefault;
                    // front
                    if (frontMinDefault > frontMaxDefault) {
                        rawAnalog3 = 1023 - rawAnalog3;
                        analog3V = (Math.abs(frontMaxDefault - frontMinDefault) / 1023) * rawAnalog3 + frontMaxDefault;
                    } else
                        analog3V = (Math.abs(frontMaxDefault - frontMinDefault) / 1023) * rawAnalog3 + frontMinDefault;
                    // rear
                    if (rearMinDefault > rearMaxDefault) {
                        rawAnalog4 = 1023 - rawAnalog4;
                        analog4V = (Math.abs(rearMaxDefault - rearMinDefault) / 1023) * rawAnalog4 + rearMaxDefault;
                    } else
                        analog4V = (Math.abs(rearMaxDefault - rearMinDefault) / 1023) * rawAnalog4 + rearMinDefault;
                    // analog5
                    if (analog5MinDefault > analog5MaxDefault) {
                        rawAnalog5 = 1023 - rawAnalog5;
                        analog5V = (Math.abs(analog5MaxDefault - analog5MinDefault) / 1023) * rawAnalog5 + analog5MaxDefault;
                    } else
                        analog5V = (Math.abs(analog5MaxDefault - analog5MinDefault) / 1023) * rawAnalog5 + analog5MinDefault;
                    // analog6
                    if (analog6MinDefault > analog6MaxDefault) {
                        rawAnalog6 = 1023 - rawAnalog6;
                        analog6V = (Math.abs(analog6MaxDefault - analog6MinDefault) / 1023) * rawAnalog6 + analog6MaxDefault;
                    } else
                        analog6V = (Math.abs(analog6MaxDefault - analog6MinDefault) / 1023) * rawAnalog6 + analog6MinDefault;
                    // analog7
                    if (analog7MinDefault > analog7MaxDefault) {
                        rawAnalog7 = 1023 - rawAnalog7;
                        analog7V = (Math.abs(analog7MaxDefault - analog7MinDefault) / 1023) * rawAnalog7 + analog7MaxDefault;
                    } else
                        analog7V = (Math.abs(analog7MaxDefault - analog7MinDefault) / 1023) * rawAnalog7 + analog7MinDefault;
                    // analog8
                    if (analog8MinDefault > analog8MaxDefault) {
                        rawAnalog8 = 1023 - rawAnalog8;
                        analog8V = (Math.abs(analog8MaxDefault - analog8MinDefault) / 1023) * rawAnalog8 + analog8MaxDefault;
                    } else
                        analog8V = (Math.abs(analog8MaxDefault - analog8MinDefault) / 1023) * rawAnalog8 + analog8MinDefault;
                    // se il tipo di moto cambia vengono aggiornati i nomi
                    if (tipoMoto != tipoMotoGlobale) {
                        // A line without a type token carries 8, so if tipoMotoGlobale holds
                        // another value the labels switch to the names for 8; labels change before
                        // the values below are written.
                        tipoMotoGlobale = tipoMoto;
                        aggiornaNomi(false);
                    }
                    // Analog values are cut to 6 characters, not rounded.
                    analog1.setText(troncaStringa(Float.toString(analog1V)));
                    analog2.setText(troncaStringa(Float.toString(analog2V)));
                    analog3.setText(troncaStringa(Float.toString(analog3V)));
                    analog4.setText(troncaStringa(Float.toString(analog4V)));
                    analog5.setText(troncaStringa(Float.toString(analog5V)));
                    analog6.setText(troncaStringa(Float.toString(analog6V)));
                    analog7.setText(troncaStringa(Float.toString(analog7V)));
                    analog8.setText(troncaStringa(Float.toString(analog8V)));
                    // Multi values are scaled for getTipoModo(tipoMotoCan), the type read from the
                    // device at connect, while their labels follow tipoMotoGlobale; channel index
                    // i pairs with rawmulti i+1, and each result is cut to 6 characters.
                    multi1.setText(troncaStringa(Double.toString(DanasDataStructure.getInstance().getValoreCanaleMulti(0,
                            getTipoModo(tipoMotoCan), rawmulti1))));
                    multi2.setText(troncaStringa(Double.toString(DanasDataStructure.getInstance().getValoreCanaleMulti(1,
                            getTipoModo(tipoMotoCan), rawmulti2))));
                    multi3.setText(troncaStringa(Double.toString(DanasDataStructure.getInstance().getValoreCanaleMulti(2,
                            getTipoModo(tipoMotoCan), rawmulti3))));
                    multi4.setText(troncaStringa(Double.toString(DanasDataStructure.getInstance().getValoreCanaleMulti(3,
                            getTipoModo(tipoMotoCan), rawmulti4))));
                    multi5.setText(troncaStringa(Double.toString(DanasDataStructure.getInstance().getValoreCanaleMulti(4,
                            getTipoModo(tipoMotoCan), rawmulti5))));
                    multi6.setText(troncaStringa(Double.toString(DanasDataStructure.getInstance().getValoreCanaleMulti(5,
                            getTipoModo(tipoMotoCan), rawmulti6))));
                    multi7.setText(troncaStringa(Double.toString(DanasDataStructure.getInstance().getValoreCanaleMulti(6,
                            getTipoModo(tipoMotoCan), rawmulti7))));
                    multi8.setText(troncaStringa(Double.toString(DanasDataStructure.getInstance().getValoreCanaleMulti(7,
                            getTipoModo(tipoMotoCan), rawmulti8))));
                    multi9.setText(troncaStringa(Double.toString(DanasDataStructure.getInstance().getValoreCanaleMulti(8,
                            getTipoModo(tipoMotoCan), rawmulti9))));
                    multi10.setText(troncaStringa(Double.toString(DanasDataStructure.getInstance().getValoreCanaleMulti(9,
                            getTipoModo(tipoMotoCan), rawmulti10))));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Maps the CAN type to the type used by the data structure
         * 
         * @param tipoCan
         * @return the data structure type
         */
        private int getTipoModo(int tipoCan) {
            // Maps the listed codes 1 to 8, 10, 13 to 15 and 17 to the data structure's codes,
            // e.g. 1 to 14, 8 to 22 and 17 to 44; any other code, 0, 9 and 16 included, maps to 8.
            switch (tipoCan) {
            case 1:
                return 14;
            case 2:
                return 15;
            case 3:
                return 16;
            case 4:
                return 17;
            case 5:
                return 18;
            case 6:
                return 19;
            case 7:
                return 20;
            case 8:
                return 22;
            case 10:
                return 29;
            case 13:
                return 38;

            case 14:
                return 39;

            case 15:
                return 40;

            case 17:
                return 44;

            default:
                return 8;
            }
        }

        /**
         * 
         * reduce the lenght of a string to at most 6 characters
         * 
         * @param stringa
         * @return the shortened string
         */
        public String troncaStringa(String stringa) {
            // Same cut as the analog tab's troncaStringa: the first 6 characters of longer
            // strings, shorter ones unchanged.
            if (stringa.length() >= 6) {
                try {
                    return stringa.substring(0, 6);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return stringa;
        }

        /**
         * continuos reading
         * 
         * @param attiva
         */
        public void continuosMode(boolean attiva) {
            // Only Read and Connect are locked while continuous reading runs, and the continuous
            // button is relabelled as its stop control.
            if (attiva) {
                continuousReadButton.setText(Language.string("Stop Acquisizione"));
                readButton.setEnabled(false);
                connectButton.setEnabled(false);
            } else {
                continuousReadButton.setText(Language.string("Acquisisci continuo"));
                readButton.setEnabled(true);
                connectButton.setEnabled(true);
            }
        }

        /**
         * Manage actions performed on Buttons
         * 
         * @param evt
         *            the performed action
         */
        public void actionPerformed(ActionEvent evt) {
            String stringTempo;
            // Single read on the event thread with Connect locked meanwhile; a failed read passes
            // null to scriviLinea, which only prints the resulting exception.
            if (evt.getSource() == readButton) {
                connectButton.setEnabled(false);
                stringTempo = acquisisciLinea();
                scriviLinea(stringTempo);
                connectButton.setEnabled(true);
            }
        }

        public void keyPressed(KeyEvent arg0) {

            if (conn.isConnected()) {
                continuousReadButton.getText();
                Language.string("Stop Acquisizione");
            }
        }

        public void keyReleased(KeyEvent arg0) {
        }

        public void keyTyped(KeyEvent arg0) {
        }
	}

    /**
     * Opens the dialog without an owner frame or port name. Because the dialog is modal,
     * setVisible blocks until it is closed. The constructor shows the cable notice and creates the
     * connection first, so an IOException there ends main with a printed trace.
     */
    public static void main(String[] args) {
        try {
            OnLineDialog test = new OnLineDialog(null, null);
            test.setVisible(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
