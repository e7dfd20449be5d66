package i2m.grafico;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Condivide tra i grafici l'asse X visibile e i cursori. Ogni setAggiorna* imposta il tipo di
 * evento e avvisa tutti gli ascoltatori, che lo leggono con getTipoEvento():
 * 0 asse X cambiato, 1 cursore spostato, 2 asse X "futuro" per una larghezza in pixel,
 * 3 traslazione dei giri (trascinamento), 4 traslazione rapida, 5 cursore 2 spostato.
 */
public class SincronizzatoreGrafico {

	public static final int ASSE = 0;
	public static final int CURSORE = 1;
	public static final int FUTURO_ASSE = 2;
	public static final int TRASLAZIONE = 3;
	public static final int TRASLAZIONE_RAPIDA = 4;
	public static final int CURSORE_2 = 5;

	private double min = 0;
	private double max = 0;
	private int larghezza = 0;
	private double posizioneCursore = 0;
	private double posizioneCursore2 = 0;
	private double offsetConsolidato = 0;
	private double offsetTemporaneo = 0;
	private double offsetRapido = 0;
	/**
	 * Shared by all events: listeners must read it inside stateChanged, before a later
	 * notification overwrites it.
	 */
	private int tipoEvento = ASSE;

	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	public synchronized double getMin() {
		return min;
	}

	/**
	 * Setters do not notify; call the matching setAggiorna* afterwards.
	 */
	public synchronized void setMin(double min) {
		this.min = min;
	}

	public synchronized double getMax() {
		return max;
	}

	public synchronized void setMax(double max) {
		this.max = max;
	}

	public synchronized int getLarghezza() {
		return larghezza;
	}

	public synchronized void setLarghezza(int larghezza) {
		this.larghezza = larghezza;
	}

	public synchronized double getPosizioneCursore() {
		return posizioneCursore;
	}

	public synchronized void setPosizioneCursore(double posizione) {
		posizioneCursore = posizione;
	}

	public synchronized double getPosizioneCursore2() {
		return posizioneCursore2;
	}

	public synchronized void setPosizioneCursore2(double posizione) {
		posizioneCursore2 = posizione;
	}

	public synchronized int getTipoEvento() {
		return tipoEvento;
	}

	/**
	 * False does nothing; only true notifies.
	 */
	public void setAggiornaAsse(boolean aggiorna) {
		if (aggiorna)
			notifica(ASSE);
	}

	public void setAggiornaCursore(boolean aggiorna) {
		if (aggiorna)
			notifica(CURSORE);
	}

	public void setAggiornaFuturoAsse(boolean aggiorna) {
		if (aggiorna)
			notifica(FUTURO_ASSE);
	}

	public void setAggiornaCursore2(boolean aggiorna) {
		if (aggiorna)
			notifica(CURSORE_2);
	}

	/** Spostamento (in unita' dell'asse X) dall'inizio del trascinamento in corso. */
	public void setOffsetAttualeTemporaneo(double offset) {
		// The lock is released before notifying, so listeners can call the synchronized getters.
		synchronized (this) {
			offsetTemporaneo = offset;
		}
		notifica(TRASLAZIONE);
	}

	/** A fine trascinamento lo spostamento temporaneo entra nell'offset accumulato. */
	public synchronized void consolidaOffset() {
		// Example: accumulated 2.0 and temporary 0.5 become accumulated 2.5 and temporary 0.
		offsetConsolidato += offsetTemporaneo;
		offsetTemporaneo = 0;
	}

	/** Giri bloccati o appena segnati ripartono da zero: l'offset accumulato si azzera. */
	public synchronized void azzeraOffset() {
		offsetConsolidato = 0;
	}

	/** Offset assoluto: quello accumulato piu' il trascinamento in corso. */
	public synchronized double getOffesetAttuale() {
		// Example: accumulated 2.5 with a drag of 0.3 in progress gives 2.8.
		return offsetConsolidato + offsetTemporaneo;
	}

	public void setOffsetAttualeRapido(double offset) {
		synchronized (this) {
			offsetRapido = offset;
		}
		notifica(TRASLAZIONE_RAPIDA);
	}

	public synchronized double getOffesetAttualeRapido() {
		return offsetRapido;
	}

	public void addChangeListener(ChangeListener l) {
		synchronized (listeners) {
			listeners.add(l);
		}
	}

	public void removeChangeListener(ChangeListener l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	/**
	 * The type is written before the event, so getTipoEvento inside stateChanged returns it.
	 */
	private void notifica(int tipo) {
		synchronized (this) {
			tipoEvento = tipo;
		}
		ChangeEvent e = new ChangeEvent(this);
		// Listeners run on the calling thread, and must not add or remove listeners from
		// stateChanged while the list is being walked.
		synchronized (listeners) {
			for (ChangeListener l : listeners)
				l.stateChanged(e);
		}
	}
}
