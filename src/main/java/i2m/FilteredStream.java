package i2m;

import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stream che scrive tutto cio' che riceve nel file di log indicato (aperto alla prima scrittura).
 * Lo stream avvolto non riceve nulla. Con append a true il file di log esistente viene continuato,
 * altrimenti viene riscritto.
 */
public class FilteredStream extends FilterOutputStream {

	private final String nomeLog;
	private final boolean append;
	private OutputStream log;

	/**
	 * The wrapped stream is kept only so that close() can close it; writes never reach it.
	 */
	public FilteredStream(OutputStream out, String nomeLog, boolean append) {
		super(out);
		this.nomeLog = nomeLog;
		this.append = append;
	}

	@Override
	public synchronized void write(int b) throws IOException {
		// Single bytes go through the array write, so the log file is opened in one place only.
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public synchronized void write(byte[] b, int off, int len) throws IOException {
		// The file is opened lazily: nothing written means no log file is created or truncated.
		if (log == null)
			log = new FileOutputStream(nomeLog, append);
		log.write(b, off, len);
		// Flushed on every write so the log is complete up to the last byte if the process dies.
		log.flush();
	}

	@Override
	public synchronized void close() throws IOException {
		if (log != null)
			log.close();
		super.close();
	}
}
