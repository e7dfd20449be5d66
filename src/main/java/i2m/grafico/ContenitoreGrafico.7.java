package i2m.grafico;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.BoundLap;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.Language;
import i2m.SincronizzatoreMappaGraficoVideo;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelListener;

/**
 * Tab container for the graphs; keeps the info dialogs (infoD, infoNewD) in step with the two
 * cursors of sincro and multiSincro, per session when sessioni is true and per lap otherwise.
 */
public class ContenitoreGrafico extends JTabbedPane implements ActionListener, ChangeListener, TableModelListener,WindowListener{
	
	private JTable table;
	private JCheckBox stileColoriGrafico;

	private SincronizzatoreGrafico sincro;
	private boolean modoSpazio=false;

	private SincronizzatoreMappaGraficoVideo multiSincro=null;

	private boolean sessioni=true;
	
	private InfoDialog infoD=null;
	private InfoNewDialog infoNewD=null;
	
	public void aggiornaInfo() {
		int indice=0;
		int indice2=0;
		int indiceGPS=0;
		int indiceValue=0;
		int indiceGPS2=0;
		int indiceValue2=0;
		double media=0;
		double min=0;
		double max=0;
		String der;
		Double derivata=0.;
		double valore=0;
		double valore2=0;
		double delta=0.;		
		String idPrecedente=null;
		int indiceCampo;
		double time=0;
		
		if (infoD==null) return;
		
		if (multiSincro==null) return;
		time = multiSincro.getPosizioneCursore();
		Double spazio = convertiTempoInSpazio(multiSincro.getPosizioneCursore());
		
		Vector<TableRowInfo> elencoRighe = infoD.getElencoRighe();
		
		if (elencoRighe.size()==0)return;
		
		if (sessioni) {

			// The last two rows of the list are always the space and time rows added by
			// aggiornaCanaliInfo, so only the rows before them are channel rows; they are filled
			// after the loop.
			for (int i=0; i<elencoRighe.size()-2;i++) {
				DanasSession sess = DanasDataStructure.getInstance().getSession("Session"+ elencoRighe.get(i).getID());
				indiceCampo = elencoRighe.get(i).getNumeroCanale();
				if(elencoRighe.get(i).getID()!=idPrecedente) {
					idPrecedente = elencoRighe.get(i).getID();
				}
				// channels 0, 12 and 38 are sampled with the GPS data
				if(indiceCampo ==0 || indiceCampo== 12 || indiceCampo== 38) {
					if (modoSpazio){
						indiceGPS = sess.indexOfNearestGPStoToSpace(sincro.getPosizioneCursore(), BoundLap.NEAREST);
						indiceGPS2 = sess.indexOfNearestGPStoToSpace(sincro.getPosizioneCursore2(), BoundLap.NEAREST);
					}else{
						indiceGPS = sess.indexOfNearestGPStoTTime(time+sess.getStartTelemetryTime(), BoundLap.NEAREST);
						indiceGPS2 = sess.indexOfNearestGPStoTTime(sincro.getPosizioneCursore2()+sess.getStartTelemetryTime(), BoundLap.NEAREST);
					}
					indice=indiceGPS;
					indice2=indiceGPS2;
				}else {
					if (modoSpazio){
						indiceValue = sess.indexOfNearestValuetoToSpace(sincro.getPosizioneCursore(), BoundLap.NEAREST);
						indiceValue2 = sess.indexOfNearestValuetoToSpace(sincro.getPosizioneCursore2(), BoundLap.NEAREST);
					}else{
						indiceValue = sess.indexOfNearestValuetoTTime(time+sess.getStartTelemetryTime(), BoundLap.NEAREST);
						indiceValue2 = sess.indexOfNearestValuetoTTime(sincro.getPosizioneCursore2()+sess.getStartTelemetryTime(), BoundLap.NEAREST);
					}
					indice=indiceValue;
					indice2=indiceValue2;
				}

				valore=getValoreCurva(indice, indiceCampo, elencoRighe.get(i).getID());
				valore2=getValoreCurva(indice2, indiceCampo, elencoRighe.get(i).getID());
				delta=valore-valore2;
				media=valore;
				min=media;
				max=media;

				// Mean, min and max run over the inclusive sample range between the two cursors in
				// either order. For example, indices 10 and 14 give 5 samples. When the indices
				// are equal, all three stay equal to the single value.
				if(indice2>indice) {
					media=0;
					min=valore;
					max=valore;
					for(int k =indice;k<=indice2;k++) {
						double v =getValoreCurva(k, indiceCampo, elencoRighe.get(i).getID());
						media =media+v;
						if(v>max) max=v;
						if(v<min) min=v;
					}
					media=media/(indice2-indice+1);
				}
				// Same as above with the cursors reversed, so min and max start from the
				// lower-index value.
				if(indice>indice2) {
					media=0;
					min=valore2;
					max=valore2;
					for(int k =indice2;k<=indice;k++) {
						double v =getValoreCurva(k, indiceCampo, elencoRighe.get(i).getID());
						media =media+v;
						if(v>max) max=v;
						if(v<min) min=v;
					}
					media=media/(indice-indice2+1);
				}

				// The slope is scaled by 100 and divides the value difference by the cursor
				// position difference. Equal positions would divide by zero, so "--" is shown
				// instead.
				if(multiSincro.getPosizioneCursore()!=sincro.getPosizioneCursore2()) {
					derivata = 100*(valore - valore2)/(multiSincro.getPosizioneCursore()- sincro.getPosizioneCursore2());
					der=String.format("%.2f",derivata);
				}else {
					der="--";
				}
				infoD.setValore(i,String.format("%.2f",valore),String.format("%.2f",valore2),String.format("%.2f",delta),String.format("%.2f",media),String.format("%.2f",min),String.format("%.2f",max),der);
			}
		} else {
			// Lap row IDs have the form "session-lap", as built in aggiornaCanaliInfo, so
			// split("-") gives the session number in ID[0] and the lap number in ID[1].
			for (int i = 0; i < elencoRighe.size() - 2; i++) {
				String[] ID = elencoRighe.get(i).getID().split("-");
				DanasSession sess = DanasDataStructure.getInstance().getSession(Integer.valueOf(ID[0]));
				DanasLap lap = sess.getLap(Integer.valueOf(ID[1]));
				indiceCampo = elencoRighe.get(i).getNumeroCanale();
				if (elencoRighe.get(i).getID() != idPrecedente) {
					idPrecedente = elencoRighe.get(i).getID();
				}
				if (indiceCampo == 0 || indiceCampo == 12 || indiceCampo == 38) {

					if (modoSpazio) {
						indiceGPS = lap.indexOfNearestGPStoToSpace(spazio, BoundLap.NEAREST);
						indiceGPS2 = lap.indexOfNearestGPStoToSpace(sincro.getPosizioneCursore2(), BoundLap.NEAREST);
					}
					else {
						// In lap mode the shared cursor time is taken relative to the lap: the lap
						// offset is subtracted and the lap start added to reach session time.
						indiceGPS = sess.indexOfNearestGPStoTTime(time-lap.getOffsetTempo()+lap.getStart(), BoundLap.NEAREST);
						indiceGPS2 = sess.indexOfNearestGPStoTTime(sincro.getPosizioneCursore2()-lap.getOffsetTempo()+lap.getStart(), BoundLap.NEAREST);
						// The lap index is relative to the first GPS sample at or after the lap
						// start, so the session-wide index is shifted down by it. For example, a
						// nearest index of 1250 with a lap start at 1000 gives 250.
						int indiceStart=sess.indexOfNearestGPStoTTime(lap.getStart(),BoundLap.NEXT);
						indiceGPS=indiceGPS-indiceStart;
						indiceGPS2=indiceGPS2-indiceStart;
					}
					indice = indiceGPS;
					indice2 = indiceGPS2;
				}else {
					if (modoSpazio){
						indiceValue = lap.indexOfNearestValuetoToSpace(spazio, BoundLap.NEAREST);
						indiceValue2 = lap.indexOfNearestValuetoToSpace(sincro.getPosizioneCursore2(), BoundLap.NEAREST);
					}else{
						indiceValue = sess.indexOfNearestValuetoTTime(time-lap.getOffsetTempo()+lap.getStart(), BoundLap.NEAREST);
						indiceValue2 = sess.indexOfNearestValuetoTTime(sincro.getPosizioneCursore2()-lap.getOffsetTempo()+lap.getStart(), BoundLap.NEAREST);
						// Same shift as for GPS channels, but counted in value samples, because
						// value and GPS samples are indexed separately.
						int indiceStart=sess.indexOfNearestValuetoTTime(lap.getStart(),BoundLap.NEXT);
						indiceValue=indiceValue-indiceStart;
						indiceValue2=indiceValue2-indiceStart;
					}
					indice = indiceValue;
					indice2 = indiceValue2;
				}

				valore = getValoreCurva(indice, indiceCampo, elencoRighe.get(i).getID());
				valore2 = getValoreCurva(indice2, indiceCampo, elencoRighe.get(i).getID());
				delta = valore - valore2;
				media = valore;
				min = media;
				max = media;

				// Unlike the session branch, min and max keep their start value valore, which lies
				// in the range anyway.
				if (indice2 > indice) {
					media = 0;
					for (int k = indice; k <= indice2; k++) {
						double v = getValoreCurva(k, indiceCampo, elencoRighe.get(i).getID());
						media = media + v;
						if (v > max) max = v;
						if (v < min) min = v;
					}
					media = media / (indice2 - indice + 1);
				}
				if (indice > indice2) {
					media = 0;
					for (int k = indice2; k <= indice; k++) {
						double v = getValoreCurva(k, indiceCampo, elencoRighe.get(i).getID());
						media = media + v;
						if (v > max) max = v;
						if (v < min) min = v;
					}
					media = media / (indice - indice2 + 1);
				}

				if (multiSincro.getPosizioneCursore() != sincro.getPosizioneCursore2()) {
					derivata = 100 * (valore - valore2) / (multiSincro.getPosizioneCursore() - sincro.getPosizioneCursore2());
					der = String.format("%.2f", derivata);
				}else {
					der = "--";
				}
				infoD.setValore(i, String.format("%.2f", valore), String.format("%.2f", valore2), String.format("%.2f", delta), String.format("%.2f", media), String.format("%.2f", min), String.format("%.2f", max), der);
			}
		}
		
		// Last two rows: space row at size-2 and time row at size-1. Cursor 2 is already a space
		// coordinate in space mode and a time in time mode, so only the other axis is converted.
		if(modoSpazio) {
			Double val =convertiTempoInSpazio(multiSincro.getPosizioneCursore());
			infoD.setValore(elencoRighe.size()-2, String.format("%.2f",val), String.format("%.2f",sincro.getPosizioneCursore2()), String.format("%.2f",val - sincro.getPosizioneCursore2()));
			infoD.setValore(elencoRighe.size()-1, Grafico2D.stampaSpazioTempo(convertiSpazioInTempo(sincro.getPosizioneCursore()), 0), Grafico2D.stampaSpazioTempo(convertiSpazioInTempo(sincro.getPosizioneCursore2()), 0),
					Grafico2D.stampaSpazioTempo(convertiSpazioInTempo(sincro.getPosizioneCursore())-convertiSpazioInTempo(sincro.getPosizioneCursore2()), 0));
		}
		else {
			Double val = time;
			infoD.setValore(elencoRighe.size()-2, String.format("%.2f",convertiTempoInSpazio(sincro.getPosizioneCursore())), String.format("%.2f",convertiTempoInSpazio(sincro.getPosizioneCursore2())), String.format("%.2f",convertiTempoInSpazio(sincro.getPosizioneCursore()) - convertiTempoInSpazio(sincro.getPosizioneCursore2())));
			infoD.setValore(elencoRighe.size()-1, Grafico2D.stampaSpazioTempo(val, 0),Grafico2D.stampaSpazioTempo(sincro.getPosizioneCursore2(), 0),Grafico2D.stampaSpazioTempo(val-sincro.getPosizioneCursore2(), 0));
		}
		

		infoD.aggiorna();
	}

	/**
	 * Rebuilds the rows of infoD: one per selected channel and selected session (or lap), then the
	 * fixed space and time rows, then refreshes the values.
	 */
	public void aggiornaCanaliInfo() {
		
		if (infoD==null) return;
		
		infoD.rimuoviTutto();
		if (sessioni) {
			// Channels are indexed 0..38, matching the rows of table.
			for(int campo=0;campo<39;campo++) {
				if(isCampoSelected(campo)) {
					for (int i=1; i<=DanasDataStructure.getInstance().getNSessions();i++) {
						DanasSession sess = DanasDataStructure.getInstance().getSession(i);
						if (sess.isSelected()) {
							String nome = "Sess. "+sess.getSessionID();
							Color colore;
							if(stileColoriGrafico.isSelected()) colore=sess.getColor();
							else colore =  (Color) table.getValueAt(campo, 6);
							String nomeCampo=getNomeAsse(campo, i);
							// The ID stored here is what aggiornaInfo parses back to find the
							// session or lap, so the two formats must match.
							TableRowInfo riga = new TableRowInfo(colore,nome,nomeCampo,"-","-","-","-","-","-","-",sess.getSessionID()+"",campo);
							infoD.addRiga(riga);
						}
					}
				}
			}
		}else {
			for(int campo=0;campo<39;campo++) {
				if(isCampoSelected(campo)) {
					for (int i=1; i<=DanasDataStructure.getInstance().getNSessions();i++) {
						DanasSession sess = DanasDataStructure.getInstance().getSession(i);
						if (sess.isSelected()) {
							for (int giro = 1;giro<=sess.getNumberOfLaps();giro++) {
								if (sess.getLap(giro).getSelected()) {
									String nome = "Lap "+sess.getSessionID()+"-"+sess.getLap(giro).getLapID();
									Color colore;
									if(stileColoriGrafico.isSelected()) colore=sess.getLap(giro).getColor();
									else colore =  (Color) table.getValueAt(campo, 6);
									String nomeCampo=getNomeAsse(campo, i);
									TableRowInfo riga = new TableRowInfo(colore,nome,nomeCampo,"-","-","-","-","-","-","-",sess.getSessionID()+"-"+sess.getLap(giro).getLapID(),campo);
									infoD.addRiga(riga);
								}
							}
						}
					}
				}
			}
		}
		

		// These two rows must stay last and in this order; aggiornaInfo writes to size-2 and
		// size-1. Channel number -1 marks them as non-channels.
		TableRowInfo riga = new TableRowInfo(Color.BLACK,Language.string("Spazio"),Language.string("Spazio"),"0","0","0","-","-","-","-","1",-1);
		infoD.addRiga(riga);

		TableRowInfo riga2 = new TableRowInfo(Color.BLACK,Language.string("Tempo"),Language.string("Tempo"),"0","0","0","-","-","-","-","1",-1);
		infoD.addRiga(riga2);

		aggiornaInfo();
		
	}
	
	/**
	 * Rebuilds infoNewD with channels as rows and the selected sessions or laps as columns. The
	 * split pane divider position is saved first and restored afterwards, so it does not move when
	 * the dialog is rebuilt.
	 */
	public void aggiornaCanaliInfoNew() {
		
		if (infoNewD==null) return;
		int posizione = DanasDataStructure.getInstance().getMainFrame().getSplitPaneInfoDividerPosition();

		infoNewD.rimuoviTutto();
		// Column 3 of table is the selection flag of a channel.
		for(int i=0;i<39;i++) {
			if((boolean) table.getValueAt(i, 3) == true)
				infoNewD.addCampo(i);
		}
		
		infoNewD.addColonna(Language.string("Colore"));
		infoNewD.addColonna(Language.string("Canale"));
		for (int i=0;i<infoNewD.getListaCampi().size();i++) {
			Color colore;
			if(stileColoriGrafico.isSelected()) colore=Color.WHITE;
			else colore =  (Color) table.getValueAt((Integer) infoNewD.getListaCampi().get(i), 6);
			String nomeCampo= (String) table.getValueAt((Integer) infoNewD.getListaCampi().get(i), 5);
			// Channel rows start at row 2; the row after the last channel holds the axis label,
			// space or time.
			infoNewD.setValore(0, i+2, colore);
			infoNewD.setValore(1, i+2, nomeCampo);
		}

		if(modoSpazio) {
			infoNewD.setValore(1, infoNewD.getListaCampi().size()+2, Language.string("Spazio"));
		}
		else {
			infoNewD.setValore(1, infoNewD.getListaCampi().size()+2, Language.string("Tempo"));
		}
		

		infoNewD.setValore(1, 1, Language.string("Colore"));

		if (sessioni) {
			for (int i=1; i<=DanasDataStructure.getInstance().getNSessions();i++) {
				DanasSession sess = DanasDataStructure.getInstance().getSession(i);
				if (sess.isSelected()) {
					String nome = "Sess."+"-"+sess.getSessionID();
					infoNewD.addColonna(nome);
				}
			}
		}else {
			for (int i=1; i<=DanasDataStructure.getInstance().getNSessions();i++) {
				DanasSession sess = DanasDataStructure.getInstance().getSession(i);
				if (sess.isSelected()) {
					for (int giro = 1;giro<=sess.getNumberOfLaps();giro++) {
						if (sess.getLap(giro).getSelected()) {
							String nome = "Lap"+"-"+sess.getSessionID()+"-"+sess.getLap(giro).getLapID();
							infoNewD.addColonna(nome);
						}
					}
				}
			}
		}

		infoNewD.aggiorna();
		DanasDataStructure.getInstance().getMainFrame().setSplitPaneInfoDividerPosition(posizione);

		aggiornaInfoNew();
		
	}
	
	/**
	 * Returns the value of an analog channel at the main cursor for the default session or lap.
	 * The index is clamped to the analog range, so out-of-range inputs read the first or last
	 * analog channel.
	 */
	public double getValoreCursore(int indiceAnalog) {
		int indiceGPS=0;
		int indiceValue=0;
		Double valore=0.;
		double time = 0;

		// analog channels occupy value types 4..11
		int indiceCanale=indiceAnalog+4;
		if(indiceCanale<4) indiceCanale=4;
		if(indiceCanale>11) indiceCanale=11;
		
		// With no cursor source, or no default session or lap, the result is 0.
		if (multiSincro==null) return 0;
		time = multiSincro.getPosizioneCursore();
		Double spazio = convertiTempoInSpazio(multiSincro.getPosizioneCursore());
		if(sessioni) {
			if(DanasDataStructure.getInstance().getDefaultSession()==null) return 0;
			DanasSession sess = DanasDataStructure.getInstance().getDefaultSession();
			if (modoSpazio){
				indiceGPS = sess.indexOfNearestGPStoToSpace(sincro.getPosizioneCursore(), BoundLap.NEAREST);
				indiceValue = sess.indexOfNearestValuetoToSpace(sincro.getPosizioneCursore(), BoundLap.NEAREST);
			}else{
				indiceGPS = sess.indexOfNearestGPStoTTime(time+sess.getStartTelemetryTime(), BoundLap.NEAREST);
				indiceValue = sess.indexOfNearestValuetoTTime(time+sess.getStartTelemetryTime(), BoundLap.NEAREST);
			}

			// Only the value index is read here; the GPS index is computed but not used for the
			// result.
			valore =sess.getDato(ValueType.values()[indiceCanale], indiceValue);
		} else {
			if(DanasDataStructure.getInstance().getDefaultLap()==null)return 0;
			DanasLap lap = DanasDataStructure.getInstance().getDefaultLap();
			DanasSession sess = lap.getSession();
			if (modoSpazio){
				// Lap space lookups return lap-relative indices, so the start index is added to
				// reach the session index that getDato reads.
				int indiceStartGPS=sess.indexOfNearestGPStoTTime(lap.getStart(),BoundLap.NEXT);
				indiceGPS = lap.indexOfNearestGPStoToSpace(spazio, BoundLap.NEAREST);
				int indiceStartValue=sess.indexOfNearestValuetoTTime(lap.getStart(),BoundLap.NEXT);
				indiceValue = lap.indexOfNearestValuetoToSpace(spazio, BoundLap.NEAREST);
				indiceGPS=indiceGPS+indiceStartGPS;
				indiceValue=indiceValue+indiceStartValue;
			}else{
				indiceGPS = sess.indexOfNearestGPStoTTime(time-lap.getOffsetTempo()+lap.getStart(), BoundLap.NEAREST);
				indiceValue = sess.indexOfNearestValuetoTTime(time-lap.getOffsetTempo()+lap.getStart(), BoundLap.NEAREST);
				int indiceEndGPS=sess.indexOfNearestGPStoTTime(lap.getEnd(),BoundLap.NEXT);
				int indiceStartGPS=sess.indexOfNearestGPStoTTime(lap.getStart(),BoundLap.NEXT);
				int indiceEndValue=sess.indexOfNearestValuetoTTime(lap.getEnd(),BoundLap.NEXT);
				int indiceStartValue=sess.indexOfNearestValuetoTTime(lap.getStart(),BoundLap.NEXT);
				// Clamps the session index so that it stays inside the lap, from its start sample
				// to two samples before its end sample.
				if(indiceGPS>indiceEndGPS-1)indiceGPS=indiceEndGPS-2;
				if(indiceValue>indiceEndValue-1)indiceValue=indiceEndValue-2;
				if(indiceGPS<indiceStartGPS)indiceGPS=indiceStartGPS;
				if(indiceValue<indiceStartValue)indiceValue=indiceStartValue;
			}
			valore = sess.getDato(ValueType.values()[indiceCanale], indiceValue);
		}
		return valore;
	}
}
