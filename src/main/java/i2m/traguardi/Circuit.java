/*
 * Groups the crossing lines of one circuit in a Swing list model: index 0 is the finish line and
 * any later entries are splits. estraiInfo parses a text line into the scalar fields, which act
 * only as scratch space and are copied into a new Attraversamento; every parse overwrites them.
 * The class also renumbers splits, compares circuits by their first crossings and renders itself
 * into two text formats by position.
 */
package i2m.traguardi;

import java.util.StringTokenizer;

import javax.swing.DefaultListModel;

public class Circuit {
	private String nome;
	private float latitudine;
	private float longitudine;
	private String emisfero;  // NORD / SUD
	private String verso; // OVEST / EST
	private int direzione;
	private int usaDirezione;  // valore 0: la direzione non viene usata, valore 1: la direzione è corretta

	/**
	 * Ordered crossings. The constructors put the finish line at index 0 and rimuoviSplit never
	 * removes it, so the list is never empty.
	 */
	private DefaultListModel attraversamentiLM;

	private int sensibilita;

	public Circuit(String nomeCircuito, float latitudineTraguardo, String emisferoTraguardo,
		float longitudineTraguardo, String versoTraguardo, int direzioneTraguardo, int direzioneValida) {
		Attraversamento att = new Attraversamento(nomeCircuito, latitudineTraguardo, emisferoTraguardo,
				longitudineTraguardo, versoTraguardo, direzioneTraguardo, direzioneValida, 0);
		attraversamentiLM = new DefaultListModel();
		attraversamentiLM.addElement(att);
	}
	
	public Circuit(String line) {
		estraiInfo(line);
		Attraversamento att = new Attraversamento(nome, latitudine, emisfero, longitudine, verso, direzione, usaDirezione, sensibilita);
		attraversamentiLM = new DefaultListModel();
		attraversamentiLM.addElement(att);
	}
	
	/**
	 * Expects comma-separated tokens: type letter, number, name, latitude, hemisphere, longitude,
	 * side, heading, heading flag and sensitivity, e.g. t,01,PISTA
	 * ,4530.1234,N,01230.5000,E,090,1,0. StringTokenizer returns no empty fields, so a blank field
	 * shifts the later ones left.
	 */
	private void estraiInfo(String line) {
		boolean eccezione = false;
		StringTokenizer st = new StringTokenizer(line, ",");
		st.nextElement();// lettera
		st.nextElement();// numero
		// Only the numeric fields are inside try blocks, so a missing name, hemisphere or side
		// token throws NoSuchElementException out of this method.
		nome = st.nextToken();
		try {
			latitudine = Float.valueOf(st.nextToken());
		} catch (Exception e) {
			latitudine = 0.0f;
		}
		emisfero = st.nextElement().toString();
		try {
			longitudine = Float.valueOf(st.nextToken());
		} catch (Exception e) {
			longitudine = 0.0f;
		}
		verso = st.nextElement().toString();
		try {
			direzione = Integer.parseInt(st.nextToken());
		} catch (Exception e) {
			direzione = 0;
			// An unreadable or missing heading becomes 0 and later forces the flag to 0,
			// overriding any flag that was read.
			eccezione = true;
		}
		try {
			usaDirezione = Integer.parseInt(st.nextToken());
		} catch (Exception e) {
			// A missing or unreadable flag defaults to 1, so a line that ends after the heading
			// keeps the heading in use.
			usaDirezione = 1;
		}
		if (eccezione)  usaDirezione = 0;
		
		try {
			sensibilita = Integer.parseInt(st.nextToken());
		} catch (Exception e) {
			sensibilita = 0;
		}
	}
	
	public void aggiungiSplit(int numero, float latitudineTraguardo, String emisferoTraguardo,
			float longitudineTraguardo, String versoTraguardo, int direzioneTraguardo, int direzioneValida, int sensibilita) {
		// Names the split SPLIT plus the number, e.g. 2 gives SPLIT2. The caller picks the number,
		// so names can repeat until riordinaNomiSplit runs.
		String nomeSplit = "SPLIT" + Integer.valueOf(numero).toString();
		Attraversamento att = new Attraversamento(nomeSplit, latitudineTraguardo, emisferoTraguardo,
				longitudineTraguardo, versoTraguardo, direzioneTraguardo, direzioneValida, sensibilita);
		attraversamentiLM.addElement(att);
	}

	public void aggiungiSplit(String line) {
		estraiInfo(line);
		Attraversamento att = new Attraversamento(nome, latitudine, emisfero, longitudine, verso, direzione, usaDirezione, sensibilita);
		attraversamentiLM.addElement(att);
	}
	
	/**
	 * Parses the line only to read its flag. It overwrites the scratch fields but leaves the list
	 * untouched.
	 */
	public boolean versoValido(String line) {
		estraiInfo(line);
		if (usaDirezione == 1)  return true;
		return false;
	}

	public Attraversamento getAttraversamento(int index) {
		// Only indexes at or past the end give null; negative indexes are not checked.
		if (index >= attraversamentiLM.size())  return null;
		return (Attraversamento) attraversamentiLM.elementAt(index);
	}

	public void rimuoviSplit(int index) {
		// Index 0 is the finish line and is never removed.
		if (index == 0)  return;
		if (index >= attraversamentiLM.size())  return;
		attraversamentiLM.remove(index);
	}

	/**
	 * Controlla l'uguaglianza dei 2 circuiti confrontando i valori sul traguardo e opzionalmente sui primi due split
	 * @return true se i 2 circuiti sono sostanzialmente uguali
	 */
	public boolean ugualeMini(Circuit c, boolean ancheSplit) {
		// If c has fewer crossings, its getAttraversamento returns null and uguale turns that into
		// false. Crossings in c beyond this circuit's count are not examined.
		if (this.numeroAttraversamenti() > 0)  if (!getAttraversamento(0).uguale(c.getAttraversamento(0)))  return false;
		if (!ancheSplit)  return true;
		
		if (this.numeroAttraversamenti() > 1)  if (!getAttraversamento(1).uguale(c.getAttraversamento(1)))  return false;
		if (this.numeroAttraversamenti() > 2)  if (!getAttraversamento(2).uguale(c.getAttraversamento(2)))  return false;
		
		return true;
	}
	
	/**
	 * Riordina i nomi degli split in modo che non ci siano 2 split con lo stesso nome
	 */
	public void riordinaNomiSplit() {
		// Renumbers positions 1 to size-1 in order. For example, after removing SPLIT1 from
		// finish, SPLIT1, SPLIT2, the remaining split becomes SPLIT1. The finish name is left as
		// it is.
		Integer i = numeroAttraversamenti();
		System.out.println(String.format("riordinaSPLIT, numero=%d", i));
		if (i > 1) {
			for (Integer j = 1; j < i; j++) {
				String nomeSplit = "SPLIT" + j.toString();
				System.out.println("riordina:" + nomeSplit);
				((Attraversamento)attraversamentiLM.elementAt(j)).setNome(nomeSplit);
			}
		}
	}
	
	public void setNome(String s) {
		((Attraversamento)attraversamentiLM.elementAt(0)).setNome(s);
	}

	public int numeroAttraversamenti() { return attraversamentiLM.size(); }

	/**
	 * The dialog's list shows each circuit by its finish-line name.
	 */
	public String toString() {
		return attraversamentiLM.elementAt(0).toString();
	}

	/**
	 * Always emits three coordinate slots (the finish, then up to two splits), fills missing slots
	 * with nullo, then appends the fixed tempi block. For example, two crossings give
	 * name;finish;split1;nullo;tempi. Any other count returns an empty string.
	 */
	public String getChromeString() {
		System.out.println("nome circuito=" + nome);
		String line = "";
		String tempi = "59:59.000;59:59.000;0;59:59.000;59:59.000;59:59.000;59:59.000;59:59.000;59:59.000;";
		String nullo = "0000.0000,S;00000.0000,E;000;";
		switch (attraversamentiLM.size()) {
		case 1:
			line = ((Attraversamento)attraversamentiLM.elementAt(0)).getNome() + ";" +
					((Attraversamento)attraversamentiLM.elementAt(0)).getChromeString() + nullo + nullo +  tempi;
			return line;
		case 2:
			line = ((Attraversamento)attraversamentiLM.elementAt(0)).getNome() + ";" +
					((Attraversamento)attraversamentiLM.elementAt(0)).getChromeString() +
					((Attraversamento)attraversamentiLM.elementAt(1)).getChromeString() + nullo +  tempi;
			return line;
		case 3:
			line = ((Attraversamento)attraversamentiLM.elementAt(0)).getNome() + ";" +
					((Attraversamento)attraversamentiLM.elementAt(0)).getChromeString() +
					((Attraversamento)attraversamentiLM.elementAt(1)).getChromeString() +
					((Attraversamento)attraversamentiLM.elementAt(2)).getChromeString() +  tempi;
			return line;
		}
		return "";
	}

	/**
	 * Restituisce la stringa relativa al numeroSplit-esimo traguardo/split
	 * @param numeroCircuito	indice dei circuiti nel file minilap, ignorato se split
	 * @param numeroSplit		indice dello split, zero per il traguardo
	 * @return ritorna la stringa
	 */
	public String getMinilapString(int numeroCircuito, int numeroSplit) {
		// The finish line uses the 1-based circuit number (numeroCircuito 0 gives t,01,) and gets
		// an extra trailing comma. A split uses its own list index, so numeroSplit must lie
		// between 1 and size-1.
		if (numeroSplit == 0)
			return "t," + String.format("%02d,", numeroCircuito + 1) + ((Attraversamento)attraversamentiLM.elementAt(0)).getMinilapString() + "," ;
		else
			return "s," + String.format("%02d,", numeroSplit) + ((Attraversamento)attraversamentiLM.elementAt(numeroSplit)).getMinilapString();
	}
}
