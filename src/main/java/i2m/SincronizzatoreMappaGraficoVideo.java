/*
 * Shares a cursor position, a video offset, two update flags and the id of the source view (VIDEO,
 * MAPPA or GRAFICO) between views. Most accessors lock the instance, while the listener list has
 * its own lock. Listeners are notified only through setAggiornaPosizioneCursore, which ignores its
 * argument.
 */
package i2m;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SincronizzatoreMappaGraficoVideo {

	private double posizioneCursore = 0.0;
	private boolean aggiornaVideo = false;
	private boolean aggionrnaMappaGrafico = true;
	private double offsetVideo = 0.0;
	private int generatore = 0;
	
	public final int VIDEO 		= 0;
	public final int MAPPA 		= 1;
	public final int GRAFICO	= 2;
	
	private List<ChangeListener> listeners = new ArrayList<ChangeListener>();
	
	public void setGeneratore(int sorgente) {
		this.generatore = sorgente;
	}
	
	public int getGeneratore(){
		return generatore;
	}
	
	public synchronized void setOffsetVideo(double offset){
		offsetVideo = offset;
	}
	
	public synchronized double getOffsetVideo(){
		// Each read adds DanasPreferences.getRitardoVideo(), so after setOffsetVideo(x) this
		// returns x plus that delay.
		return offsetVideo + DanasPreferences.getRitardoVideo();
	}
	
	public synchronized double getPosizioneCursore(){
		return posizioneCursore;
	}

	public synchronized void setPosizioneCursore(double posizione){
		// The cast truncates toward zero, e.g. 12.9 becomes 12.0 and -3.7 becomes -3.0.
		int pos = (int)posizione;
		posizioneCursore = pos;
	}

	public synchronized void setAggiornaVideo(boolean aggiorna){
		aggiornaVideo = aggiorna;
	}
	
	public synchronized boolean getAggiornaVideo(){
		return aggiornaVideo;
	}
	
	public synchronized void setAggionrnaMappaGrafico(boolean aggiorna){
		aggionrnaMappaGrafico = aggiorna;
	}

	public synchronized boolean getAggionrnaMappaGrafico(){
		return aggionrnaMappaGrafico;
	}

	public void setAggiornaPosizioneCursore(boolean aggiorna){
		notifyStateChanged();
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

	private void notifyStateChanged() {
		ChangeEvent e = new ChangeEvent(this);

		synchronized (listeners) {
			// Listeners run on the caller's thread with the list lock held; adding or removing a
			// listener from inside stateChanged modifies the list mid-iteration.
			for (ChangeListener l : listeners) {
				l.stateChanged(e);
			}
		}
	}
}
