/*
 * Wraps one jSerialComm port chosen by its system name and exchanges ASCII lines over it. The
 * constructor only resolves the name, and throws UnknownPortException for a null or invalid one.
 * open must run before writeLine or readLine. It sets 8N1 framing with no flow control and a read
 * timeout, and only then creates the streams those methods use. Each line written ends in CR LF;
 * readLine drops every CR, so it accepts both CR LF and a bare LF.
 */
package i2m.onLine;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

/** Serial port by name (jSerialComm): open/close and line I/O. */
public class SerialConnection {

	private final SerialPort porta;
	private InputStream in;
	private OutputStream out;

	/** Names of the ports of the system (/dev/ttyUSB0, COM3...). */
	public static List<String> getAvailablePorts() {
		List<String> nomi = new ArrayList<String>();
		for (SerialPort p : SerialPort.getCommPorts())
			nomi.add(p.getSystemPortPath());
		return nomi;
	}

	public SerialConnection(String nomePorta) throws UnknownPortException {
		if (nomePorta == null)
			throw new UnknownPortException(null);
		try {
			porta = SerialPort.getCommPort(nomePorta);
		} catch (SerialPortInvalidPortException e) {
			throw new UnknownPortException(nomePorta);
		}
	}

	public void open(int baud, int timeoutMs) throws IOException {
		porta.setComPortParameters(baud, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
		porta.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);
		// Semi-blocking mode: a read returns as soon as any byte is available, or gives up after
		// timeoutMs with nothing read.
		porta.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, timeoutMs, 0);
		if (!porta.openPort())
			throw new IOException("Apertura di " + porta.getSystemPortPath() + " fallita, errore " + porta.getLastErrorCode());
		// Discards whatever was already waiting in the port buffers, so the first readLine starts
		// on data that arrives after opening.
		porta.flushIOBuffers();
		in = new BufferedInputStream(porta.getInputStream());
		out = porta.getOutputStream();
	}

	public boolean isOpen() {
		return porta.isOpen();
	}

	public void close() {
		porta.closePort();
	}

	/** Sends the line followed by CR LF. */
	public void writeLine(String linea) throws IOException {
		out.write((linea + "\r\n").getBytes(StandardCharsets.US_ASCII));
		out.flush();
	}

	/** Reads one line without its terminator; a read timeout throws an IOException. */
	public String readLine() throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != '\n') {
			// A negative read means the stream ended. Without this check, -1 never equals '\n', so
			// the loop would keep writing it to the buffer forever.
			if (b < 0)
				throw new IOException("Porta chiusa");
			if (b != '\r')
				buf.write(b);
		}
		return buf.toString(StandardCharsets.US_ASCII);
	}
}
