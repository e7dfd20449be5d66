/*
 * Holds one row of the info table. getCampo and setCampo map a column index to a field, so a table
 * model can read and write cells by column alone. id and numeroCanale have no column; they are set
 * only by the constructor and read through their getters. The named setters replace single
 * computed texts without going through a column index.
 */
package i2m.grafico;

import java.awt.Color;

/**
 * Una riga della tabella "Info [s]" (InfoDialog). Le colonne di getCampo/setCampo seguono quelle
 * di InfoDialog: 0 colore, 1 canale, 2 nome (sessione o giro), 3 valore, 4 valore2, 5 delta,
 * 6 media, 7 min, 8 max, 9 derivata.
 */
public class TableRowInfo {

	private Color colore;
	private String nome;
	private String nomeCampo;
	private String valore;
	private String valore2;
	private String delta;
	private String media;
	private String min;
	private String max;
	private String derivata;
	/**
	 * id and numeroCanale sit outside the column mapping, so setCampo cannot change them.
	 */
	private String id;
	private int numeroCanale;

	public TableRowInfo(Color colore, String nome, String nomeCampo, String valore, String valore2, String delta,
			String media, String min, String max, String derivata, String id, int numeroCanale) {
		this.colore = colore;
		this.nome = nome;
		this.nomeCampo = nomeCampo;
		this.valore = valore;
		this.valore2 = valore2;
		this.delta = delta;
		this.media = media;
		this.min = min;
		this.max = max;
		this.derivata = derivata;
		this.id = id;
		this.numeroCanale = numeroCanale;
	}

	public String getID() {
		return id;
	}

	public int getNumeroCanale() {
		return numeroCanale;
	}

	public void setValore(String valore) {
		this.valore = valore;
	}

	public void setValore2(String valore2) {
		this.valore2 = valore2;
	}

	public void setDelta(String delta) {
		this.delta = delta;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public void setDerivata(String derivata) {
		this.derivata = derivata;
	}

	/**
	 * Any index outside 0..9 gives null; for example getCampo(3) returns valore and getCampo(10)
	 * returns null.
	 */
	public Object getCampo(int col) {
		switch (col) {
		case 0: return colore;
		case 1: return nomeCampo;
		case 2: return nome;
		case 3: return valore;
		case 4: return valore2;
		case 5: return delta;
		case 6: return media;
		case 7: return min;
		case 8: return max;
		case 9: return derivata;
		default: return null;
		}
	}

	/**
	 * Column 0 must receive a Color and columns 1..9 a String, or the cast throws
	 * ClassCastException. Other indices are ignored. The parameter hides the field, which is why
	 * column 3 writes this.valore.
	 */
	public void setCampo(Object valore, int col) {
		switch (col) {
		case 0: colore = (Color) valore; break;
		case 1: nomeCampo = (String) valore; break;
		case 2: nome = (String) valore; break;
		case 3: this.valore = (String) valore; break;
		case 4: valore2 = (String) valore; break;
		case 5: delta = (String) valore; break;
		case 6: media = (String) valore; break;
		case 7: min = (String) valore; break;
		case 8: max = (String) valore; break;
		case 9: derivata = (String) valore; break;
		default: break;
		}
	}
}
