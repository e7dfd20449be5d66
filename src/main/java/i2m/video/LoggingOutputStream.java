package i2m.video;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * OutputStream che raccoglie i byte scritti e, a ogni flush, registra ogni riga completa nel
 * logger al livello indicato.
 */
public class LoggingOutputStream extends ByteArrayOutputStream {

	private final Logger logger;
	private final Level livello;

	public LoggingOutputStream(Logger logger, Level livello) {
		this.logger = logger;
		this.livello = livello;
	}

	@Override
	public synchronized void flush() throws IOException {
		// toString decodes with the default charset, the same one getBytes uses below.
		String testo = toString();
		// Only text up to the last newline is logged; the rest waits for a later flush. "a\nb\nc"
		// logs a and b and keeps "c".
		int fine = testo.lastIndexOf('\n');
		if (fine < 0)
			return;
		for (String riga : testo.substring(0, fine).split("\r?\n"))
			if (riga.length() > 0)
				logger.logp(livello, "", "", riga);
		byte[] resto = testo.substring(fine + 1).getBytes();
		reset();
		write(resto, 0, resto.length);
	}
}
