package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.DataStructure.sessionViewer.SessionViewer;
import i2m.DataStructure.sessionViewer.SessionViewerGiri;
import i2m.grafico.ContenitoreGrafico;
import i2m.grafico.DanasInternalFrame;
import i2m.grafico.InfoNewDialog;
import i2m.mappa.ContenitoreMappa;
import i2m.mappa.Mappa2D;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import javax.media.ControllerListener;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;

public class MainFrame
extends JFrame
implements WindowListener,InternalFrameListener,ActionListener,ItemListener,KeyListener,ChangeListener,ControllerListener,AncestorListener,PropertyChangeListener {

	TableWindow tabellaDati;
        JSplitPane splitPaneSuGiu;
        JSplitPane splitPaneSxDx;
        JSplitPane splitPaneInfo;
        JButton tabellaB;
	JButton videoB;
        JButton openB;
        JButton saveB;
        JButton mostraVideoB;
        JButton nextLapB;
        JButton prevLapB;
        JButton bestLapB;
	JButton cursore2B;
	JButton maxB;
	JButton salvaModoB;

	SessionViewer sessionViewr;
	SessionViewerGiri sessionViewrGiri;
        JDesktopPane desktopMappa;
        JDesktopPane desktopTabella;
	JDesktopPane desktopInfo;
        JCheckBoxMenuItem cbMenuItemMappa;
        JCheckBoxMenuItem cbMenuItemTabella;
	JCheckBoxMenuItem cbMenuXY;
	JCheckBoxMenuItem cbMenuStechio;
	JCheckBoxMenuItem cbMenuItemInfo;
	JCheckBoxMenuItem cbMenuItemInfoSelezionati;
	SincronizzatoreMappaGraficoVideo multiSincro;
	ContenitoreGrafico graficoTabbed;
        ContenitoreMappa mappaTabbed;
        DanasDataStructure ds;
        JButton singleB;
	JButton doubleB;
	JButton multiB;
        JButton playB;
	JButton pauseB;
	JButton stopB;
	JButton fitVertB;
	JButton graficoGiriSessioniB;
	JButton mappaGiriSessioniB;
        JButton bloccaB;
	JButton mappaSelectnodeB;
	JButton mappaFinishB;
	JButton mappaSplitInB;
	JButton mappaSplitOutB;
	JButton mappaMoveB;
	JButton mappaViewPB;
        JButton mappaViewMB;
        JButton mappaViewFB;
	JButton mappaFitAllB;
	JButton oraB;
	JButton graficoSelectnodeB;
	JButton fastMoveB;
        JButton graficoMoveB;
	JButton graficoViewPB;
        JButton graficoViewMB;
        JButton graficoViewFB;
	JButton graficoFitAllB;
	JButton fitOrizB;
        
        Mappa2D mappaGPS;

	JToolBar barraIcone;

	JToolBar barraStato;

	JPanel contentPane;

	JTabbedPane tabPrincipale;
        
	
	InfoNewDialog infoDialogMain;

	int altezzaMappa=400;
        int larghezzaMappa=400;

    private JMenu menuMappa;
    private JMenu menuFile;
    private JMenu menuOnline;
    private JMenu menuGrafico;
    private JMenu menuOpzioni;
    private JMenu menuSettaggi;
    private JMenu menuVisualizza;
    private JMenu menuAllarmi;
    private JMenu menuVideo;
    private JMenu menuHelp;
    private JComboBox comboMode;
        
       
	/**
	 * Builds the main window body: the icon toolbar on top, three tabs in the centre, the status
	 * bar below. The toolbar must be created first because it creates the buttons the rest of the
	 * class listens to.
	 */
	private Container createContentPane() {
		
        // Create the content-pane-to-be.
        contentPane = new JPanel(new BorderLayout());
        contentPane.setOpaque(true);

        barraIcone = createIconToolBar();
        contentPane.add(barraIcone, BorderLayout.NORTH);
        
        // create the tabbed pane
        tabPrincipale = new JTabbedPane();
	   // The frame is told of every tab switch so it can update the toolbar and menus for the
	   // visible view.
	   tabPrincipale.addChangeListener(this);
        
	   tabellaB = new JButton(Language.string(" Tabella Tempi"));
	   videoB = new JButton("Video");
	   // create desktop (mappa+table)
        desktopTabella = new JDesktopPane();
	   // Key listeners on the desktop, the graph and the map route keystrokes to the frame
	   // whichever of them has focus.
	   desktopTabella.addKeyListener(this);
        desktopMappa = new JDesktopPane();
	
	desktopInfo=new JDesktopPane();

	
	multiSincro= new SincronizzatoreMappaGraficoVideo();
	graficoTabbed=new ContenitoreGrafico();
	graficoTabbed.addKeyListener(this);
	// The graph and the map share the one multiSincro instance; giving either its own synchronizer
	// would stop cursor and zoom moves from reaching the other.
	graficoTabbed.aggiungiSincronizzazione(multiSincro);
	splitPaneSxDx=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	splitPaneSxDx.setResizeWeight(0.4);
	// The graph lives in an internal frame inside its own desktop so it can be maximized there;
	// the light grey background matches the default Swing panel shade so no border shows around
	// it.
	DanasInternalFrame finestraGrafico = new DanasInternalFrame();
   	finestraGrafico.setContentPane(graficoTabbed);
   	finestraGrafico.setBorder(javax.swing.BorderFactory.createEmptyBorder());
    	JDesktopPane desktop = new JDesktopPane();
    	desktop.add(finestraGrafico);
    	desktop.setBackground(new Color(238,238,238));
    	desktop.setForeground(new Color(238,238,238));
    	finestraGrafico.setBackground(new Color(238,238,238));
    	finestraGrafico.setForeground(new Color(238,238,238));
    


	// The right side is null, so the info split shows only the graph desktop until something sets
	// a right component.
	splitPaneInfo=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,desktop,null);

	splitPaneInfo.setOneTouchExpandable(true);
	splitPaneInfo.setFocusable(true);

        splitPaneSuGiu=new JSplitPane(JSplitPane.VERTICAL_SPLIT,splitPaneSxDx,splitPaneInfo);
	splitPaneSuGiu.setResizeWeight(0.5);

	splitPaneSuGiu.setOneTouchExpandable(true);
	splitPaneSxDx.setOneTouchExpandable(true);

	// The dividers start at the map's preferred width and height (400 x 400 pixels); after that,
	// resize weights 0.4 and 0.5 share any extra space, so 100 extra pixels give the left pane 40
	// and the top pane 50.
	splitPaneSxDx.setDividerLocation(larghezzaMappa);
	splitPaneSuGiu.setDividerLocation(altezzaMappa);
	// Maximizing the internal frame makes the graph fill its desktop; a vetoed request is only
	// printed, and the frame stays at its default size.
	try{
	finestraGrafico.setMaximum(true);
	}
	catch(PropertyVetoException e){
		e.printStackTrace();
	}

	finestraGrafico.setVisible(true);
	
	splitPaneSuGiu.setFocusable(false);
	// The frame hears every change of the vertical divider, so the map height can follow user
	// drags after the initial 400.
	splitPaneSuGiu.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,this);

	splitPaneSxDx.setFocusable(false);
    // Built only after ds is set, and only the map gets ds here; if ds is still null at this
    // point, the map and both session viewers below are wired to a null data structure.
    mappaGPS=new Mappa2D(ds,this);


	mappaGPS.aggiungiSincronizzazione(multiSincro);
	// The map must have its synchronizer before it is wrapped, so the container holds a map
	// already linked to the graph through multiSincro.
	mappaTabbed=new ContenitoreMappa(mappaGPS);
	mappaTabbed.addKeyListener(this);
        // put everything in panel and split panes
        inserisciMappa(mappaTabbed);
	// tabellaDati is passed as it stands; this method never creates it, so it is whatever was
	// assigned before createContentPane runs, possibly null.
	inserisciTabella(tabellaDati);
	
	sessionViewr=new SessionViewer();
	sessionViewrGiri=new SessionViewerGiri();
	sessionViewr.setDataStructure(ds);
	sessionViewrGiri.setDataStructure(ds);
	// add the tabs to the tabbed pane
	tabPrincipale.addTab("Overview",splitPaneSuGiu);
	tabPrincipale.addTab("Session viewer",sessionViewr);
	tabPrincipale.addTab("Laps Analysis",sessionViewrGiri);
	// add tabbed pane in the middle
	contentPane.add(tabPrincipale, BorderLayout.CENTER);
	
	barraStato = createInfoBar();
	contentPane.add(barraStato, BorderLayout.SOUTH);


	// The dialog is created once, centred on the screen, and kept hidden until asked for.
	infoDialogMain=new InfoNewDialog(this);
	infoDialogMain.setLocationRelativeTo(null);
        infoDialogMain.setVisible(false);
	return contentPane;
    }

    /**
     * True while any top-level menu is open, so callers can skip actions that would fight an open
     * menu. All ten menus must already exist, so this is usable only after createMenuBar.
     */
    public boolean isMenuSelected(){
		if(menuFile.isSelected())return true;
		if(menuOnline.isSelected())return true;
		if(menuMappa.isSelected())return true;
		if(menuGrafico.isSelected())return true;
		if(menuOpzioni.isSelected())return true;
		if(menuSettaggi.isSelected())return true;
		if(menuVideo.isSelected())return true;
		if(menuVisualizza.isSelected())return true;
		if(menuHelp.isSelected())return true;
		if(menuAllarmi.isSelected())return true;
		return false;
	}

	public void mostraPopup(int x,int y){
		// The popup is shifted 10 pixels right, so at x=100 it opens at 110 and not directly under
		// the pointer.
		graficoTabbed.mostraPopup(x+10,y);
	}

    /**
     * Creates every menu and keeps a reference to each for isMenuSelected. The video menu starts
     * disabled.
     */
    public JMenuBar createMenuBar() {
	final JMenuBar menuBar = new JMenuBar();
	menuFile=createFileMenu();
	menuBar.add(menuFile);
	menuOnline=createOnLineMenu();
	menuBar.add(menuOnline);
	menuMappa=createMappaMenu();
	menuBar.add(menuMappa);
	menuGrafico=createGraficoMenu();
	menuBar.add(menuGrafico);
	menuOpzioni=createOpzioniMenu();
	menuBar.add(menuOpzioni);
	menuSettaggi=createSettaggiMenu();
	menuBar.add(menuSettaggi);
	menuVideo=createVideoMenu();
	menuBar.add(menuVideo);
	menuVideo.setEnabled(false);
	menuAllarmi=createAllarmiMenu();
	menuBar.add(menuAllarmi);
	menuVisualizza=createVisualizzaMenu();
	menuBar.add(menuVisualizza);
	menuHelp=createHelpMenu();
	menuBar.add(menuHelp);
	
	return menuBar;
 }

 

	/**
	 * Single keys with no modifier act as accelerators for the view toggles. The check-box items
	 * must already exist, so this runs after the menus are built.
	 */
	public void generaShortCut(){
	cbMenuItemMappa.setAccelerator(KeyStroke.getKeyStroke('g'));
	cbMenuItemTabella.setAccelerator(KeyStroke.getKeyStroke('l'));
	cbMenuItemInfo.setAccelerator(KeyStroke.getKeyStroke('n'));
	cbMenuItemInfoSelezionati.setAccelerator(KeyStroke.getKeyStroke('s'));
	cbMenuStechio.setAccelerator(KeyStroke.getKeyStroke('d'));
	cbMenuXY.setAccelerator(KeyStroke.getKeyStroke('x'));
	}
	

	/**
	 * Builds the icon toolbar and creates every icon button, each sending its clicks to this
	 * frame. Each icon is loaded from the classpath under /pix; a missing file gives a null URL,
	 * and ImageIcon then fails at startup.
	 */
	public JToolBar createIconToolBar() {
		JToolBar topToolBar = new JToolBar(Language.string("Barra icone"));
		java.net.URL ImgUrl;
		
        ImgUrl = getClass().getResource("/pix/open.png");
		openB = new JButton(new ImageIcon(ImgUrl));
		openB.addActionListener(this);
		openB.setToolTipText(Language.string("Apri sessione..."));
		
        ImgUrl = getClass().getResource("/pix/filesave.png");
		saveB = new JButton(new ImageIcon(ImgUrl));
		saveB.addActionListener(this);
		saveB.setToolTipText(Language.string("Salva sessioni..."));

   //      ----------- MAPPA ------------
		ImgUrl = getClass().getResource("/pix/selectnodes.png");
		mappaSelectnodeB = new JButton(new ImageIcon(ImgUrl));
		mappaSelectnodeB.addActionListener(this);
		mappaSelectnodeB.setToolTipText(Language.string("Cursore mappa"));
		topToolBar.add(mappaSelectnodeB);

		ImgUrl = getClass().getResource("/pix/traguardo.png");
		mappaFinishB = new JButton(new ImageIcon(ImgUrl));
		mappaFinishB.addActionListener(this);
		mappaFinishB.setToolTipText(Language.string("Aggiungi traguardo"));
		topToolBar.add(mappaFinishB);

		ImgUrl = getClass().getResource("/pix/splitAggiungi.png");
		mappaSplitInB = new JButton(new ImageIcon(ImgUrl));
		mappaSplitInB.addActionListener(this);
		mappaSplitInB.setToolTipText(Language.string("Aggiungi split"));
		topToolBar.add(mappaSplitInB);

		ImgUrl = getClass().getResource("/pix/splitRimuovi.png");
		mappaSplitOutB = new JButton(new ImageIcon(ImgUrl));
		mappaSplitOutB.addActionListener(this);
		mappaSplitOutB.setToolTipText(Language.string("Rimuovi split"));
		topToolBar.add(mappaSplitOutB);

		ImgUrl = getClass().getResource("/pix/move.png");
		mappaMoveB = new JButton(new ImageIcon(ImgUrl));
		mappaMoveB.addActionListener(this);
		mappaMoveB.setToolTipText(Language.string("Muovi mappa"));
		topToolBar.add(mappaMoveB);

		ImgUrl = getClass().getResource("/pix/viewmag+.png");
		mappaViewPB = new JButton(new ImageIcon(ImgUrl));
		mappaViewPB.addActionListener(this);
		mappaViewPB.setToolTipText(Language.string("Zoom In mappa"));
		topToolBar.add(mappaViewPB);

		ImgUrl = getClass().getResource("/pix/viewmag-.png");
		mappaViewMB = new JButton(new ImageIcon(ImgUrl));
		mappaViewMB.addActionListener(this);
		mappaViewMB.setToolTipText(Language.string("Zoom Out mappa"));
		topToolBar.add(mappaViewMB);

		ImgUrl = getClass().getResource("/pix/viewmagfit.png");
		mappaViewFB = new JButton(new ImageIcon(ImgUrl));
		mappaViewFB.addActionListener(this);
		mappaViewFB.setToolTipText(Language.string("Zoom a finestra mappa"));
		topToolBar.add(mappaViewFB);

		ImgUrl = getClass().getResource("/pix/fit_all.png");
		mappaFitAllB = new JButton(new ImageIcon(ImgUrl));
		mappaFitAllB.addActionListener(this);
		mappaFitAllB.setToolTipText(Language.string("Fitta mappa"));
		topToolBar.add(mappaFitAllB);

		ImgUrl = getClass().getResource("/pix/giriSessioni.png");
		mappaGiriSessioniB = new JButton(new ImageIcon(ImgUrl));
		mappaGiriSessioniB.addActionListener(this);
		mappaGiriSessioniB.setToolTipText(Language.string("Mappa Giri/Sessioni"));
		topToolBar.add(mappaGiriSessioniB);
		topToolBar.addSeparator();
		topToolBar.addSeparator();

		//----------GRAFICI ----------
		ImgUrl = getClass().getResource("/pix/kalarm.png");
		oraB = new JButton(new ImageIcon(ImgUrl));
		oraB.addActionListener(this);
		oraB.setToolTipText(Language.string("Asse tempo/Spazio"));
		topToolBar.add(oraB);
		
		
		ImgUrl = getClass().getResource("/pix/single.png");
		singleB = new JButton(new ImageIcon(ImgUrl));
		singleB.addActionListener(this);
		singleB.setToolTipText(Language.string("Singolo grafico"));
		topToolBar.add(singleB);
		
		ImgUrl = getClass().getResource("/pix/double.png");
		doubleB = new JButton(new ImageIcon(ImgUrl));
		doubleB.addActionListener(this);
		doubleB.setToolTipText(Language.string("Grafico doppio"));
		topToolBar.add(doubleB);
		
		ImgUrl = getClass().getResource("/pix/multi.png");
		multiB = new JButton(new ImageIcon(ImgUrl));
		multiB.addActionListener(this);
		multiB.setToolTipText(Language.string("Grafico multiplo"));
		topToolBar.add(multiB);

		ImgUrl = getClass().getResource("/pix/selectnodes.png");
		graficoSelectnodeB = new JButton(new ImageIcon(ImgUrl));
		graficoSelectnodeB.addActionListener(this);
		graficoSelectnodeB.setToolTipText(Language.string("Cursore grafico"));
		topToolBar.add(graficoSelectnodeB);

		ImgUrl = getClass().getResource("/pix/cursore_2.png");
		cursore2B = new JButton(new ImageIcon(ImgUrl));
		cursore2B.addActionListener(this);
		cursore2B.setToolTipText(Language.string("Cursore riferimento"));
		topToolBar.add(cursore2B);

		ImgUrl = getClass().getResource("/pix/move.png");
		graficoMoveB = new JButton(new ImageIcon(ImgUrl));
		graficoMoveB.addActionListener(this);
		graficoMoveB.setToolTipText(Language.string("Muovi grafico"));
		topToolBar.add(graficoMoveB);

		ImgUrl = getClass().getResource("/pix/max.png");
		maxB = new JButton(new ImageIcon(ImgUrl));
		maxB.addActionListener(this);
		maxB.setToolTipText(Language.string("Mostra massimi minimi"));
		topToolBar.add(maxB);

		ImgUrl = getClass().getResource("/pix/viewmag+.png");
		graficoViewPB = new JButton(new ImageIcon(ImgUrl));
		graficoViewPB.addActionListener(this);
		graficoViewPB.setToolTipText(Language.string("Zoom In grafico"));
		topToolBar.add(graficoViewPB);

		ImgUrl = getClass().getResource("/pix/viewmag-.png");
		graficoViewMB = new JButton(new ImageIcon(ImgUrl));
		graficoViewMB.addActionListener(this);
		graficoViewMB.setToolTipText(Language.string("Zoom Out grafico"));
		topToolBar.add(graficoViewMB);

		ImgUrl = getClass().getResource("/pix/viewmagfit.png");
		graficoViewFB = new JButton(new ImageIcon(ImgUrl));
		graficoViewFB.addActionListener(this);
		graficoViewFB.setToolTipText(Language.string("Zoom a finestra grafico"));
		topToolBar.add(graficoViewFB);

		ImgUrl = getClass().getResource("/pix/fit_all.png");
		graficoFitAllB = new JButton(new ImageIcon(ImgUrl));
		graficoFitAllB.addActionListener(this);
		graficoFitAllB.setToolTipText(Language.string("Fitta grafico"));
		topToolBar.add(graficoFitAllB);

		ImgUrl = getClass().getResource("/pix/fit_vert.png");
		fitVertB = new JButton(new ImageIcon(ImgUrl));
		fitVertB.addActionListener(this);
		fitVertB.setToolTipText(Language.string("Fit verticale grafico"));
		topToolBar.add(fitVertB);

		ImgUrl = getClass().getResource("/pix/fit_oriz.png");
		fitOrizB = new JButton(new ImageIcon(ImgUrl));
		fitOrizB.addActionListener(this);
		fitOrizB.setToolTipText(Language.string("Fit orizzontale grafico"));
		topToolBar.add(fitOrizB);

		ImgUrl = getClass().getResource("/pix/giriSessioni.png");
		graficoGiriSessioniB = new JButton(new ImageIcon(ImgUrl));
		graficoGiriSessioniB.addActionListener(this);
		graficoGiriSessioniB.setToolTipText(Language.string("Grafico Giri/Sessioni"));
		topToolBar.add(graficoGiriSessioniB);

		topToolBar.addSeparator();

		//--------TABELLA-------------------
		
		ImgUrl = getClass().getResource("/pix/sx.png");
		prevLapB = new JButton(new ImageIcon(ImgUrl));
		prevLapB.addActionListener(this);
		prevLapB.setToolTipText(Language.string("Giro precedente"));
		topToolBar.add(prevLapB);
		
		ImgUrl = getClass().getResource("/pix/best.png");
		bestLapB = new JButton(new ImageIcon(ImgUrl));
		bestLapB.addActionListener(this);
		bestLapB.setToolTipText(Language.string("Best Lap"));
		topToolBar.add(bestLapB);
		
		ImgUrl = getClass().getResource("/pix/dx.png");
		nextLapB = new JButton(new ImageIcon(ImgUrl));
		nextLapB.addActionListener(this);
		nextLapB.setToolTipText(Language.string("Giro successivo"));
		topToolBar.add(nextLapB);

		topToolBar.addSeparator();

		ImgUrl = getClass().getResource("/pix/copy.png");
		fastMoveB = new JButton(new ImageIcon(ImgUrl));
		fastMoveB.addActionListener(this);
		fastMoveB.setToolTipText(Language.string("Disallinea con tasto sx-dx"));
		topToolBar.add(fastMoveB);

        ImgUrl = getClass().getResource("/pix/encrypted.png");
		bloccaB = new JButton(new ImageIcon(ImgUrl));
		bloccaB.addActionListener(this);
		bloccaB.setToolTipText(Language.string("Blocca/Sblocca curve"));
		topToolBar.add(bloccaB);

		// the player and video buttons are created but not placed on the toolbar
		ImgUrl = getClass().getResource("/pix/player_play.png");
		// Play, pause, stop and open video buttons still get listeners and tooltips, so
		// actionPerformed can recognise them even though they are not added to the toolbar.
		playB = new JButton(new ImageIcon(ImgUrl));
		playB.addActionListener(this);
		playB.setToolTipText("Play");

		ImgUrl = getClass().getResource("/pix/player_pause.png");
		pauseB = new JButton(new ImageIcon(ImgUrl));
		pauseB.addActionListener(this);
		pauseB.setToolTipText(Language.string("Pausa"));

		ImgUrl = getClass().getResource("/pix/player_stop.png");
		stopB = new JButton(new ImageIcon(ImgUrl));
		stopB.addActionListener(this);
		stopB.setToolTipText(Language.string("Stop"));
        
		ImgUrl = getClass().getResource("/pix/video.png");
		mostraVideoB = new JButton(new ImageIcon(ImgUrl));
		mostraVideoB.addActionListener(this);
		mostraVideoB.setToolTipText(Language.string("Apri video..."));

		topToolBar.addSeparator();
		topToolBar.addSeparator();
		comboMode=new JComboBox();
		// The combo is filled before its action listener is attached, so loading the entries does
		// not fire actions at the frame.
		aggiornaComboModo();
		comboMode.setEditable(true);
		// Fixing preferred, minimum and maximum to the same 123 x 33 pixels stops the toolbar
		// layout from stretching the combo across the spare width.
		comboMode.setPreferredSize(new java.awt.Dimension(123, 33));
		comboMode.setMinimumSize(new java.awt.Dimension(123, 33));
		comboMode.setMaximumSize(new java.awt.Dimension(123, 33));
		comboMode.addActionListener(this);
		topToolBar.add(comboMode);

		topToolBar.addSeparator();
		salvaModoB = new JButton(Language.string("Salva opzioni"));
		// The preferred width is 90 pixels while the minimum is 120, so the layout may give the
		// button any width from 90 to 120 depending on how it reconciles the two.
		salvaModoB.setPreferredSize(new java.awt.Dimension(90, 33));
		salvaModoB.setMinimumSize(new java.awt.Dimension(120, 33));
		salvaModoB.setMaximumSize(new java.awt.Dimension(120, 33));
		salvaModoB.addActionListener(this);
		salvaModoB.setToolTipText(Language.string("Salva modo grafico"));
		topToolBar.add(salvaModoB);
		topToolBar.addSeparator();

		return topToolBar;
	}

}
