/*
 * STAND-IN FOR THE DATA LOGGER DEVICE (Dasy6/DasyX, miniLAP, DAE). It is not the device: it is a
 * plain program that answers the line protocol of i2m.onLine.DeviceConnection on the other end of
 * a pseudo-terminal pair, so that the program's serial dialogs can run without hardware:
 *   socat -d -d pty,raw,echo=0,link=/dev/ttyDANAS0 pty,raw,echo=0,link=target/logger-pty &
 *   java stubs/i2m/stub/LoggerStandIn.java target/logger-pty
 * and choose /dev/ttyDANAS0 in Online > Scelta COM. Every reply is computed from its own state:
 * settings written to it, samples generated from a simulated lap, sessions built from them.
 */
package i2m.stub;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LoggerStandIn {

	static final double GIRO_S = 30; // one simulated lap every 30 s

	String nome = "STANDIN";
	// device settings: 0 imp rpm, 1 imp vel1, 2 imp vel2, 3 sampling (1/100 s), 4 start gps,
	// 5 start rpm, 6 start remote, 7 start vel1, 8 start vel2, 9-16 reserved, 17 CAN bike type
	int[] impos = { 1, 4, 4, 10, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	// internal settings: 8 x (name,min,max), circ1,pign1,cor1,circ2,pign2,cor2, 6 gears, bike type
	String[] settaggi = new String[37];
	List<String> circuiti = new ArrayList<String>();
	String firmware = "originale";
	int fwAttesi = -1, fwRicevuti, fwSomma;
	final long avvio = System.currentTimeMillis();

	LoggerStandIn() {
		for (int i = 0; i < 8; i++) {
			settaggi[i * 3] = "ANALOG" + (i + 1);
			settaggi[i * 3 + 1] = "0000.000";
			settaggi[i * 3 + 2] = "1023.000";
		}
		String[] resto = { "2030", "15", "45", "2000", "1", "1", "2.500", "1.800", "1.450", "1.250", "1.100", "1.000", "8" };
		System.arraycopy(resto, 0, settaggi, 24, resto.length);
	}

	public static void main(String[] args) throws Exception {
		String percorso = args.length > 0 ? args[0] : "target/logger-pty";
		LoggerStandIn dispositivo = new LoggerStandIn();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(percorso), StandardCharsets.US_ASCII));
		OutputStream out = new FileOutputStream(percorso);
		System.out.println("Stand-in del logger in ascolto su " + percorso);
		String linea;
		while ((linea = in.readLine()) != null) {
			linea = linea.trim();
			if (linea.isEmpty())
				continue;
			List<String> risposta = new ArrayList<String>();
			try {
				dispositivo.rispondi(linea, risposta);
			} catch (RuntimeException e) {
				risposta.clear();
				risposta.add("$ERR," + linea);
			}
			System.out.println("<- " + linea + "   -> " + risposta.get(0) + (risposta.size() > 1 ? " (+" + (risposta.size() - 1) + " righe)" : ""));
			StringBuilder sb = new StringBuilder();
			for (String r : risposta)
				sb.append(r).append("\r\n");
			out.write(sb.toString().getBytes(StandardCharsets.US_ASCII));
			out.flush();
		}
	}

	void rispondi(String c, List<String> r) {
		String[] f = c.split(",", -1);
		switch (f[0]) {
		case "$CONNECT": Integer.parseInt(f[1]); r.add("$OK"); break;
		case "$BYE": r.add("$OK"); break;
		case "$GETVERSION": r.add("$VERSION,1.0-standin (firmware " + firmware + ")"); break;
		case "$GETIMPOS": r.add("$IMPOS,X," + unisci(impos)); break;
		case "$GETSETTINGS": r.add("$SETTINGS," + String.join(",", settaggi) + ","); break;
		case "$SETTINGS":
			// 37 fields and the trailing comma; numbers must be numbers
			if (f.length != 39 || !f[38].isEmpty())
				throw new IllegalArgumentException();
			for (int i = 0; i < 37; i++)
				if (i < 24 && i % 3 != 0 || i >= 24)
					Double.parseDouble(f[i + 1]);
			System.arraycopy(f, 1, settaggi, 0, 37);
			r.add("$OK");
			break;
		case "$GETIMP": r.add("$IMP," + impos[1] + "," + impos[2] + "," + impos[0]); break;
		case "$SETIMP":
			int[] imp = { Integer.parseInt(f[3]), Integer.parseInt(f[1]), Integer.parseInt(f[2]) };
			for (int i = 0; i < 3; i++)
				if (imp[i] < 1 || imp[i] > 100)
					throw new IllegalArgumentException();
			System.arraycopy(imp, 0, impos, 0, 3);
			r.add("$OK");
			break;
		case "$GETVALUE": r.add(campione((System.currentTimeMillis() - avvio) / 1000.0, true)); break;
		case "$GETSESSIONS": r.add("$SESSIONS,2"); break;
		case "$GETSESSION":
			int n = Integer.parseInt(f[1]);
			if (n < 1 || n > 2)
				throw new IllegalArgumentException();
			sessione(n == 1 ? 3 : 2, n, r);
			r.add("$END");
			break;
		case "$GETNAME": r.add("$NAME," + nome); break;
		case "$SETNAME": nome = f[1]; r.add("$OK"); break;
		case "$GETCIRCUITS": r.addAll(circuiti); r.add("$END"); break;
		case "$CLEARCIRCUITS": circuiti.clear(); r.add("$OK"); break;
		case "t": case "s":
			Float.parseFloat(f[3]);
			Float.parseFloat(f[5]);
			if (f[0].equals("s") && circuiti.isEmpty())
				throw new IllegalArgumentException();
			circuiti.add(c);
			r.add("$OK");
			break;
		case "$GETCONFIG":
			r.add("$CONFIG,NOME=" + nome + ",CAMPIONAMENTO=" + impos[3] + ",IMP_RPM=" + impos[0] + ",IMP_VEL1=" + impos[1]
					+ ",IMP_VEL2=" + impos[2] + ",TIPO_CAN=" + impos[17]);
			break;
		case "$CONFIG":
			for (int i = 1; i < f.length; i++) {
				String[] kv = f[i].split("=", 2);
				switch (kv[0].trim()) {
				case "NOME": nome = kv[1].trim(); break;
				case "CAMPIONAMENTO": impos[3] = entro(kv[1], 2, 500); break;
				case "IMP_RPM": impos[0] = entro(kv[1], 1, 100); break;
				case "IMP_VEL1": impos[1] = entro(kv[1], 1, 100); break;
				case "IMP_VEL2": impos[2] = entro(kv[1], 1, 100); break;
				case "TIPO_CAN": impos[17] = entro(kv[1], 0, 17); break;
				default: throw new IllegalArgumentException();
				}
			}
			r.add("$OK");
			break;
		case "$FWSTART": fwAttesi = Integer.parseInt(f[1]); fwRicevuti = 0; fwSomma = 0; r.add("$OK"); break;
		case "$FWDATA":
			if (fwAttesi < 0 || f[1].length() % 2 != 0)
				throw new IllegalArgumentException();
			for (int i = 0; i < f[1].length(); i += 2) {
				fwSomma = (fwSomma + Integer.parseInt(f[1].substring(i, i + 2), 16)) & 0xFFFF;
				fwRicevuti++;
			}
			r.add("$OK");
			break;
		case "$FWEND":
			boolean buono = fwRicevuti == fwAttesi && fwSomma == Integer.parseInt(f[1]);
			fwAttesi = -1;
			if (!buono)
				throw new IllegalArgumentException();
			firmware = String.format("%d byte, somma %04X", fwRicevuti, fwSomma);
			r.add("$OK");
			break;
		default: throw new IllegalArgumentException();
		}
	}

	static int entro(String s, int min, int max) {
		int v = Integer.parseInt(s.trim());
		if (v < min || v > max)
			throw new IllegalArgumentException();
		return v;
	}

	static String unisci(int[] v) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < v.length; i++)
			sb.append(i > 0 ? "," : "").append(v[i]);
		return sb.toString();
	}

	double kmh(double t) {
		return 80 + 40 * Math.sin(2 * Math.PI * t / GIRO_S);
	}

	/** Period in 25.6 us ticks of a wheel turning at the given speed (65535: no pulse). */
	int periodoRuota(double kmh, int k) {
		double circ = Double.parseDouble(settaggi[24 + k * 3]), pign = Double.parseDouble(settaggi[25 + k * 3]),
				cor = Double.parseDouble(settaggi[26 + k * 3]);
		double p = 3.6 * pign / cor * circ / 1000 / (kmh * 0.0000256);
		return p >= 65535 || kmh <= 0 ? 65535 : (int) Math.round(p);
	}

	/** One $VALUE line at t seconds: raw ADC counts, pulse periods; on line also the CAN fields. */
	String campione(double t, boolean online) {
		double w = 2 * Math.PI * t / GIRO_S;
		int rpm = (int) (6000 + 3000 * Math.sin(w));
		int[] an = new int[8];
		for (int i = 0; i < 8; i++)
			an[i] = (int) Math.round(511.5 + 511.5 * Math.sin(w * (i + 1) + i));
		String s = String.format("$VALUE,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d", Math.round(t * 100), an[2], an[3],
				periodoRuota(kmh(t), 0), periodoRuota(kmh(t), 1), Math.round(60 / (rpm * 0.0000016)), 25, 600, an[0], an[1],
				an[4], an[5], an[6], an[7]);
		if (online) // multi 1..10 (water 80 C, oil 95 C, battery 13.2 V...) and CAN bike type
			s += ",140,155,132," + (int) (50 + 40 * Math.sin(w)) + ",0,0,0,0,0,0," + impos[17];
		return s;
	}

	/** A recorded session of the given laps, at the sampling time set in impos[3]. */
	void sessione(int giri, int numero, List<String> r) {
		r.add("$SETTINGS," + String.join(",", settaggi) + ",");
		r.add("$DATE," + new SimpleDateFormat("ddMMyy").format(new Date(avvio - 86400000L * (3 - numero))));
		int passo = Math.max(impos[3], 1);
		for (int cs = 0; cs <= giri * GIRO_S * 100; cs += passo) {
			double t = cs / 100.0;
			if (cs % 100 < passo) {
				double w = 2 * Math.PI * t / GIRO_S, lat = 4530 + 0.081 * Math.sin(w), lon = 910 + 0.1156 * Math.cos(w);
				int sec = (int) t + 36000;
				r.add(String.format(Locale.US, "$GPS,%d,A,%09.4f,N,%010.4f,E,%.2f,%02d%02d%02d.000,120", cs, lat, lon, kmh(t) / 1.852,
						sec / 3600, sec / 60 % 60, sec % 60));
			}
			if (cs > 0 && cs % (int) (GIRO_S * 100) < passo)
				r.add("$IR," + cs);
			r.add(campione(t, false));
		}
	}
}
