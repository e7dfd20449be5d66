/*
 * Holds one crossing line of a circuit, either the finish line or a split. It stores a point as
 * degrees and minutes packed in floats (DDMM.MMMM), hemisphere and side strings, a heading, a flag
 * saying whether the heading is used, and a sensitivity. Circuit keeps these in order and uses
 * them for comparisons and for the text lines it writes in two output formats.
 */
package i2m.traguardi;

import java.util.Locale;

public class Attraversamento {
	private String nome;
	private float latitudine;
	private float longitudine;
	private String emisfero;  // NORD / SUD
	private String verso; // OVEST / EST
	private int direzione;

	private int usaDirezione = 1;  // valore 0: la direzione non viene usata, valore 1: la direzione viene usata

	private int sensibilita;

	public Attraversamento(String nomeAttraversamento, float latitudineAttraversamento, String emisferoAttraversamento,
		float longitudineAttraversamento, String versoAttraversamento, int direzioneAttraversamento, int direzioneValida, int sensibilitaRelativa) {
		nome = nomeAttraversamento;
		latitudine = latitudineAttraversamento;
		emisfero = emisferoAttraversamento;
		longitudine = longitudineAttraversamento;
		verso = versoAttraversamento;
		direzione = direzioneAttraversamento;
		usaDirezione = direzioneValida;
		sensibilita = sensibilitaRelativa;
	}

	public String getNome() { return nome; }

	public void setNome(String nomeAttraversamento) { nome = nomeAttraversamento; }
	
	public void setDirezione(int direzioneAttraversamento) { direzione = direzioneAttraversamento; }
	
	public int getDirezione() { return direzione; }
	
	public void setSensibilita(int sensibilitaRelativa) { sensibilita = sensibilitaRelativa; }
	
	public int getSensibilita() { return sensibilita; }
	
	/**
	 * Only the exact value 1 counts as true. The constructor stores any int it is given, so values
	 * other than 0 and 1 read as false.
	 */
	public boolean isDirezioneValida() {
		if (usaDirezione == 1)  return true;
		return false;
	}
	
	public void setDirezioneValida(boolean valida) {
		if (valida)  usaDirezione = 1;
		else  usaDirezione = 0;
	}
	
	public void setLatitudine(float latitudineAttraversamento) {
		latitudine = latitudineAttraversamento;
	}
	
	public Float getLatitudine() {
		return latitudine;
	}

	public void setLongitudine(float longitudineAttraversamento) {
		longitudine = longitudineAttraversamento;
	}
	
	public Float getLongitudine() {
		return longitudine;
	}
	
	/**
	 * Reads the zero-padded 9-character text as DD, MM and four fraction digits, and returns the
	 * total in ten-thousandths of a minute. For example, 4530.1234 N gives 45*600000 + 30*10000 +
	 * 1234 = 27301234. Index 4 holds the decimal separator and is skipped. A hemisphere not
	 * starting with N makes the result negative.
	 */
	public double getLatitudineDecimale() {
		String s = String.format("%09.4f", latitudine);
		double res =  Double.valueOf(s.substring(0, 2)) * 60 * 10000 + Double.valueOf(s.substring(2, 4)) * 10000 + Double.valueOf(s.substring(5));
		if (emisfero.startsWith("N"))  return res;
		return -res;
	}
	
	/**
	 * Works like the latitude version, but with a 3-digit degree field in a 10-character text. For
	 * example, 01230.5000 E gives 12*600000 + 30*10000 + 5000 = 7505000. A side not starting with
	 * E makes the result negative.
	 */
	public double getLongitudineDecimale() {
		String s = String.format("%010.4f", longitudine);
		double res =  Double.valueOf(s.substring(0, 3)) * 60 * 10000 + Double.valueOf(s.substring(3, 5)) * 10000 + Double.valueOf(s.substring(6));
		if (verso.startsWith("E"))  return res;
		return -res;
	}

	/**
	 * Equal means the same hemisphere, side, raw coordinates and heading; the name, heading flag
	 * and sensitivity are ignored. A null argument is never equal.
	 */
	public boolean uguale(Attraversamento a) {
		if (a == null)  return false;
		if (!emisfero.equals(a.getEmisfero()))  return false;
		if (!verso.equals(a.getVerso()))  return false;
		if (latitudine != a.getLatitudine().floatValue())  return false;
		if (longitudine != a.getLongitudine().floatValue())  return false;
		if (direzione != a.getDirezione())  return false;
		return true;
	}

	public String getEmisfero() { return emisfero; }
	
	public void setEmisfero(String emisferoAttraversamento) { emisfero = emisferoAttraversamento; }
	
	public void setVerso(String versoAttraversamento) { verso = versoAttraversamento; }
	
	public String getVerso() { return verso; }

	public String toString() {
		return nome;
	}

	
	/**
	 * Pads the name with spaces, cuts it to exactly 8 characters and stores the result back into
	 * nome, so getNome and toString return the padded form afterwards.
	 */
	public String getMinilapString() {
		String line = "        ";  // 8 spazi
		nome = nome.concat(line);
		nome = nome.substring(0, 8);
		// Locale.US forces a point as the decimal separator. The output is name, latitude,
		// hemisphere, longitude, side, heading, flag and sensitivity with a trailing comma, which
		// is the field order Circuit.estraiInfo reads after its two leading tokens.
		line = String.format(Locale.US, "%8s,%09.4f," + emisfero + ",%010.04f," + verso + ",%03d,%1d," + sensibilita + ",", nome, latitudine, longitudine, direzione, usaDirezione);
		return line;
	}
	
	public String getChromeString() {
		String line = "        ";  // 8 spazi
		// Groups are split by semicolons and each coordinate keeps its letter after a comma, e.g.
		// 4530.1234,N;01230.5000,E;090;
		line = String.format(Locale.US, "%09.4f," + emisfero + ";%010.04f," + verso + ";%03d;", latitudine, longitudine, direzione);
		return line;
	}
}
