package i2m.onLine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Link to a logger on a serial port. Every exchange is one command line sent and one reply line
 * read (or a block of lines closed by END). All command strings of the program are here.
 */
public class DeviceConnection {

	// Device types for connect (DownloadDialog lists the first three).
	public static final int TIPO_DANAS = 0, TIPO_DAE = 1, TIPO_DASY = 2, TIPO_MINILAP = 3;
	// Line protocol: ASCII lines ended by CR LF, 115200 baud 8N1, 2 s read timeout.
	public static final int BAUD = 115200;
	public static final int TIMEOUT_MS = 2000;
	public static final String CONNECT = "$CONNECT";          // $CONNECT,<tipo>  -> $OK
	public static final String GET_IMPOS = "$GETIMPOS";       // -> $IMPOS,<6|X>,v0,...,v17
	public static final String GET_VERSION = "$GETVERSION";   // -> $VERSION,<text>
	public static final String GET_SETTINGS = "$GETSETTINGS"; // -> $SETTINGS,<38 fields>
	// the $SETTINGS,... line itself is the write command     // -> $OK
	public static final String GET_IMP = "$GETIMP";           // -> $IMP,<vel1>,<vel2>,<rpm>
	public static final String SET_IMP = "$SETIMP";           // $SETIMP,<vel1>,<vel2>,<rpm> -> $OK
	public static final String GET_VALUE = "$GETVALUE";       // -> $VALUE,...
	public static final String GET_NSESSIONS = "$GETSESSIONS"; // -> $SESSIONS,<n>
	public static final String GET_SESSION = "$GETSESSION";   // $GETSESSION,<1..n> -> lines, then END
	public static final String GET_NAME = "$GETNAME";         // -> $NAME,<name>
	public static final String SET_NAME = "$SETNAME";         // $SETNAME,<name> -> $OK
	public static final String GET_CIRCUITS = "$GETCIRCUITS"; // -> t,... / s,... lines, then END
	public static final String CLEAR_CIRCUITS = "$CLEARCIRCUITS"; // -> $OK; then each t,/s, line -> $OK
	public static final String GET_CONFIG = "$GETCONFIG";     // -> $CONFIG,<key=value>,...
	public static final String SET_CONFIG = "$CONFIG";        // $CONFIG,<key=value>,... -> $OK
	public static final String FW_START = "$FWSTART";         // $FWSTART,<bytes> -> $OK
	public static final String FW_DATA = "$FWDATA";           // $FWDATA,<hex, up to 64 bytes> -> $OK
	public static final String FW_END = "$FWEND";             // $FWEND,<byte sum mod 65536> -> $OK or $ERR
	public static final String BYE = "$BYE";                  // -> $OK
	public static final String OK = "$OK";
	public static final String ERR = "$ERR";                  // reply to a refused or unknown command
	public static final String END = "$END";

	private final SerialConnection porta;
	/**
	 * This is a cache cleared by connect and setSettings, so a new link or a write forces a fresh
	 * $GETIMP.
	 */
	private int[] impulsi; // vel1, vel2, rpm; null until read

	public DeviceConnection(String portName) throws UnknownPortException {
		porta = new SerialConnection(portName);
	}

	public boolean isConnected() {
		return porta.isOpen();
	}

	public void connect(int tipoDispositivo) throws IOException {
		porta.open(BAUD, TIMEOUT_MS);
		impulsi = null;
		try {
			// If the handshake fails the port is closed again, so isConnected() is false after a
			// failed connect.
			comando(CONNECT + "," + tipoDispositivo);
		} catch (IOException e) {
			porta.close();
			throw e;
		}
	}

	/** Sends a line and returns the reply line; a reply starting with $ERR throws. */
	public synchronized String comando(String linea) throws IOException {
		porta.writeLine(linea);
		String risposta = porta.readLine();
		// Only an $ERR prefix throws; any other reply, expected or not, is returned as it is.
		if (risposta.startsWith(ERR))
			throw new IOException("Comando rifiutato: " + risposta);
		return risposta;
	}

	/** Sends a line and returns the reply lines up to END (excluded). */
	public synchronized List<String> leggiBlocco(String linea) throws IOException {
		List<String> righe = new ArrayList<String>();
		// Only the first line passes through the $ERR check. Later lines are taken as they come
		// until a line equal to END; END straight away gives an empty list.
		String r = comando(linea);
		while (!r.equals(END)) {
			righe.add(r);
			r = porta.readLine();
		}
		return righe;
	}

	/** The text after the first comma of the reply. */
	public String valore(String linea) throws IOException {
		String r = comando(linea);
		// "$VERSION,1.2" gives "1.2". With no comma, indexOf is -1 and the whole reply is
		// returned.
		return r.substring(r.indexOf(',') + 1);
	}

	public String leggiSettaggi6() throws IOException {
		return comando(GET_IMPOS);
	}

	public String leggiVersione() throws IOException {
		return valore(GET_VERSION);
	}

	public String leggiInternalSettings() throws IOException {
		return comando(GET_SETTINGS);
	}

	public void scriviInternalSettings(String line) throws IOException {
		comando(line);
	}

	public String readOnLineData() throws IOException {
		return comando(GET_VALUE);
	}

	public void setSettings(int impSpeed1, int impSpeed2, int impRpm) throws IOException {
		impulsi = null;
		comando(SET_IMP + "," + impSpeed1 + "," + impSpeed2 + "," + impRpm);
	}

	private int impulso(int i) throws IOException {
		if (impulsi == null) {
			// At least three comma-separated integers are needed. The cache is set only after all
			// three parse, so a failed parse leaves it null and the next call asks again.
			StringTokenizer st = new StringTokenizer(valore(GET_IMP), ",");
			int[] v = new int[3];
			for (int k = 0; k < 3; k++)
				v[k] = Integer.parseInt(st.nextToken().trim());
			impulsi = v;
		}
		return impulsi[i];
	}

	public int getImpulseSpeed1() throws IOException {
		return impulso(0);
	}

	public int getImpulseSpeed2() throws IOException {
		return impulso(1);
	}

	public int getImpulseRpm() throws IOException {
		return impulso(2);
	}

	/** Says goodbye if the device still answers; the port is closed either way. */
	public void disconnect() throws IOException {
		try {
			comando(BYE);
		} catch (IOException e) {
			// A missing or refused BYE is only logged, so the finally block always closes the
			// port.
			System.out.println("Dispositivo non risponde al " + BYE + ": " + e.getMessage());
		} finally {
			porta.close();
		}
	}

	/** After a failed exchange: disconnects if still connected, ignoring a further error. */
	public void chiudi() {
		// The second error is dropped because the caller is already handling the first failure.
		if (isConnected())
			try {
				disconnect();
			} catch (IOException e) {
			}
	}
}
