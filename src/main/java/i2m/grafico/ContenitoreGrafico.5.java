package i2m.grafico;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelListener;

import no.geosoft.cc.graphics.GObject;
import no.geosoft.cc.graphics.GScene;

/**
 * Tabbed pane whose first tab shows the curves of the 39 fields in one chart, in two stacked
 * charts, or in one chart per enabled field. Table row i describes field i: column 0 holds iconaUp
 * for fields on the top chart, 1 shows the axis, 2 enables the field, 6 is the colour and 14 the
 * reference value.
 */
public class ContenitoreGrafico extends javax.swing.JTabbedPane implements ActionListener, ChangeListener, TableModelListener, WindowListener 
{

	/**
	 * Holds 41 Grafico2D: index 0 is the single or bottom chart, 1 the top chart, and 2..40 one
	 * chart per field (field i uses index i + 2).
	 */
	private javax.swing.DefaultListModel elencoGrafici;

	private ImageIcon iconaUp = new ImageIcon(getClass().getResource(
			"/pix/go-up.png"));

	private javax.swing.JTable table;

	private javax.swing.JCheckBox bloccaX, bloccaY, stileColoriGrafico;

	private int numeroGrafici = 1;

	private javax.swing.JSplitPane splitGrafici;

	private SincronizzatoreGrafico sincro;

	private boolean modoSpazio = false;

	/**
	 * Curves currently drawn per field. A zero entry means the next added curve triggers a
	 * vertical fit of that field.
	 */
	private Integer[] elencoNumeroCurve = new Integer[39];

	private boolean autofit = true;
	
	private boolean sessioni = true;

	private javax.swing.DefaultListModel listaSplit;
	
	ContenitoreGrafico contenitore = this;

	/**
	 * Each axis needs 55 px of left margin. With two charts both get the margin of the one with
	 * more axes, so their X positions line up (3 and 1 axes give 165 px each).
	 */
	private void setMargineLeft() {
		if (numeroGrafici == 1) {
			Grafico2D g = (Grafico2D) elencoGrafici.getElementAt(0);
			int nBot = g.getNumeroAssi();
			g.setBloccaMargini(false);
			g.setMargineLeft(55 * nBot);
			g.ridisegnaSfondo();
			return;
		}
		int max = 0;
		if (numeroGrafici == 2) {
			Grafico2D gTop = (Grafico2D) elencoGrafici.getElementAt(1);
			Grafico2D gBot = (Grafico2D) elencoGrafici.getElementAt(0);

			int n1 = gTop.getNumeroAssi();
			int n2 = gBot.getNumeroAssi();
			if (n1 > n2) {
				max = n1;
			} else {
				max = n2;
			}
			gBot.setBloccaMargini(true);
			gTop.setBloccaMargini(true);
			gTop.setMargineLeft(55 * max);
			gBot.setMargineLeft(55 * max);
			gTop.ridisegnaSfondo();
			gBot.ridisegnaSfondo();
			return;

		}

		// maggiore di due -> margine per un asse se almeno un grafico ha assi
		for (int i = 2; i < 41; i++) {
			int n = ((Grafico2D) elencoGrafici.getElementAt(i)).getNumeroAssi();
			if (n > 0) {
				max = 1;
			}
		}
		for (int i = 2; i < 41; i++) {
			Grafico2D g = (Grafico2D) elencoGrafici.getElementAt(i);
			g.setMargineLeft(55 * max);
			g.setBloccaMargini(true);
			g.ridisegnaSfondo();
		}
	}

	/**
	 * Rebuilds the first tab for 1, 2 or more charts. The curves are moved, not recreated: they
	 * are taken out of every scene of every chart and put back into the chart that now owns each
	 * field.
	 */
	public void setNumeroGrafici(int nGrafici) {
		if (numeroGrafici == nGrafici)
			return;

		// Selects the first tab before its component is replaced below.
		this.setSelectedIndex(0);
		numeroGrafici = nGrafici;

		limitaAssi();

		// rimuovo il sincronizzatore da tutti i grafici
		for (int i = 0; i < 41; i++) {
			((Grafico2D) elencoGrafici.getElementAt(i)).rimuoviSincronizzatore();
		}

		// One bucket per field. Scene number equals field number, so the curves keep their field
		// across the move.
		javax.swing.DefaultListModel[] campi = new javax.swing.DefaultListModel[39];
		for (int i = 0; i < 39; i++) {
			javax.swing.DefaultListModel lista = new javax.swing.DefaultListModel();
			campi[i] = lista;
		}

		for (int i = 0; i < 41; i++) {
			Grafico2D g = (Grafico2D) elencoGrafici.elementAt(i);
			// rimuovo tutti gli assi
			g.rimuoviAllAssi();
			g.setAllInvisible();
			// aggiungo le curve all'elenco
			for (int numeroScena = 0; numeroScena < 39; numeroScena++) {
				GScene s = g.getScene(numeroScena);
				int numeroCurve = s.getNChildren();
				for (int j = 0; j < numeroCurve; j++) {
					campi[numeroScena].addElement(s.getChild(j));
				}
				// Empties the scene so that no curve stays in a chart that is not shown.
				s.removeAll();
			}
		}

		if (numeroGrafici == 2) {

			this.setComponentAt(0, null);
			// Subtracts 32 px, presumably for the tab header, and puts the divider halfway down
			// the remaining height.
			int altezza = this.getHeight() - 32;

			splitGrafici = new JSplitPane(0);
			// smontare i bordi dello split pane:
			javax.swing.border.Border empty = BorderFactory.createEmptyBorder();
			splitGrafici.setBorder(empty);
			splitGrafici.setDividerLocation(altezza / 2);
			splitGrafici.setResizeWeight(0.5);
			splitGrafici.setDividerSize(1);
			Grafico2D graficoTop = (Grafico2D) elencoGrafici.getElementAt(1);
			// Only the bottom chart gets a 25 px margin, which likely leaves room for the X axis
			// labels.
			graficoTop.setMargini(1, 1, 5, 5);
			Grafico2D graficoBottom = (Grafico2D) elencoGrafici.getElementAt(0);
			graficoBottom.setMargini(1, 25, 5, 5);
			splitGrafici.setTopComponent(graficoTop.getGrafico());
			splitGrafici.setBottomComponent(graficoBottom.getGrafico());
			this.setComponentAt(0, splitGrafici);

			for (int i = 0; i < 39; i++) {
				if (table.getValueAt(i, 0).equals(iconaUp)) {
					if ((boolean) ((Boolean) table.getValueAt(i, 2))) {
						getGraficoCampo(i).setAsseY(
								Double.valueOf(getRealMin(i)).doubleValue(),
								Double.valueOf(getRealMax(i)).doubleValue(), i,
								true);
						graficoTop.setScenaVisibile(i, true);
					}
					if (!(boolean) ((Boolean) table.getValueAt(i, 1))) {
						graficoTop.mostraAsse(i, false);
					}
					for (int j = 0; j < campi[i].size(); j++) {
						GObject cur = (GObject) campi[i].getElementAt(j);
						graficoTop.getScene(i).add(cur);
					}
				} else {
					if ((boolean) ((Boolean) table.getValueAt(i, 2))) {
						getGraficoCampo(i).setAsseY(
								Double.valueOf(getRealMin(i)).doubleValue(),
								Double.valueOf(getRealMax(i)).doubleValue(), i,
								true);
						graficoBottom.setScenaVisibile(i, true);
					}
					if (!(boolean) ((Boolean) table.getValueAt(i, 1))) {
						graficoBottom.mostraAsse(i, false);
					}
					for (int j = 0; j < campi[i].size(); j++) {
						GObject cur = (GObject) campi[i].getElementAt(j);
						graficoBottom.getScene(i).add(cur);
					}
				}
			}
			// Margins are set after the axes are rebuilt, because they depend on getNumeroAssi().
			setMargineLeft();
			graficoTop.aggiungiSincronizzatore(sincro);
			graficoBottom.aggiungiSincronizzatore(sincro);
			graficoTop.refresh();
			graficoBottom.refresh();

			sincro.setLarghezza(this.getWidth() - 5);
			sincro.setAggiornaFuturoAsse(true);
			sincro.setAggiornaCursore(true);
			sincro.setAggiornaCursore2(true);
		}

		if (numeroGrafici == 1) {
			this.setComponentAt(0, null);
			Grafico2D graf = (Grafico2D) elencoGrafici.getElementAt(0);
			
			graf.setMargini(5, 25, 5, 5);
			for (int i = 0; i < 39; i++) {
				if ((boolean) ((Boolean) table.getValueAt(i, 2))) {
					graf.setAsseY(
							Double.valueOf(getRealMin(i)).doubleValue(),
							Double.valueOf(getRealMax(i)).doubleValue(), i,
							true);
					graf.setScenaVisibile(i, true);
				}
				if (!(boolean) ((Boolean) table.getValueAt(i, 1))) {
					graf.mostraAsse(i, false);
				}
				for (int j = 0; j < campi[i].size(); j++) {
					GObject cur = (GObject) campi[i].getElementAt(j);
					graf.getScene(i).add(cur);
				}
			}
			setMargineLeft();
			graf.aggiungiSincronizzatore(sincro);
			this.setComponentAt(0, graf.getGrafico());
			graf.refresh();

			sincro.setLarghezza(contenitore.getWidth() - 5);
			sincro.setAggiornaFuturoAsse(true);
			sincro.setAggiornaCursore(true);
			sincro.setAggiornaCursore2(true);

		}

		if (numeroGrafici > 2) {
			this.setComponentAt(0, null);
			splitGrafici = getDivisioneMulti();
			this.setComponentAt(0, this.getGrafico());

			for (int i = 0; i < 39; i++) {
				if ((boolean) ((Boolean) table.getValueAt(i, 2))) {
					getGraficoCampo(i).setAsseY(
							Double.valueOf(getRealMin(i)).doubleValue(),
							Double.valueOf(getRealMax(i)).doubleValue(), i,
							true);
					getGraficoCampo(i).setScenaVisibile(i, true);

				}
				if (!(boolean) ((Boolean) table.getValueAt(i, 1))) {
					getGraficoCampo(i).mostraAsse(i, false);
				}
				for (int j = 0; j < campi[i].size(); j++) {
					GObject cur = (GObject) campi[i].getElementAt(j);
					getGraficoCampo(i).getScene(i).add(cur);
				}
			}

			setMargineLeft();
			// Only the charts of enabled fields are linked to the synchronizer.
			for (int i = 0; i < 39; i++) {
				if ((boolean) ((Boolean) table.getValueAt(i, 2))) {
					getGraficoCampo(i).aggiungiSincronizzatore(sincro);
				}
			}
			for (int i = 0; i < 39; i++) {
				getGraficoCampo(i).refresh();
			}

			sincro.setLarghezza(this.getWidth() - 5);
			sincro.setAggiornaFuturoAsse(true);
			sincro.setAggiornaCursore(true);
			sincro.setAggiornaCursore2(true);

		}
	}

	/**
	 * Builds a chain of nested vertical split panes with one equal-height slot per enabled field.
	 * The last enabled field is at the bottom and the first at the top. Example: a height of 652
	 * gives altezza 600; with 3 fields each slot is 200, the outer divider is at 400 (weight
	 * 400/600), and the inner divider is at 200 (weight 200/400). With no enabled field it returns
	 * an empty pane, and with one field only the bottom slot is filled.
	 */
	private JSplitPane getDivisioneMulti() {
		listaSplit = new DefaultListModel();
		listaSplit.clear();
		DefaultListModel listaCampi = new DefaultListModel();
		listaCampi.clear();
		for (int i = 0; i < 39; i++) {
			if ((boolean) ((Boolean) table.getValueAt(i, 2))) {
				listaCampi.addElement(i);
			}
		}

		int numeroSplit = listaCampi.size() - 1;
		// Removes the tab header and 20 px more from the height.
		int altezza = this.getHeight() - 32 - 20;

		Grafico2D g;

		JSplitPane splitPrincipale = new JSplitPane(0);
		splitPrincipale.setBorder(BorderFactory.createEmptyBorder());
		splitPrincipale.setDividerSize(1);
		splitPrincipale.setBackground(Color.black);
		listaSplit.addElement(splitPrincipale);

		if (listaCampi.size() == 0)
			return splitPrincipale;

		int spazioRimanente = altezza;

		JSplitPane split;

		splitPrincipale.setDividerLocation(altezza - altezza
				/ (numeroSplit + 1));
		splitPrincipale.setResizeWeight((double) (altezza - altezza
				/ (numeroSplit + 1))
				/ (double) spazioRimanente);
		spazioRimanente = altezza - altezza / (numeroSplit + 1);

		g = (Grafico2D) elencoGrafici.getElementAt(((Integer) listaCampi
				.lastElement()) + 2);
		g.setMargini(1, 25, 5, 5);
		splitPrincipale.setBottomComponent(g.getGrafico());

		split = splitPrincipale;

		// Walks from the second-to-last field up to the second field. Each new split takes the
		// next field as its bottom and becomes the top of the previous split.
		for (int i = listaCampi.size() - 2; i > 0; i--) {
			JSplitPane splitSuperiore = split;

			split = new JSplitPane(0);
			listaSplit.addElement(split);
			javax.swing.border.Border empty = BorderFactory.createEmptyBorder();
			split.setBorder(empty);
			split.setDividerSize(1);
			split.setDividerLocation(spazioRimanente - altezza / (numeroSplit + 1));
			split.setResizeWeight((double) (spazioRimanente - altezza / (numeroSplit + 1)) / spazioRimanente);
			spazioRimanente -= (altezza / (numeroSplit + 1));
			g = (Grafico2D) elencoGrafici.getElementAt(((Integer) listaCampi
					.getElementAt(i)) + 2);
			g.setMargini(1, 1, 5, 5);
			split.setBottomComponent(g.getGrafico());
			splitSuperiore.setTopComponent(split);
		}
		((JSplitPane) listaSplit.get(listaSplit.size()-1)).addPropertyChangeListener(DanasDataStructure.getInstance().getMainFrame());
		// The first field fills the top of the innermost split. With one field the bottom chart of
		// the outer split is the only one shown.
		if (listaCampi.size() > 1) {
			g = (Grafico2D) elencoGrafici.getElementAt(((Integer) listaCampi
					.getElementAt(0)) + 2);
			g.setMargini(1, 1, 5, 5);
			split.setTopComponent(g.getGrafico());
		}

		return splitPrincipale;

	}
	
	// restituisce l'ultimo split creato in getDivisioneMulti, o null
	public JSplitPane getLastSplit() {
		if (listaSplit==null)
			return null;
		if (listaSplit.size()==0)
			return null;
		return (JSplitPane) listaSplit.getElementAt(listaSplit.size()-1);
	}

	private Component getGrafico() {
		if (numeroGrafici == 1) {
			return ((Grafico2D) elencoGrafici.getElementAt(0)).getGrafico();
		} else
			return splitGrafici;
	}

	/**
	 * Maps a field to its chart according to the current layout.
	 */
	private Grafico2D getGraficoCampo(int campo) {
		if (numeroGrafici == 2) {
			if (table.getValueAt(campo, 0).equals(iconaUp)) {
				return (Grafico2D) elencoGrafici.elementAt(1);
			} else {
				return (Grafico2D) elencoGrafici.elementAt(0);
			}
		} else if (numeroGrafici > 1) {
			return (Grafico2D) elencoGrafici.elementAt(campo + 2);
		} else {
			return (Grafico2D) elencoGrafici.elementAt(0);
		}
	}

	public void aggiungiCurva(int tipoCurva, Curva c) {
		getGraficoCampo(tipoCurva).aggiungiCurva(tipoCurva, c);
	}

	/**
	 * Reloads every enabled field from the data structure. A horizontal fit happens only when no
	 * field had curves before and at least one has curves now, unless X is locked.
	 */
	public void aggiornaCurve()
	{
		boolean fitta = true;
		boolean graficoPieno = false;
		for (int k = 0; k < 39; k++) {
			if (elencoNumeroCurve[k]!=0) fitta=false;
		}
		
		for (int i = 0; i < 39; i++) {

			Grafico2D graph = getGraficoCampo(i);
			graph.rimuoviTutto(i);
			

			if ((boolean) ((Boolean) table.getValueAt(i, 2))) {
				Vector<Curva> elencoCurve;
				if (sessioni)
					elencoCurve = DanasDataStructure.getInstance().getCurvaSelected(DanasDataStructureConstants.ValueType.values()[i]);
				else
					elencoCurve = DanasDataStructure.getInstance().getCurvaSelectedLap(DanasDataStructureConstants.ValueType.values()[i]);
				Curva c;

				for (int j = 0; j < elencoCurve.size(); j++) {

					c = (Curva) (elencoCurve.elementAt(j));
					
					if (!stileColoriGrafico.isSelected())
						c.setColore((Color) table.getValueAt(i, 6));
					
					c.setSpessore(this.getValoreSpessore(i));
					c.setStile(this.getValoreStile(i));
					c.setModoSpazio(modoSpazio, false);
					c.setTipoRef(getModoRef(i));
					c.setValoreRef((Double) table.getValueAt(i, 14));

					graph.aggiungiCurva(i, c);
				}
				// Fits a field vertically only on its first load, with autofit on and Y unlocked.
				if ((elencoNumeroCurve[i]==0)&&(autofit) && (!bloccaY.isSelected()))
					fittaScenaVerticale(i, false);
				elencoNumeroCurve[i] = elencoCurve.size();
			}
			else elencoNumeroCurve[i]=0;
		}
		for (int k = 0; k < 39; k++) 
			if (elencoNumeroCurve[k]!=0)
				graficoPieno=true;
		
		if ((graficoPieno)&&(fitta)&&(!bloccaX.isSelected()))
				fittaOrizzontale();
		aggiornaLineeIntertempo();
		this.refreshAll();
	}

	/**
	 * id is "session" or "session-lap". Only the newly selected curve is added, and the counters
	 * are incremented rather than reset.
	 */
	public void aggiungiCurva(String id) {
		boolean fitta = true;
		boolean graficoPieno = false;
		boolean aggiuntaSessione=true;
		
		if (id.contains("-"))
			aggiuntaSessione=false;
		
		// For a session id the array has one element, and only index 0 is used.
		String[] sessioniGiri = id.split("-");
		
		for (int k = 0; k < 39; k++) {
			if (elencoNumeroCurve[k]!=0) fitta=false;
		}
		for (int i = 0; i < 39; i++) {
			
			Grafico2D graph = getGraficoCampo(i);

			if ((boolean) ((Boolean) table.getValueAt(i, 2))) {
				Curva curvaAggiunta=null;
					if (aggiuntaSessione)
						curvaAggiunta = DanasDataStructure.getInstance().getCurva(DanasDataStructureConstants.ValueType.values()[i], Integer.valueOf(id));
					else
						curvaAggiunta = DanasDataStructure.getInstance().getCurvaLap(DanasDataStructureConstants.ValueType.values()[i], Integer.valueOf(sessioniGiri[0]),Integer.valueOf(sessioniGiri[1]));

					if (curvaAggiunta != null) {
						
						if (!stileColoriGrafico.isSelected())
							curvaAggiunta.setColore((Color) table.getValueAt(i, 6));
						
						curvaAggiunta.setSpessore(this.getValoreSpessore(i));
						curvaAggiunta.setStile(this.getValoreStile(i));
						curvaAggiunta.setModoSpazio(modoSpazio, false);
						curvaAggiunta.setTipoRef(getModoRef(i));
						curvaAggiunta.setValoreRef((Double) table.getValueAt(i, 14));

						graph.aggiungiCurva(i, curvaAggiunta);

						if ((elencoNumeroCurve[i]==0)&&(autofit) && (!bloccaY.isSelected()))
							fittaScenaVerticale(i, false);
						
						elencoNumeroCurve[i]++;
							
					}
			}
			else elencoNumeroCurve[i]=0;
		}
		for (int k = 0; k < 39; k++) 
			if (elencoNumeroCurve[k]!=0)
				graficoPieno=true;

		if ((graficoPieno)&&(fitta)&&(!bloccaX.isSelected()))
				fittaOrizzontale();

		aggiungiLineaIntertempo(id);

		this.refreshAll();

	}

	

	/**
	 * Redraws the split markers for every selected session, or for every selected lap of every
	 * selected session. Numbering starts at 1.
	 */
	public void aggiornaLineeIntertempo() {

		for (int j = 0; j < elencoGrafici.size(); j++) {
			((Grafico2D) elencoGrafici.get(j)).rimuoviAllLineeIntertempo();
		}

		if (sessioni) {

			for (int i = 1; i <= DanasDataStructure.getInstance().getNSessions(); i++) {
				if (DanasDataStructure.getInstance().getSession(i).isSelected()) {
					String id = Integer.valueOf(i).toString();
					aggiungiLineaIntertempo(id);
				}
			}

		} else {

			for (int i = 1; i <= DanasDataStructure.getInstance().getNSessions(); i++) {
				DanasSession sess = DanasDataStructure.getInstance().getSession(i);
				if (sess.isSelected()) {
					for (int j = 1; j <= sess.getNumberOfLaps(); j++) {
						if (sess.getLap(j).getSelected()) {
							String id = Integer.valueOf(i).toString() + "-"
									+ Integer.valueOf(j);
							aggiungiLineaIntertempo(id);
						}
					}
				}

			}

		}

	}

	/**
	 * Adds a marker at every split end and a final marker "F" to all 41 charts. In lap mode the
	 * distance comes from the default lap, so laps line up by position. In session mode times and
	 * distances are measured from the session telemetry start.
	 */
	public void aggiungiLineaIntertempo(String id) {

		boolean aggiuntaSessione=true;
		
		if (id.contains("-"))
			aggiuntaSessione=false;
		
		String[] sessioniGiri = id.split("-");		

		if (!aggiuntaSessione) {
			
			DanasLap defLap = DanasDataStructure.getInstance().getDefaultLap();
			DanasSession sess = DanasDataStructure.getInstance().getSession(Integer.valueOf(sessioniGiri[0]));
			DanasLap lap = sess.getLap(Integer.valueOf(sessioniGiri[1]));

			double tempo;
			double spazio;
			String scritta;
			Color colore; 

			// Split 0 is skipped, and the loop stops before getNSplit(), so the last split is
			// covered by the "F" marker.
			for (int i = 1; i < lap.getNSplit(); i++) {
				tempo = lap.getSplit(i).getEndTime() + lap.getOffsetTempo() - lap.getStart();

				if (defLap==null) {
					System.out.println("AggiungiLineaIntertempo: defLap √® nullo");
					return;
				}
				
				Double tempoTemp = defLap.getSplit(i).getEndTime() - defLap.getStart()	;
				
				spazio = 0;
				// If the distance lookup throws, the marker is drawn at distance 0.
				try{
					spazio = defLap.getDistanzaInizioLap(tempoTemp);
				}
				catch(Exception e){
					System.out.println("AggiungiLineaIntertempo: tempoTemp √® nullo");
				};
				scritta = Integer.valueOf(i).toString();

				colore = lap.getColor();
				for (int j = 0; j < elencoGrafici.size(); j++) {
					((Grafico2D) elencoGrafici.get(j))
							.aggiungiLineaIntertempo(spazio, tempo, scritta,
									id, colore);
				}
			}
			tempo = lap.getDuration() / 10.0 + lap.getOffsetTempo();
			if (defLap==null) {
				System.out.println("AggiungiLineaIntertempo: defLap √® nullo");
				return;
			}
			spazio = defLap.getDistanceCovered(DanasDataStructureConstants.DataType.GPS);
			scritta = "F";
			colore = lap.getColor();
			for (int j = 0; j < elencoGrafici.size(); j++) {
				((Grafico2D) elencoGrafici.get(j)).aggiungiLineaIntertempo(
						spazio, tempo, scritta, id, colore);
			}

		} else {

			double tempo;
			double spazio;
			String scritta;
			DanasSession sess = DanasDataStructure.getInstance().getSession(Integer.valueOf(id));
			Color colore;
			DanasLap lap;

			for (int k = 1; k <= sess.getNumberOfLaps(); k++) {
				lap = sess.getLap(k);

				for (int i = 1; i < lap.getNSplit(); i++) {
					tempo = lap.getSplit(i).getEndTime() - sess.getStartTelemetryTime();

					spazio = sess.calcolaDistanzaInizioSessione(lap.getSplit(i).getEndTime());
					// The label "lap-split" is used because a session shows the splits of all its
					// laps.
					scritta = Integer.valueOf(k).toString()+"-"+Integer.valueOf(i).toString();

					colore = sess.getColor();
					for (int j = 0; j < elencoGrafici.size(); j++) {
						((Grafico2D) elencoGrafici.get(j))
								.aggiungiLineaIntertempo(spazio, tempo,
										scritta, id, colore);
					}
				}
				tempo = lap.getEnd()- sess.getStartTelemetryTime();
				spazio = sess.calcolaDistanzaInizioSessione(lap.getEnd());
				scritta = "F";
				colore = sess.getColor();
				for (int j = 0; j < elencoGrafici.size(); j++) {
					((Grafico2D) elencoGrafici.get(j)).aggiungiLineaIntertempo(
							spazio, tempo, scritta, id, colore);
				}
			}

		}

	}

	/**
	 * Clears the curves of every field and all split markers. The per-field counters are left
	 * unchanged.
	 */
	public void rimuoviTutto() {

		for (int i = 0; i < 39; i++) {
			Grafico2D graph = getGraficoCampo(i);
			graph.rimuoviTutto(i);
		}
		for (int j = 0; j < elencoGrafici.size(); j++) {
			((Grafico2D) elencoGrafici.get(j)).rimuoviAllLineeIntertempo();
		}

		this.refreshAll();

	}


}
