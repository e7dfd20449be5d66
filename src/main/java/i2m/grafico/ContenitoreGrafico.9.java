package i2m.grafico;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.Language;
import i2m.SincronizzatoreMappaGraficoVideo;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import no.geosoft.cc.graphics.GObject;
import no.geosoft.cc.graphics.GScene;

public class ContenitoreGrafico extends JTabbedPane implements ActionListener, ChangeListener, TableModelListener, WindowListener {
	private DefaultListModel elencoGrafici;
	/**
	 * Componenti user interface
	 */
	private ImageIcon iconaUp = new ImageIcon(getClass().getResource("/pix/go-up.png"));
	private JButton coloreSfondoB;
	private JTextField coloreGrafico;
	private JTable table;
	
	private JCheckBox bloccaX, bloccaY, stileColoriGrafico, auto, grigliaH, grigliaV, decima;
	
	private int numeroGrafici = 1;
	private JSplitPane splitGrafici;
	
	private SincronizzatoreGrafico sincro;
	private boolean modoSpazio = false;
	private SincronizzatoreMappaGraficoVideo multiSincro = null;
	
	private double posizioneCursore = 0;
	
	private Integer[] elencoNumeroCurve = new Integer[39];
	private boolean autofit = true;
	private boolean sessioni = true;
	
	private int localNumeroGrafici;
	private boolean localModoSpazio;
	
	private JMenuItem popupMenu1, popupMenu2, popupMenu3, popupMenu4, popupMenu5, popupMenu6, popupMenu7, popupMenu8, opzionipopup, autoscalingpopup;
	private JRadioButtonMenuItem zoomInRadio,zoomOutRadio,zoomWindowRadio,muoviRadio,cursoreRadio,traslaRadio;
	private JMenuItem fittapopup, fittaHpopup, fittaVpopup;
	private JCheckBoxMenuItem bloccaXpopup,bloccaYpopup,grigliaXpopup,grigliaYpopup,coloriPopup, sbloccaPopup;
	
	private DefaultListModel<JSplitPane> listaSplit;
	
	ContenitoreGrafico contenitore = this;
	
	/**
	 * Rebuilds every chart from the table: clears all 41 charts and their 39 scenes, regathers the
	 * curves of each selected row, then lays out one, two or more charts according to nGrafici.
	 * The table stays disabled for the whole rebuild so edits cannot change rows while they are
	 * being read.
	 */
	public void ricalcolaTutto(boolean spazio, int nGrafici)
	{
 		System.out.println("Inizio ricalcola tutto grafico:"+(System.currentTimeMillis() - DanasDataStructure.getInstance().getMainFrame().getTempoTest()));
		localModoSpazio=spazio;
		localNumeroGrafici =nGrafici;
	

		// Re-enabled only at the end of the method; an exception before then leaves the table
		// disabled.
		table.setEnabled(false);
		TableModel modelloTabella = table.getModel();
		
		// Brings the chart tab forward before its component is replaced below.
		setSelectedIndex(0);

		numeroGrafici=localNumeroGrafici;
		limitaAssi();
		
		
					
		//Rimuovo il sincronizzatore prima delle operazioni di cambiamento assi	
		//per evitare numerosi refresh
		for (int i=0; i<41;i++)
		{
			((Grafico2D)elencoGrafici.getElementAt(i)).rimuoviSincronizzatore();
		}
		
		//Creo lista nuove curve
		DefaultListModel<Curva> campi[];
		// One list per scene; index i matches table row i and ValueType.values()[i], so the table
		// must keep 39 rows in that order.
		campi= new DefaultListModel[39];
		for (int i=0;i<39;i++){
			DefaultListModel<Curva> lista = new DefaultListModel<Curva>();
			campi[i]=lista;
		}
	 
		//Rimuove tutti gli assi
		for (int i=0; i<41;i++)
		{
			// Every chart is cleared, not only those in use, because a channel may move to a
			// different chart between rebuilds.
			Grafico2D g = (Grafico2D)elencoGrafici.elementAt(i);
			g.rimuoviAllAssi();
			g.setAllInvisible();
			for (int numeroScena=0;numeroScena<39;numeroScena++)
			{
				GScene s =g.getScene(numeroScena);
				s.removeAll();
			}
			//Aggiorno modo spazio del grafico
			g.setModoSpazio(localModoSpazio);
		}
		
		System.out.println("Fine rimozione curve:"+(System.currentTimeMillis() - DanasDataStructure.getInstance().getMainFrame().getTempoTest()));
				
		long inizioCurva = System.currentTimeMillis();
		//Preparo la lista dei nuovi campi
		for (int numeroScena=0;numeroScena<39;numeroScena++)
		{
			//Controlla che sia stata selezionata nella tabella
			if ((Boolean)modelloTabella.getValueAt(numeroScena, 2))
			{

				inizioCurva = System.currentTimeMillis();
				Vector<Curva> elencoCurve;
				// The sessioni flag picks whole-session curves or per-lap curves for the same
				// value type.
				if (sessioni)
				{
					elencoCurve = DanasDataStructure.getInstance().getCurvaSelected(DanasDataStructureConstants.ValueType.values()[numeroScena]);
				}
				else
				{
					elencoCurve = DanasDataStructure.getInstance().getCurvaSelectedLap(DanasDataStructureConstants.ValueType.values()[numeroScena]);
				}
				for (int j=0;j<elencoCurve.size(); j++)
				{
					Curva c = elencoCurve.elementAt(j);
					if (!stileColoriGrafico.isSelected()) //in questo caso e' usato il solito colore
					{
						//Viene impostato il colore dalla tabella; con il set di colori automatici
						//resta il colore impostato in fase di creazione della curva
						c.setColore((Color)table.getValueAt(numeroScena, 6));
						
					}
					// Width, style, space mode and reference come from the table row on every
					// rebuild, so table edits reach existing curves.
					c.setSpessore(getValoreSpessore(numeroScena));
					c.setStile(getValoreStile(numeroScena));
					c.setModoSpazio(localModoSpazio, false);
					c.setTipoRef(getModoRef(numeroScena));
					// Column 14 holds the reference value and must contain a Double, or this cast
					// fails.
					c.setValoreRef((Double)table.getValueAt(numeroScena, 14));
					campi[numeroScena].addElement(c);
					
				}
				// Remembers how many curves each scene got; unselected rows are set to 0 so stale
				// counts do not survive.
				elencoNumeroCurve[numeroScena]=elencoCurve.size();
			}
			else
			{
				elencoNumeroCurve[numeroScena]=0;
			}
		}
		
		System.out.println("Fine creazione curve:"+(System.currentTimeMillis() - DanasDataStructure.getInstance().getMainFrame().getTempoTest()));
		
		//Configuro gli assi Y
		numeroGrafici=localNumeroGrafici;
		//Stacco la griglia
		if (numeroGrafici==2) //caso dei due grafici
		{
			this.setComponentAt(0, null);
			// The divider starts halfway down the usable height; for example a height of 432 gives
			// 400 usable and a divider at 200. A resize weight of 0.5 keeps the halves equal when
			// the window resizes.
			int altezza = getHeight()-32;
			splitGrafici = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			Border empty = BorderFactory.createEmptyBorder();
			splitGrafici.setBorder(empty);
			splitGrafici.setDividerLocation(altezza/2);
			splitGrafici.setResizeWeight(0.5);
			splitGrafici.setDividerSize(1);
			
			int[] elencoAltezzeDue = getAtltezzeGrafici(getAltezza()+2);
			
			// Chart 1 goes on top and chart 0 at the bottom. Only the bottom one gets the larger
			// second margin, so the top chart gives that space to the plot.
			Grafico2D graficoTop = (Grafico2D)elencoGrafici.getElementAt(1);
			graficoTop.setMargini(1, 1, 5, 5);
			Grafico2D graficoBottom = (Grafico2D)elencoGrafici.getElementAt(0);
			graficoBottom.setMargini(1, 25, 5, 5);
			
			splitGrafici.setTopComponent(graficoTop.getGrafico());
			splitGrafici.setBottomComponent(graficoBottom.getGrafico());
			
			
			this.setComponentAt(0, splitGrafici);
			for (int i=0;i<39;i++)
			{
				// A row whose column 0 shows the up icon is drawn in the top chart; every other
				// row goes to the bottom chart.
				if (table.getValueAt(i, 0).equals(iconaUp) ){
					if ((Boolean)table.getValueAt(i, 2))
					{
						// elencoAltezzeDue[1] is the top chart height and [0] the bottom one,
						// matching the chart indices used above.
						getGraficoCampo(i).setAsseY(new Double(getRealMin(i)).doubleValue(), new  Double(getRealMax(i)).doubleValue(), i, elencoAltezzeDue[1], false);
						graficoTop.setScenaVisibile(i, true);
					}
					// Column 1 says whether the axis of this row is shown; the curves are still
					// added when it is hidden.
					if (!(Boolean)table.getValueAt(i, 1))
					{
						graficoTop.mostraAsse(i, false);
					}
					for (int j=0;j<campi[i].size();j++)
					{
						//Inserisco il campo nella struttura di dati
						GObject obj = campi[i].getElementAt(j);
						graficoTop.getScene(i).add(obj);
		
					}
					
				}
				else {
					if ((Boolean)table.getValueAt(i, 2))
					{
						getGraficoCampo(i).setAsseY(new Double(getRealMin(i)).doubleValue(), new  Double(getRealMax(i)).doubleValue(), i, elencoAltezzeDue[0], false);
						graficoBottom.setScenaVisibile(i, true);
					}
					if (!(Boolean)table.getValueAt(i, 1))
					{
						graficoBottom.mostraAsse(i, false);
					}
					for (int j=0;j<campi[i].size();j++)
					{
						//Inserisco il campo nella struttura di dati
						GObject obj = campi[i].getElementAt(j);
						graficoBottom.getScene(i).add(obj);
		
					}

				}
				
				// Vertical auto-fit runs per scene only when autoscaling is on and the Y axis is
				// not locked.
				if (autofit) 
				{
					if (!bloccaY.isSelected())  fittaScenaVerticale(i,false);
				}

			}
			// Left margins are set after every axis exists, so they can account for all visible
			// axes.
			setMargineLeft();

			//Aggiungo il sincronizzatore
			graficoTop.aggiungiSincronizzatore(sincro);
			graficoBottom.aggiungiSincronizzatore(sincro);
			modoSpazio=localModoSpazio;
		
			// With X unlocked the horizontal fit redraws the charts; with X locked an explicit
			// refresh is needed instead.
			if (!bloccaX.isSelected()) {
				fittaOrizzontale();
			}
			else 
			{
				graficoTop.refresh();
				graficoBottom.refresh();
			}
          	// The synchronizer width is 5 pixels less than this container.
          	sincro.setLarghezza(getWidth()-5);
            sincro.setAggiornaFuturoAsse(true);
            sincro.setAggiornaCursore(true);
            sincro.setAggiornaCursore2(true);
		}
		
		if (numeroGrafici==1) //caso di un solo grafico
		{	
			int[] elencoAltezze = getAtltezzeGrafici(getAltezza()+2);
			// In single-chart mode chart 0 holds every selected scene.
			this.setComponentAt(0, null);
			Grafico2D graf = (Grafico2D)elencoGrafici.getElementAt(0);
			graf.setMargini(5, 25, 5, 5);
			for (int i=0;i<39;i++)
			{
				if ((Boolean)table.getValueAt(i, 2))
				{
					graf.setAsseY(new Double(getRealMin(i)).doubleValue(), new  Double(getRealMax(i)).doubleValue(), i, elencoAltezze[0],true);
					graf.setScenaVisibile(i, true);

				}
				if (!(Boolean)table.getValueAt(i, 1))
				{
					graf.mostraAsse(i, false);
				}
				for (int j=0;j<campi[i].size();j++)
				{
					//Inserisco il campo nella struttura di dati
					GObject obj = campi[i].getElementAt(j);
					graf.getScene(i).add(obj);
	
				}
				
				
				if (autofit) 
				{
					if (!bloccaY.isSelected())  fittaScenaVerticale(i,false);
				}

			}
			setMargineLeft();
			graf.aggiungiSincronizzatore(sincro);
			this.setComponentAt(0, graf.getGrafico());
			modoSpazio=localModoSpazio;
			if (!bloccaX.isSelected()) {
				fittaOrizzontale();
			}
			else
			{
				graf.refresh();
			}
          	sincro.setLarghezza(contenitore.getWidth()-5);
            sincro.setAggiornaFuturoAsse(true);
            sincro.setAggiornaCursore(true);
            sincro.setAggiornaCursore2(true);
		}
		if (numeroGrafici>2) //caso di piu' grafici
		{
			this.setComponentAt(0, null);
			splitGrafici = getDivisioneMulti();
			
			int[] elencoAltezzeTre = getAtltezzeGrafici(getAltezza()+2);
			int numeroTotale=elencoAltezzeTre.length;
			int numeroGrafico=0;
			for (int i=0;i<39;i++)
			{
				// With more than two charts, each selected row gets its own height slot, taken
				// from the end of the array. For example, with 4 slots the first selected row uses
				// slot 3 and the next uses slot 2.
				if ((Boolean)table.getValueAt(i, 2))
				{
					numeroGrafico++;
					getGraficoCampo(i).setAsseY(new Double(getRealMin(i)).doubleValue(), new  Double(getRealMax(i)).doubleValue(), i, elencoAltezzeTre[numeroTotale-numeroGrafico], true);
					getGraficoCampo(i).setScenaVisibile(i, true);
				}
				if (!(Boolean)table.getValueAt(i, 1))
				{
					getGraficoCampo(i).mostraAsse(i, false);
				}
				for (int j=0;j<campi[i].size();j++)
				{
					//Inserisco il campo nella struttura di dati
					GObject ob = (GObject)campi[i].getElementAt(j);
					getGraficoCampo(i).getScene(i).add(ob);
	
				}
				if (autofit) 
				{
					if (!bloccaY.isSelected())  fittaScenaVerticale(i,false);
				}
				
			}
			setMargineLeft();
			this.setComponentAt(0, getGrafico());
			// Only charts that carry a selected row get the synchronizer back.
			for (int i=0;i<39;i++)
			{
				if ((Boolean)table.getValueAt(i, 2)) getGraficoCampo(i).aggiungiSincronizzatore(sincro);
			  }
			
				modoSpazio=localModoSpazio;
			// When X is locked every scene's chart is refreshed by hand, because the horizontal
			// fit that would redraw them is skipped.
			if (bloccaX.isSelected()) {
				for (int i=0;i<39;i++)
				{
					getGraficoCampo(i).refresh();
				}
			}
			else
			{
    			fittaOrizzontale();
			}

          	sincro.setLarghezza(getWidth()-5);
            sincro.setAggiornaFuturoAsse(true);
            sincro.setAggiornaCursore(true);
            sincro.setAggiornaCursore2(true);
            
		}
		// The cursor goes back to the start after a rebuild, and the linked map and video are told
		// to follow.
		posizioneCursore = 0;
        multiSincro.setAggiornaPosizioneCursore(true);
        aggiornaLineeIntertempo();
		aggiornaCanaliInfo();
		aggiornaCanaliInfoNew();
		aggiornaInfo();
		aggiornaInfoNew();
		table.setEnabled(true);
		long finito = System.currentTimeMillis();
		System.out.println("Fine ricalcola tutto grafico:"+(System.currentTimeMillis() - DanasDataStructure.getInstance().getMainFrame().getTempoTest()));
	}
	
	public int getAltezza()
	{
		return this.getHeight();
	}
	
	public void stampaDimensioniSplit()
	{
		System.out.println("Grafico Tabbed="+this.getHeight());
		if (listaSplit==null) return;
		for (int i=0;i<listaSplit.size();i++)
		{
			System.out.println("divisione:"+i+" posizione="+listaSplit.getElementAt(i).getDividerLocation()+" altezza="+listaSplit.getElementAt(i).getHeight()+" parte sotto="+listaSplit.getElementAt(i).getBottomComponent().getHeight()+" parte sopra="+listaSplit.getElementAt(i).getTopComponent().getHeight());
		}
		
	}
	
	/**
	 * Handles both the popup menu and the options panel. Every source is tested in turn instead of
	 * stopping at the first match, so a source must not equal two of these components.
	 */
	public void actionPerformed(ActionEvent arg0) 
	{
		// The first eight popup entries reset channels 0 to 7.
		if (arg0.getSource().equals(popupMenu1)) azzeraCanale(0);
		if (arg0.getSource().equals(popupMenu2)) azzeraCanale(1);
		if (arg0.getSource().equals(popupMenu3)) azzeraCanale(2);
		if (arg0.getSource().equals(popupMenu4)) azzeraCanale(3);
		if (arg0.getSource().equals(popupMenu5)) azzeraCanale(4);
		if (arg0.getSource().equals(popupMenu6)) azzeraCanale(5);
		if (arg0.getSource().equals(popupMenu7)) azzeraCanale(6);
		if (arg0.getSource().equals(popupMenu8)) azzeraCanale(7);
		if (arg0.getSource().equals(opzionipopup)) setSelectedIndex(1);
		if (arg0.getSource().equals(fittapopup)) fitta();
		if (arg0.getSource().equals(fittaVpopup)) fittaVerticale(true);
		if (arg0.getSource().equals(fittaHpopup)) fittaOrizzontale();
		//Seleziona la modalita' del mouse sul grafico nella finestra principale
		if (arg0.getSource().equals(zoomInRadio)) 	DanasDataStructure.getInstance().getMainFrame().selezionaTastoGrafico(2);
		if (arg0.getSource().equals(zoomOutRadio)) 	DanasDataStructure.getInstance().getMainFrame().selezionaTastoGrafico(3);
		if (arg0.getSource().equals(zoomWindowRadio)) 	DanasDataStructure.getInstance().getMainFrame().selezionaTastoGrafico(4);
		if (arg0.getSource().equals(muoviRadio)) 	DanasDataStructure.getInstance().getMainFrame().selezionaTastoGrafico(5);
		if (arg0.getSource().equals(cursoreRadio)) DanasDataStructure.getInstance().getMainFrame().selezionaTastoGrafico(1);
		if (arg0.getSource().equals(traslaRadio)) 	DanasDataStructure.getInstance().getMainFrame().selezionaTastoGrafico(6);

		// Popup check items copy their state to the matching checkbox in the options panel, so
		// both controls stay in agreement.
		if (arg0.getSource().equals(grigliaYpopup)) {
			grigliaV.setSelected(grigliaYpopup.isSelected());
			if (grigliaV.isSelected()) 
			{
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setGriliaVerticale(true);
				}
			}
			else
			{
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setGriliaVerticale(false);
				}
			}
			refreshAll();
		}
		
		if (arg0.getSource().equals(grigliaXpopup)) {
			grigliaH.setSelected(grigliaXpopup.isSelected());
			if (grigliaH.isSelected()) 
			{
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setGrigliaOrizzontale(true);
				}
			}
			else
			{
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setGrigliaOrizzontale(false);
				}
			}
			refreshAll();
		}

		if (arg0.getSource().equals(bloccaYpopup)) {
			bloccaY.setSelected(bloccaYpopup.isSelected());
			if (bloccaY.isSelected()) 
			{
				// Locking Y disables the X lock checkbox, and the reverse happens below, so only
				// one axis can be locked at a time. Unlocking re-enables the other checkbox.
				bloccaX.setEnabled(false);
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setBloccaY(true);
				}
			}
			else
			{
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setBloccaY(false);
				}
				bloccaX.setEnabled(true);
			}
		}

		if (arg0.getSource().equals(bloccaXpopup)) {
			bloccaX.setSelected(bloccaXpopup.isSelected());
			if (bloccaX.isSelected()) 
			{
				bloccaY.setEnabled(false);
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setBloccaX(true);
				}
			}
			else
			{
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setBloccaX(false);
				}
				bloccaY.setEnabled(true);
			}
		}

		if (arg0.getSource().equals(autoscalingpopup)) {
			auto.setSelected(autoscalingpopup.isSelected());
			// autofit is only read during ricalcolaTutto, so changing it affects the next rebuild.
			autofit=auto.isSelected();
		}

		
		if (arg0.getSource().equals(coloriPopup)) {
			stileColoriGrafico.setSelected(coloriPopup.isSelected());
			aggiornaCurve();
		}

		if (arg0.getSource().equals(coloreSfondoB))
		{
		    Color color = JColorChooser.showDialog(this, Language.string("Colore sfondo del grafico"), coloreGrafico.getBackground());
		    // showDialog returns null when the dialog is cancelled; the colour then stays
		    // unchanged on all charts and on the preview field.
		    if (color != null) 
		    {
		    	for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setBackgroundColor(color);
				}
		    	coloreGrafico.setBackground(color);
		    }
			
		}

		if (arg0.getSource().equals(stileColoriGrafico)) {
			aggiornaCurve();
		}

		if (arg0.getSource().equals(grigliaH))
		{
			if (grigliaH.isSelected()) 
			{
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setGrigliaOrizzontale(true);
				}
			}
			else
			{
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setGrigliaOrizzontale(false);
				}
			}
		}

		if (arg0.getSource().equals(grigliaV))
		{
			if (grigliaV.isSelected()) 
			{
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setGriliaVerticale(true);
				}
			}
			else
			{
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setGriliaVerticale(false);
				}
			}
		}

		if (arg0.getSource().equals(decima))
		{
				// Subsampling is a global setting of the data structure, so the curves are rebuilt
				// after it changes.
				DanasDataStructure.getInstance().setSottoCampiona(decima.isSelected());
				aggiornaCurve();
		}

		if (arg0.getSource().equals(sbloccaPopup))
		{
				DanasDataStructure.getInstance().getMainFrame().setBloccaCurve(sbloccaPopup.isSelected());
		}
		
		if (arg0.getSource().equals(bloccaX))
		{
			if (bloccaX.isSelected()) 
			{
				bloccaY.setEnabled(false);
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setBloccaX(true);
				}
			}
			else
			{
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setBloccaX(false);
				}
				bloccaY.setEnabled(true);
			}
		}

		if (arg0.getSource().equals(bloccaY))
		{
			if (bloccaY.isSelected()) 
			{
				bloccaX.setEnabled(false);
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setBloccaY(true);
				}
			}
			else
			{
				for (int i=0; i<41;i++)
				{
					((Grafico2D)elencoGrafici.elementAt(i)).setBloccaY(false);
				}
				bloccaX.setEnabled(true);
			}
		}
		
		if (arg0.getSource().equals(auto))
		{
			autofit=auto.isSelected();
		}
	}
	
	
}
