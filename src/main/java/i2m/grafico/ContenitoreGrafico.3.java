package i2m.grafico;

import i2m.DanasPreferences;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.Language;
import i2m.SincronizzatoreMappaGraficoVideo;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelListener;

/**
 * Tab pane holding the graphs: popup menu, per-mode options (load and save)
 * and switching between space and time display.
 */
public class ContenitoreGrafico extends JTabbedPane implements ActionListener,ChangeListener,TableModelListener,WindowListener{

	private DefaultListModel elencoGrafici;	
	private ImageIcon iconaSottile = new ImageIcon(getClass().getResource("/pix/line_normal.gif"));
	private ImageIcon iconaMedia = new ImageIcon(getClass().getResource("/pix/line_medium.gif"));
	private ImageIcon iconaGrossa = new ImageIcon(getClass().getResource("/pix/line_heavy.gif"));
	private ImageIcon iconaUp = new ImageIcon(getClass().getResource("/pix/go-up.png"));
	private ImageIcon iconaDn = new ImageIcon(getClass().getResource("/pix/go-down.png"));
        private ImageIcon iconaPuntini = new ImageIcon(getClass().getResource("/pix/line_dotted.gif"));
        private ImageIcon iconaTratteggio = new ImageIcon(getClass().getResource("/pix/line_hatched.gif"));
        private ImageIcon iconaPuntoLinea = new ImageIcon(getClass().getResource("/pix/line_alternate.gif"));
	
	
	//componenti varie 
	
	private JTextField coloreGrafico;

	private JTable table;
	private JCheckBox bloccaX,bloccaY,stileColoriGrafico,auto,grigliaH,grigliaV,decima;

	//gestione sincro e modalita' grafico (spazio tempo)
	private SincronizzatoreGrafico sincro;
	private boolean modoSpazio = false;
        private SincronizzatoreMappaGraficoVideo multiSincro = null;
        private double posizioneCursore = 0;
	private boolean autofit = true;
        private InfoDialog infoD = null;
        private boolean aggiornamentoTabella = true;
	
	//gestione del menu a tendina di destra
        private JPopupMenu popup;
        private JMenuItem menuPopup;
        private JMenuItem popupMenu1;
        private JMenuItem popupMenu2;
        private JMenuItem popupMenu3;
        private JMenuItem popupMenu4;
        private JMenuItem popupMenu5;
        private JMenuItem popupMenu6;
        private JMenuItem popupMenu7;
        private JMenuItem popupMenu8;
	private JMenuItem opzionipopup, autoscalingpopup;
        private JRadioButtonMenuItem zoomInRadio, zoomOutRadio, zoomWindowRadio, muoviRadio, cursoreRadio, traslaRadio;
	private JMenuItem fittapopup, fittaHpopup, fittaVpopup;
	private JCheckBoxMenuItem bloccaXpopup,bloccaYpopup,grigliaXpopup,grigliaYpopup,coloriPopup,sbloccaPopup;
	
	
        /**
         * Builds the right-click menu. Every item routes to this class's actionPerformed, which
         * tells items apart by source.
         */
        private void creaMenuPopup(){
            popup = new JPopupMenu();

            coloriPopup = new JCheckBoxMenuItem(Language.string("Colori divisi per giro"));
            coloriPopup.addActionListener(this);
            popup.add(coloriPopup);

            popup.addSeparator();

            bloccaXpopup = new JCheckBoxMenuItem(Language.string("Blocca asse X"));
            bloccaXpopup.addActionListener(this);
            popup.add(bloccaXpopup);
            bloccaYpopup = new JCheckBoxMenuItem(Language.string("Blocca asse Y"));
            bloccaYpopup.addActionListener(this);
            popup.add(bloccaYpopup);

            autoscalingpopup = new JCheckBoxMenuItem(Language.string("Autoscaling"));
            autoscalingpopup.addActionListener(this);
            popup.add(autoscalingpopup);

            popup.addSeparator();

            grigliaXpopup = new JCheckBoxMenuItem(Language.string("Griglia orizzontale"));
            grigliaXpopup.addActionListener(this);
            popup.add(grigliaXpopup);
            grigliaYpopup = new JCheckBoxMenuItem(Language.string("Griglia verticale"));
            grigliaYpopup.addActionListener(this);
            popup.add(grigliaYpopup);
            popup.addSeparator();
            ButtonGroup group1 = new ButtonGroup();
            // The mode entries belong to one ButtonGroup, so selecting one deselects the others.
            zoomInRadio = new JRadioButtonMenuItem("Zoom In");
            zoomOutRadio = new JRadioButtonMenuItem("Zoom Out");
            zoomWindowRadio = new JRadioButtonMenuItem("Zoom Window");
            muoviRadio = new JRadioButtonMenuItem("Muovi");
            cursoreRadio = new JRadioButtonMenuItem("Cursore");
            traslaRadio = new JRadioButtonMenuItem("Trasla");
            group1.add(zoomInRadio); 
            group1.add(zoomOutRadio);
            group1.add(zoomWindowRadio);
            group1.add(muoviRadio);
            group1.add(cursoreRadio);
            group1.add(traslaRadio);
            zoomInRadio.addActionListener(this);
            zoomOutRadio.addActionListener(this);
            muoviRadio.addActionListener(this); 
            grigliaYpopup.addActionListener(this);
            zoomWindowRadio.addActionListener(this);
            cursoreRadio.addActionListener(this);
            traslaRadio.addActionListener(this);
            popup.add(zoomInRadio);
            popup.add(zoomOutRadio);
            popup.add(zoomWindowRadio);
            popup.add(muoviRadio);
            popup.add(cursoreRadio);
            popup.add(traslaRadio);

            popup.addSeparator();
            sbloccaPopup = new JCheckBoxMenuItem(Language.string("Sbocca curve"));
            sbloccaPopup.addActionListener(this);
            popup.add(sbloccaPopup);

            popup.addSeparator();

            fittapopup = new JMenuItem(Language.string("Fitta tutto"));
            fittapopup.addActionListener(this);
            popup.add(fittapopup);
            fittaVpopup = new JMenuItem(Language.string("Fitta verticale"));
            fittaVpopup.addActionListener(this);
            popup.add(fittaVpopup);
            fittaHpopup = new JMenuItem(Language.string("Fitta orizzontale"));
            fittaHpopup.addActionListener(this);
            popup.add(fittaHpopup);

            popup.addSeparator();

            menuPopup = new JMenu(Language.string("Azzera analogici"));
            popupMenu1 = new JMenuItem(Language.string("Azzera analog1"));
            popupMenu1.addActionListener(this);
            menuPopup.add(popupMenu1);

            popupMenu2 = new JMenuItem(Language.string("Azzera analog2"));
            popupMenu2.addActionListener(this);
            menuPopup.add(popupMenu2);

            popupMenu3 = new JMenuItem(Language.string("Azzera analog3"));
            popupMenu3.addActionListener(this);
            menuPopup.add(popupMenu3);

            popupMenu4 = new JMenuItem(Language.string("Azzera analog4"));
            popupMenu4.addActionListener(this);
            menuPopup.add(popupMenu4);

            popupMenu5 = new JMenuItem(Language.string("Azzera analog5"));
            popupMenu5.addActionListener(this);
            menuPopup.add(popupMenu5);

            popupMenu6 = new JMenuItem(Language.string("Azzera analog6"));
            popupMenu6.addActionListener(this);
            menuPopup.add(popupMenu6);

            popupMenu7 = new JMenuItem(Language.string("Azzera analog7"));
            popupMenu7.addActionListener(this);
            menuPopup.add(popupMenu7);

            popupMenu8 = new JMenuItem(Language.string("Azzera analog8"));
            popupMenu8.addActionListener(this);
            menuPopup.add(popupMenu8);

            popup.add(menuPopup);

            opzionipopup = new JMenuItem(Language.string("Opzioni"));
            opzionipopup.addActionListener(this);
            popup.addSeparator();
            popup.add(opzionipopup);
        }
	
	private void creaMenuPopupOld(){
        	popup  = new JPopupMenu();
	
        	popupMenu1 = new JMenuItem(Language.string("Azzera analog1"));
        	popupMenu1.addActionListener(this);
        	popup.add(popupMenu1);
        	popupMenu2 = new JMenuItem(Language.string("Azzera analog2"));
        	popupMenu2.addActionListener(this);
        	popup.add(popupMenu2);
        	popupMenu3 = new JMenuItem(Language.string("Azzera analog3"));
        	popupMenu3.addActionListener(this);
        	popup.add(popupMenu3);
        	popupMenu4 = new JMenuItem(Language.string("Azzera analog4"));
        	popupMenu4.addActionListener(this);
        	popup.add(popupMenu4);
        	popupMenu5 = new JMenuItem(Language.string("Azzera analog5"));
        	popupMenu5.addActionListener(this);
        	popup.add(popupMenu5);
        	popupMenu6 = new JMenuItem(Language.string("Azzera analog6"));
        	popupMenu6.addActionListener(this);
        	popup.add(popupMenu6);
        	popupMenu7 = new JMenuItem(Language.string("Azzera analog7"));
        	popupMenu7.addActionListener(this);
        	popup.add(popupMenu7);
        	popupMenu8 = new JMenuItem(Language.string("Azzera analog8"));
        	popupMenu8.addActionListener(this);
        	popup.add(popupMenu8);
	
	}
	
	
	/**
	 * Syncs every checkbox and radio item with the current panel state before showing the menu, so
	 * the menu never shows stale values. The "Azzera analogici" submenu is enabled only in mode 7,
	 * which is the mode that selects the cursor radio item.
	 */
	public void mostraPopup(int x, int y){
    	grigliaXpopup.setSelected(grigliaH.isSelected());
    	grigliaYpopup.setSelected(grigliaV.isSelected());
        zoomInRadio.setSelected(this.getMode()==3);
        zoomOutRadio.setSelected(this.getMode()==4);
        muoviRadio.setSelected(this.getMode()==5);
        zoomWindowRadio.setSelected(this.getMode()==2);
        cursoreRadio.setSelected(this.getMode()==7);
        bloccaXpopup.setSelected(bloccaX.isSelected());
        bloccaYpopup.setSelected(bloccaY.isSelected());
        autoscalingpopup.setSelected(auto.isSelected());
        menuPopup.setEnabled(this.getMode()==7);
        coloriPopup.setSelected(stileColoriGrafico.isSelected());
        sbloccaPopup.setSelected(DanasDataStructure.getInstance().getMainFrame().getCurveBloccate());
	    getMousePosition().getY();
	    // The vertical position comes from the current mouse position, not from y.
	    // getMousePosition returns null when the pointer is outside this component, which would
	    // throw here.
	    popup.show(this,x, (int) getMousePosition().getY());
	}
	
	/**
	 * Requires infoD to be set; it is null until assigned elsewhere.
	 */
	public Point getPosizioneInfo(){
		return infoD.getLocationOnScreen();
	}
	
	public void setPosizioneInfo(int x, int y){
		infoD.setLocation(x,y);
	}
	
	/**
	 * In the simulation mode, clears the column 3 tick on rows 26 and 27 whenever column 2 of the
	 * same row is unticked, so column 3 is never left ticked on its own. The Boolean casts assume
	 * those cells hold Boolean values.
	 */
	public void controllaSpuntaCanaliSimulazioni(){
		if(DanasDataStructure.getInstance().getSimulazioneMarcieAttiva()){
			if(!(Boolean)(table.getValueAt(26,2))){
				if((Boolean)(table.getValueAt(26,3))){
					table.setValueAt(false, 26, 3);
				}
			}
			if(!(Boolean)(table.getValueAt(27,2))){
				if((Boolean)(table.getValueAt(27,3))){
					table.setValueAt(false, 27, 3);
				}
			}
		}
	}
	
	//scambio tra le due modalita' temporale - spaziale
	public void setModoSpazio(boolean spazio){
		if(spazio==modoSpazio){
                    return;            
                }
                
		
		modoSpazio = spazio;
		for (int i = 0; i < 41; i++) {
			((Grafico2D) elencoGrafici.elementAt(i)).setModoSpazio(modoSpazio);
		}
				
		// Refitting the horizontal axis is needed because its units change with the mode.
		fittaOrizzontale();
		
		sincro.setAggiornaAsse(true);
                // The main cursor goes back to 0 and the multi synchronizer is told to redraw it
                // at that position.
                posizioneCursore=0;
                multiSincro.setAggiornaPosizioneCursore(true);
		
                //il cursore 2 va scambiato lato sincro e mappa
                if(modoSpazio){
                    sincro.setPosizioneCursore2(convertiTempoInSpazio(sincro.getPosizioneCursore2()));
                    sincro.setAggiornaCursore2(true);
                }
                else{
                    sincro.setPosizioneCursore2(convertiSpazioInTempo(sincro.getPosizioneCursore2()));
                    sincro.setAggiornaCursore2(true);
                }
		
		// Both info panels are refreshed after the mode and cursors change, so they show values at
		// the new positions.
		this.aggiornaCanaliInfo();
                this.aggiornaCanaliInfoNew();
	}

	//implementazione dell'auto fitting:
	public void fitta(){
		fittaVerticale(false);
		fittaOrizzontale();
                sincro.setAggiornaAsse(true);
		refreshAll();
	}
	
	public void fittaAsseOrizzontale(){
		fittaOrizzontale();
		sincro.setAggiornaAsse(true);
		refreshAll();
	}
        
        
    /**
     * Loads the saved options of one mode into the checkboxes, all graphs and the table, then
     * recalculates. Any exception is only printed, so a failure can leave the display partly
     * updated.
     */
    public void setModo(int modo, boolean spazio, int numeroGrafici){
            
        try{
                            //setto le check box in base alle opzioni salvate
	                    bloccaY.setEnabled(true);
	                    bloccaX.setEnabled(true);
	                    bloccaX.setSelected(DanasPreferences.getOpzioniGenerali(DanasPreferences.OpzioniGenerali.ASSE_X, modo));
	                    bloccaY.setSelected(DanasPreferences.getOpzioniGenerali(DanasPreferences.OpzioniGenerali.ASSE_Y, modo));
	            
	                    //i blocchi degli assi X e Y si escludono a vicenda
	                    if(bloccaX.isSelected()){                       
	                    	bloccaY.setEnabled( false );
	            }
	            if(bloccaY.isSelected())
	                    bloccaX.setEnabled(false);
	            
                    auto.setSelected(DanasPreferences.getOpzioniGenerali(DanasPreferences.OpzioniGenerali.AUTOSCALING, modo));
	            grigliaH.setSelected(DanasPreferences.getOpzioniGenerali(DanasPreferences.OpzioniGenerali.GRIGLIA_H, modo));
	            grigliaV.setSelected(DanasPreferences.getOpzioniGenerali(DanasPreferences.OpzioniGenerali.GRIGLIA_V, modo));
	            stileColoriGrafico.setSelected(DanasPreferences.getOpzioniGenerali(DanasPreferences.OpzioniGenerali.DIVISI, modo));
	            coloreGrafico.setBackground(new Color(DanasPreferences.getOpzioneSfondo(modo)));
	            
	            // The autofit field follows the autoscaling checkbox loaded for this mode.
	            autofit = auto.isSelected();
	            
                    // The subsampling flag is global, so switching mode also changes it for all
                    // other users of the data structure.
                    DanasDataStructure.getInstance().setSottoCampiona(DanasPreferences.getOpzioneCampionatura(modo));//aggiornamento variabile globale
                    decima.setSelected(DanasPreferences.getOpzioneCampionatura(modo));
                    
	            if(bloccaX.isSelected())
	                    for (int i = 0; i < 41; i++) {
	                            ((Grafico2D)elencoGrafici.elementAt(i)).setBloccaX(true);
	                    }
	            else
	                    for (int i = 0; i < 41; i++) {
	                            ((Grafico2D)elencoGrafici.elementAt(i)).setBloccaX(false);
	                    }
	            if(bloccaY.isSelected())
	                    for (int i = 0; i < 41; i++) {
	                            ((Grafico2D)elencoGrafici.elementAt(i)).setBloccaY(true);
	                    }
	            else
	                    for (int i = 0; i < 41; i++) {
	                            ((Grafico2D)elencoGrafici.elementAt(i)).setBloccaY(false);
	                    }
	            
	          //setto i colori di sfondo dei grafici
	            try{
	                    for (int i = 0; i < 41; i++) {
	                            ((Grafico2D)elencoGrafici.elementAt(i)).setBackgroundColor(new Color(DanasPreferences.getOpzioneSfondo(modo)));
	                    }
	            }catch (Exception e) { //non faccio niente
	            }
	            if(grigliaH.isSelected())
	                    for (int i = 0; i < 41; i++) {
	                    	((Grafico2D)elencoGrafici.elementAt(i)).setGrigliaOrizzontale(true);
	                    }
	            else
	                    for (int i = 0; i < 41; i++) {
	                            ((Grafico2D)elencoGrafici.elementAt(i)).setGrigliaOrizzontale(false);
	                    } 
	            if(grigliaV.isSelected())
	                    for (int i = 0; i < 41; i++) {
	                            ((Grafico2D)elencoGrafici.elementAt(i)).setGriliaVerticale(true);
	                    }
	            else
	                    for (int i = 0; i < 41; i++) {
	                            ((Grafico2D)elencoGrafici.elementAt(i)).setGriliaVerticale(false);	                    
	                    }
	            //aggiorno la tabella qui
	            aggiornamentoTabella = false;
                    // Rows 0..38 are rewritten here, while the graph loops above cover 41 entries;
                    // row indices must match the same row indices read back in salvaModo.
                    for(int i = 0; i< 39; i++){
	                if(DanasPreferences.getOpzioniComboGrafico(0, i, modo)==0){
	                    table.setValueAt(iconaUp, i, 0);
	                }
	                else{
	                    table.setValueAt(iconaDn, i, 0);
	                }
	                table.setValueAt(DanasPreferences.getOpzioniGrafico(2, i, modo),i,2);
	                table.setValueAt(DanasPreferences.getOpzioniGrafico(1, i, modo),i,1);
	                table.setValueAt(DanasPreferences.getOpzioniGrafico(3, i, modo),i,3);
	                // Colour column 6 is written only when the thickness preference (key 7) is not
	                // -1, so a row with -1 keeps its current colour.
	                if(DanasPreferences.getOpzioniComboGrafico(7, i, modo) != -1) table.setValueAt(new Color(DanasPreferences.getOpzioniComboGrafico(6, i, modo)),i,6);
                        // Thickness codes 1, 2 and 4 map to thin, medium and heavy icons; any
                        // other code leaves column 7 unchanged.
                        switch(DanasPreferences.getOpzioniComboGrafico(7, i, modo)){
                            case 1: table.setValueAt(iconaSottile, i, 7);break;
                            case 2: table.setValueAt(iconaMedia, i, 7);break;
                            case 4: table.setValueAt(iconaGrossa, i, 7);break;
                        }
                        // Style codes 1..4 map to the icons in the order listed; any other code
                        // leaves column 8 unchanged.
                        switch(DanasPreferences.getOpzioniComboGrafico(8, i, modo)){
                            case 1: table.setValueAt(iconaMedia, i, 8);break;
                            case 2: table.setValueAt(iconaTratteggio, i, 8);break;
                            case 3: table.setValueAt(iconaPuntini, i, 8);break;
                            case 4: table.setValueAt(iconaPuntoLinea, i, 8);break;
                        }
                        table.setValueAt(DanasPreferences.getOpzioniAssiGrafico(9, i, modo),i,9);
                        table.setValueAt(DanasPreferences.getOpzioniAssiGrafico(10, i, modo),i,10);
                        table.setValueAt(DanasPreferences.getOpzioniAssiGrafico(11, i, modo),i,11);
                        table.setValueAt(DanasPreferences.getOpzioniAssiGrafico(12, i, modo),i,12);
                        table.setValueAt(DanasPreferences.getOpzioniAssiGrafico(14, i, modo),i,14);
                        // Reference codes 0..4 map to the texts below; only code 4 is translated,
                        // and unknown codes leave column 13 unchanged.
                        switch(DanasPreferences.getOpzioniComboGrafico(13, i, modo)){
                            case 0: table.setValueAt("No Ref.",i,13); break;
                            case 1: table.setValueAt("Max",i,13); break;
                            case 2: table.setValueAt("Min",i,13); break;
                            case 3: table.setValueAt("Avg.",i,13); break;
                            case 4: table.setValueAt(Language.string("Valore"),i,13); break;
                        }
                    }
            
                // Runs after the table is filled so the recalculation sees the newly loaded
                // per-row options.
                ricalcolaTutto(spazio, numeroGrafici);
                // With the X axis locked, the next axis update is queued on the synchronizer
                // instead of being applied immediately.
                if(bloccaX.isSelected()) sincro.setAggiornaFuturoAsse(true);

                posizioneCursore=0;
                multiSincro.setAggiornaPosizioneCursore(true);
                
                aggiornamentoTabella = true;
                System.out.println("fine metodo Thread");
  
            }catch (Exception e){
                System.out.println("Log: Catch del set modo grafico tabbed");
                e.printStackTrace();
            }
    }
    
    /**
     * Stores the current checkbox, background and table state as the preferences of the given
     * mode, using the same keys and row range (0..38) that setModo reads.
     */
    public void salvaModo(int modo) {
            DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.ASSE_X, modo, bloccaX.isSelected());
            DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.ASSE_Y, modo, bloccaY.isSelected());
            DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.AUTOSCALING, modo, auto.isSelected());
            DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.GRIGLIA_H, modo, grigliaH.isSelected());
            DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.GRIGLIA_V, modo, grigliaV.isSelected());
            DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.DIVISI, modo, stileColoriGrafico.isSelected());
            DanasPreferences.setOpzioneSfondo(modo,coloreGrafico.getBackground().getRGB());
	    DanasPreferences.setOpzioneCampionatura(modo, decima.isSelected());
	    
	    for(int i=0; i<39; i++){
                    // Column 0 holds either iconaUp or iconaDn; anything other than iconaUp is
                    // stored as 1, mirroring the load in setModo where 0 means up.
                    if(table.getValueAt(i, 0).equals(iconaUp)) DanasPreferences.setOpzioniComboGrafico(0, i, modo, 0);
                    else DanasPreferences.setOpzioniComboGrafico(0, i, modo, 1);
		    DanasPreferences.setOpzioniGrafico(1, i, modo, (Boolean) table.getValueAt(i, 1));
		    DanasPreferences.setOpzioniGrafico(2, i, modo, (Boolean) table.getValueAt(i, 2));
		    DanasPreferences.setOpzioniGrafico(3, i, modo, (Boolean) table.getValueAt(i, 3));
		    // The casts assume columns 1-3 hold Boolean, column 6 Color and columns 9-12 and 14
		    // Double; a different type in a cell throws ClassCastException and stops the save
		    // partway through.
		    DanasPreferences.setOpzioniComboGrafico(6, i, modo, ((Color) table.getValueAt(i, 6)).getRGB());
		    DanasPreferences.setOpzioniComboGrafico(7, i, modo, getValoreSpessore(i));
		    DanasPreferences.setOpzioniComboGrafico(8, i, modo, getValoreStile(i));
                    DanasPreferences.setOpzioniAssiGrafico(9, i, modo, (Double) table.getValueAt(i, 9));
                    DanasPreferences.setOpzioniAssiGrafico(10, i, modo, (Double) table.getValueAt(i, 10));
                    DanasPreferences.setOpzioniAssiGrafico(11, i, modo, (Double) table.getValueAt(i, 11));
                    DanasPreferences.setOpzioniAssiGrafico(12, i, modo, (Double) table.getValueAt(i, 12));
		    DanasPreferences.setOpzioniComboGrafico(13, i, modo, getModoRef(i));
                    DanasPreferences.setOpzioniAssiGrafico(14, i, modo, (Double) table.getValueAt(i, 14));
		   
	    }
    }
    
}
