package i2m.video;

import java.util.logging.Level;

/**
 * Livelli di log per le righe provenienti da System.out e System.err.
 */
public class StdOutErrLevel extends Level {

	private static final long serialVersionUID = 1L;

	/**
	 * INFO is 800, so STDOUT is 853 and STDERR 854, between INFO and WARNING (900). A handler at
	 * INFO shows both.
	 */
	public static final Level STDOUT = new StdOutErrLevel("STDOUT", Level.INFO.intValue() + 53);
	public static final Level STDERR = new StdOutErrLevel("STDERR", Level.INFO.intValue() + 54);

	/**
	 * Being private, the constructor allows only these two levels.
	 */
	private StdOutErrLevel(String nome, int valore) {
		super(nome, valore);
	}
}
