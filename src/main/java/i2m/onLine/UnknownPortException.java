package i2m.onLine;

import java.io.IOException;

/** Thrown when no serial port was chosen or the chosen one does not exist. */
public class UnknownPortException extends IOException {
	private static final long serialVersionUID = 1L;

	/**
	 * porta is null when no port was chosen, and the message then ends in "null".
	 */
	public UnknownPortException(String porta) {
		super("Porta seriale inesistente o non selezionata: " + porta);
	}
}
