package i2m.DataStructure.danasTable;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ChangeType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.DataType;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.SelectionFlag;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasUtils.GraphicUtils;
import i2m.ColorRenderer;
import i2m.Language;

import static i2m.DataStructure.danasUtils.MeasuresUtil.parseGPStime;
import static i2m.DataStructure.danasUtils.MeasuresUtil.timeToHumanHours;
import static i2m.DataStructure.danasUtils.MeasuresUtil.timeToHumanReadable;
import static i2m.DataStructure.danasUtils.MeasuresUtil.valueToHumanReadable;
import static i2m.DataStructure.danasUtils.MeasuresUtil.valueToHumanReadableDouble;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Panel with three tabs (sessions, laps, notes) that mirrors the shared DanasDataStructure and
 * redraws itself when the structure reports a change. Almost all state is static, so the static
 * refresh methods act on the most recently built window.
 */
public class TableWindow extends JPanel implements ActionListener, ChangeListener {
	// FINESTRA PER MOSTRARE SESSION, GIRI E NOTE IN DANAS
	
	static String novideo_gif_path = "/i2m/DataStructure/img/";
	static String novideo_gif_name = "no_video.gif";
    static String video_gif_path = "/i2m/DataStructure/img/";
    static String video_gif_name = "video.gif";
	private static final long serialVersionUID = 1L;
	/**
	 * While true, the session table listener ignores checkbox edits. stateChanged sets it around
	 * bulk row updates, so ticking every row does not call select() once per session.
	 */
	static boolean allFlag = false;
	/**
	 * This does the same for the lap table listener. It is raised while the lap table is rebuilt
	 * after a select-all or deselect-all on laps.
	 */
	static boolean allFlag2 = false;
	private static DanasDataStructure ds; 
	static int textToSave = 0;
	/**
	 * While true, the notes list listener ignores selection events. refreshNotes sets it while it
	 * empties and refills the list.
	 */
	static boolean ref = false;
	
	private static MyTableModelSession tablemod1;
	private static MyTableModelLap tablemod2;
	private static JButton button1;
	private static JButton button2;
	private static JButton nextLapB;
	private static JButton prevLapB;
	private static JCheckBox confrontaDefault;
	private static JLabel totalTimeLabel;
	private static JLabel totalDistanceLabel;
	private static JLabel averageLabel;
	private static JLabel bestLabel;
	private static JLabel idealLabel;
	private static JTextArea textArea;
	private static DefaultListModel sessionNames = new DefaultListModel();
	private static JList listSession = new JList(sessionNames);
	private static Vector<String> vss = new Vector<String>();	 
	public static JTable table1;
	private static JTable table;
	public static int pubCIndex = 0;

	public static void setTotalTimeLabelValue(String tt){
		totalTimeLabel.setText(tt);
	}

	public static void setTotalDistanceLabelValue(String td){
		totalDistanceLabel.setText(td);
	}

	public static void setBestLabelValue(String tb){
		bestLabel.setText(tb);
	}

	public static void setIdealLabelValue(String ti){
		idealLabel.setText(ti);
	}

	public static void setAverageLabelValue(String ta){
		averageLabel.setText(ta);
	}


	/**
	 * The window registers as a listener before it builds the panels. stateChanged therefore
	 * relies on the static components being assigned before the first notification reaches it.
	 */
	public TableWindow() {
		
		// aggiungo questo come listener del datastructure
		DanasDataStructure.getInstance().addChangeListener(this);
		
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
	
		JTabbedPane tabbedPane = new JTabbedPane();

		JComponent panel1 = makePanel1("Panel #1");
		tabbedPane.addTab(Language.string("Sessions"), null, panel1,Language.string("View all sessions"));

		JComponent panel2 = makePanel2("Panel #2");
		tabbedPane.addTab(Language.string("Laps"), null, panel2,Language.string("View all laps and splits"));


		JComponent panel3 = makePanel3("Panel #3");
		tabbedPane.addTab(Language.string("Notes"), null, panel3,Language.string("View all notes"));


		add(tabbedPane);

	}

	public static MyTableModelSession getSessionTable() {
		return tablemod1;
	}

	public static void removeAllSplits() {
		tablemod2.remAllSplits();
	}

	public static MyTableModelLap getLapTable() {
		return tablemod2;
	}
	
	public static void setDataStructure(DanasDataStructure ds){
		TableWindow.ds=ds;
	}


	/**prepara il pannello che mostra la tabella sulle sessioni */
	protected JComponent makePanel1(String text) {

		// create JPanel //
		JPanel panel = new JPanel(false);


		// CREATE TABLE //
		//create the table model
		tablemod1 = new MyTableModelSession();

		tablemod1.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// Only column 0, the selection checkbox, is handled. Column 2 holds the session ID
				// as an Integer and is used as the key.
				if (!allFlag && e.getColumn() == 0) {
					MyTableModelSession ms=(MyTableModelSession)e.getSource();
					if ((Boolean)ms.getValueAt(e.getFirstRow(), 0)) { // se la checkbox è stata spuntata oppure tolta
						int sid=(Integer) ms.getValueAt(e.getFirstRow(), 2);
						ds.getSession(sid).select();

						// se la sessione del default non è selezionata allora viene messo come default il primo giro di questa sessione
						if(ds.getDefaultLap()!=null){
						System.out.println("daefault lap="+ds.getDefaultLap().getLapID());
						System.out.println("daefault lap/session="+ds.getDefaultLap().getSession().getSessionID());
						
							// If the default lap belongs to another session that is no longer
							// selected, the default moves to the first lap of the session just
							// ticked. Sessions with no laps are skipped.
							if (ds.getDefaultLap().getSession().getSessionID()!=sid)
								if(!ds.getSession(ds.getDefaultLap().getSession().getSessionID()).isSelected() && ds.getSession(sid).getNumberOfLaps()>0 ) {
									ds.setDefaultLap( ds.getSession(sid).getLaps().get(0) );

								}
						}
					} else { // tolta
						int sid=(Integer) ms.getValueAt(e.getFirstRow(), 2);
						ds.getSession(sid).deselect();
						
						// deseleziono anche i giri 
						ds.getSession(sid).deselectAllLaps();
						// gestione della deselezione della sessione contenente il default
						// cerco la prima sessione attiva e ne setto il primo giro come default
						if(ds.getDefaultLap()!=null && ds.getDefaultLap().getSession().getSessionID() == sid) {
							for(DanasSession s : ds.getSessions()){
								if(s.isSelected() && s.getNumberOfLaps()>0) {
									ds.setDefaultLap(s.getLaps().get(0));
									break; // esco e termino l'iterazione
								};
							}
						}
					}
				}	
			}
		});

		table1 = new JTable(tablemod1);
		table1.getTableHeader().setReorderingAllowed(false);
		table1.setAutoCreateRowSorter(true);
		table1.setBackground(panel.getBackground());
		table1.getColumnModel().getColumn(0).setPreferredWidth(30);
		table1.getColumnModel().getColumn(0).setMaxWidth(30);
		table1.setPreferredScrollableViewportSize(new Dimension(500, 70));
		// Create the scroll pane and add the table to it
		table1.setFillsViewportHeight(true);
		JScrollPane scrollPane = new JScrollPane(table1);
		table1.setDefaultRenderer(Color.class, new ColorRenderer(true));
		table1.setDefaultEditor(Color.class, new ColorEditorSession());
		table1.setDefaultRenderer(ImageIcon.class, new VideoRenderer(true));
		table1.setDefaultEditor(ImageIcon.class, new VideoEditor());
		table1.setDefaultRenderer(String.class, new ImposRenderer(true));
		table1.setDefaultEditor(String.class, new ImposEditor());
		table1.setDefaultRenderer(Integer.class, new DefaultCellRenderer(true));
		table1.setDefaultRenderer(Double.class, new DefaultCellRenderer(true));
		table1.setDefaultRenderer(Boolean.class, new DefaultCellRenderer(true));
		//Manage Popup Menu invocato da tasto destro 

		table1.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {

				// Menu Popup con tasto destro sul nome di una session
				if (SwingUtilities.isRightMouseButton(e)) {
					//Ottiene l'id della sessione
					if(table1.getRowCount()>0){
					int rowNumber = table1.rowAtPoint(e.getPoint());
					int i=0;
					// The search below overwrites 2 with the index of the column titled with the
					// translated "Session". If no title matches, 2 remains in use.
					int column =2;
					// ottiene anche il numero di colonna dove si trova la sessione identificata come "Session"
					for (i=0;i<table1.getColumnCount();i++) {
						if (table1.getColumnName(i).equalsIgnoreCase(Language.string("Session") ))
								column=i;
					}
					

					// se ha cliccato sopra una riga valida: all'interno della tabella
					if (rowNumber >= 0 &&  column>=0) {
						// The value comes from the view. rowNumber is a view row, so the row
						// sorter's order is already taken into account.
						int s = (Integer) table1.getValueAt(rowNumber, column);
						// Create a popup menu.
						JPopupMenu menu = new JPopupMenu();
						menu.add(new SelectDefaultSession(table1, s));
						// abbiamo necessità di convertire le coordinate del mouse click
						// con quelle del JPopupMenu così da lanciare il menu nel posto dove
						// è stato cliccato il mouse
						Point pt = SwingUtilities.convertPoint(e.getComponent(),e.getPoint(), table1);
						menu.show(table1, pt.x, pt.y);
					}
					}
					// Right-clicks stop here. The left-click handling elsewhere does not apply to
					// this table.
					return;
				}

			}


		}
		);


		// Add the scroll pane to this panel.
		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
		panel.add(scrollPane);


		// STATISTICHE PRIMA RIGA 

		JPanel form2 = new JPanel(new SpringLayout());
		// prima riga: pulsante
		button1 = new JButton(Language.string("Desel. all"));
		button1.setPreferredSize(new Dimension(120, 27));
		button1.setMaximumSize(new Dimension(120, 27));
		button1.setMinimumSize(new Dimension(120, 27));
		button1.addActionListener(new ActionListener() {
			// cambia il pulsante di seleziona in deseleziona e viceversa
			public void actionPerformed(ActionEvent e) {
				// The button is a toggle, and its current label decides which action runs. The
				// label and the action must therefore be switched together.
				if(button1.getText()==Language.string("Desel. all")){
					button1.setText(Language.string("Select all"));
					ds.deselectAllSessions();
					
					// deseleziono anche tutti i giri
					for(DanasSession dss : ds.getSessions()){
						if(dss.getNumberOfLaps()>0)
							for (DanasLap dll : dss.getLaps()){
								if(dll.getSelected() == true)
									dll.setSelected(false);
							}
					}

				}else{
					button1.setText(Language.string("Desel. all"));
					ds.selectAllSessions();
				}

			}
		});
		JLabel l1 = new JLabel(Language.string("TOTAL TIME:"));
		totalTimeLabel = new JLabel("00:00:00");
		totalTimeLabel.setForeground((Color.blue));
		JLabel l3 = new JLabel(Language.string("TOTAL DISTANCE:"));
		totalDistanceLabel = new JLabel("0.0");
		totalDistanceLabel.setSize(100,20);
		totalDistanceLabel.setPreferredSize(new Dimension(100, 20));
		totalDistanceLabel.setMaximumSize(new Dimension(100, 20));
		totalDistanceLabel.setMinimumSize(new Dimension(100, 20));
		totalDistanceLabel.setForeground((Color.blue));

		form2.add(button1);
		form2.add(l1);
		form2.add(totalTimeLabel);
		form2.add(l3);
		form2.add(totalDistanceLabel);

		// One row of five cells: the button and two label/value pairs.
		SpringUtilities.makeCompactGrid(form2,1, 5,6,6,6,6);

		panel.add(form2);

		return panel;
	}


	/**prepara il pannello che contiene la tabella con le informazioni sui giri */
	protected JComponent makePanel2(String text) {
		JPanel panel = new JPanel( false);


		// CREATE TABLE //
		//create the table model
		tablemod2 = new MyTableModelLap();

		tablemod2.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {

				// The listener is suppressed while the lap table is rebuilt in bulk.
				if (!allFlag2) {
					DanasDataStructure ds = DanasDataStructure.getInstance();
					MyTableModelLap ms = (MyTableModelLap) e.getSource();
					String sidl="";
					int sid = 0;
					int lid = 0;

					if (e.getColumn() == 0) {
							// Column 2 holds the key "sessionID-lapID", for example "3-12", which
							// gives sid 3 and lid 12. Both parts must parse as int, so IDs must
							// not themselves contain '-'.
							sidl = (String) ((MyTableModelLap) e.getSource()).getValueAt(e.getFirstRow(), 2);
							int aa = sidl.indexOf("-");
							sid = Integer.parseInt(sidl.substring(0,sidl.indexOf("-")));
							lid = Integer.parseInt(sidl.substring(sidl.indexOf("-")+1,sidl.length()));
						// if row selected
						if ((Boolean) ms.getValueAt(e.getFirstRow(), 0)) {
							ds.getSession(sid).getLap(lid).setSelected(true);
						// else
						} else {
							ds.getSession(sid).getLap(lid).setSelected(false);
						}
					}
				}	
			}
		});

		table = new JTable(tablemod2);
		table.getTableHeader().setReorderingAllowed(false);
		table.setAutoCreateRowSorter(true);
		table.setBackground(panel.getBackground());
		table.getColumnModel().getColumn(0).setPreferredWidth(30);
		table.getColumnModel().getColumn(0).setMaxWidth(30);
		table.setPreferredScrollableViewportSize(new Dimension(500, 70));
		// Create the scroll pane and add the table to it
		table.setFillsViewportHeight(true);
		JScrollPane scrollPane = new JScrollPane(table);

		//Set up renderer and editor for the table columns.
		table.setDefaultRenderer(Color.class, new ColorRenderer(true));
		table.setDefaultEditor(Color.class, new ColorEditorLap());
		table.setDefaultRenderer(Boolean.class, new DefaultCellRenderer(true));
		table.setDefaultRenderer(String.class, new DefaultCellRenderer(true));


		//Manage Popup Menu invocato da tasto destro 
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {

				// This is always true. The left-click branch is gated only by the mouse button.
				boolean trasla = true;
				
				if(SwingUtilities.isLeftMouseButton(e) && trasla)
				{
					if(table.getRowCount()>0){
					int rowNumber = table.rowAtPoint(e.getPoint());
					int i=0;
					int column =0;
					// ottiene anche il numero di colonna identificata come "Session-Lap"
					for (i=0;i<table.getColumnCount();i++) {
						if (table.getColumnName(i).equalsIgnoreCase(Language.string("Session-Lap") ))
								column=i;
					}
					// se ha cliccato sopra una riga valida: all'interno della tabella

					if (rowNumber >= 0 && column>=0) {
						// Ottengo stringa rappresentate chiave sessionID-lapID
						String s = (String) table.getValueAt(rowNumber, column);
						// separo la stringa sul carattere '-', così da ottenere l'ID della session e del lap
						String[] stemp = s.split("-");
						int sid = Integer.parseInt(stemp[0]);
						int lid = Integer.parseInt(stemp[1]);

						
						// In translation mode, a left click toggles a lap's translatable flag. A
						// selected, translatable lap is cleared. Otherwise the lap is set only if
						// it is selected and is not the default lap.
						if (DanasDataStructure.getInstance().getModTraslazione()) {

							// se il giro selezionato era già traslabile non lo è più
							if (DanasDataStructure.getInstance().getSession(sid).getLap(lid).getTraslabile() && DanasDataStructure.getInstance().getSession(sid).getLap(lid).getSelected()) {
								DanasDataStructure.getInstance().getSession(sid).getLap(lid).setTraslabile(false);
								table.repaint();
								// traslo un lap se questo è diverso dal default
							} else
								if (!DanasDataStructure.getInstance().getSession(sid).getLap(lid).equals(DanasDataStructure.getInstance().getDefaultLap())) {
									// se il giro non è selezionare lo ignoro 
									if (DanasDataStructure.getInstance().getSession(sid).getLap(lid).getSelected()) {
										DanasDataStructure.getInstance().getSession(sid).getLap(lid).setTraslabile(true);
										DanasDataStructure.getInstance().getMainFrame().getGraficoTabbed().getSincro().azzeraOffset();
									}

									table.repaint();
								}
						}

					}
					}
				}



				// Menu Popup con tasto destro sul nome di un lap
				if (SwingUtilities.isRightMouseButton(e)) {
					if(table.getRowCount()>0){
					int rowNumber = table.rowAtPoint(e.getPoint());
					int i=0;
					int column =0;
					// ottiene anche il numero di colonna identificata come "Session-Lap"
					for (i=0;i<table.getColumnCount();i++) {
						if (table.getColumnName(i).equalsIgnoreCase(Language.string("Session-Lap") ))
								column=i;
					}
					

					// se ha cliccato sopra una riga valida: all'interno della tabella
					if (rowNumber >= 0 &&  column>=0) {
						// Ottengo stringa rappresentate chiave sessionID-lapID
						String s = (String) table.getValueAt(rowNumber, column);
						// Create a popup menu.
						JPopupMenu menu = new JPopupMenu();
						menu.add(new SelectDefaultLap(table, s));
						Point pt = SwingUtilities.convertPoint(e.getComponent(),e.getPoint(), table);
						menu.show(table, pt.x, pt.y);
					}
					}
					return;
				}

			}


		}
		);


		// Add the scroll pane to this panel.
		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
		panel.add(scrollPane);


		// STATISTICHE SECONDA RIGA CON I DATI

		JPanel form2 = new JPanel(new SpringLayout());

		// prima riga: pulsante
		button2 = new JButton(Language.string("Select all"));
		button2.setPreferredSize(new Dimension(120, 27));
		button2.setMaximumSize(new Dimension(120, 27));
		button2.setMinimumSize(new Dimension(120, 27));
		button2.addActionListener(new ActionListener() {
			// cambia il pulsante di seleziona in deseleziona e viceversa
			public void actionPerformed(ActionEvent e) {
				// The button is a toggle on its label. Only laps of selected sessions change.
				// setSelected2 is used per lap, and one SEL_ALL_LAP or DESEL_ALL_LAP change is
				// issued at the end.
				if(button2.getText()==Language.string("Select all")){
					button2.setText(Language.string("Desel. all"));	
					for( DanasSession dss : DanasDataStructure.getInstance().getSessions()) {

						if(dss.isSelected()) {
							for(DanasLap dl : dss.getLaps()) {
								if(!dl.getSelected()) 
									dl.setSelected2(true);
							}
						}
					}
					DanasDataStructure.getInstance().setChange(ChangeType.SEL_ALL_LAP);

				}else{
					// deseleziona tutti i giri selezionati
					button2.setText(Language.string("Select all"));	
					for( DanasSession dss : DanasDataStructure.getInstance().getSessions()) {

						if(dss.isSelected()) {
							for(DanasLap dl : dss.getLaps()){
								if(dl.getSelected()) 
									dl.setSelected2(false);
							}
						}
					}

					DanasDataStructure.getInstance().setChange(ChangeType.DESEL_ALL_LAP);

				}

			}
		});

		JButton button3 = new JButton(Language.string("Rem. all splits"));
		button3.setPreferredSize(new Dimension(120, 27));
		button3.setMaximumSize(new Dimension(120, 27));
		button3.setMinimumSize(new Dimension(120, 27));
		button3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				tablemod2.remAllSplits(); // rimuove tutti i tempi parziali associati ai lap
				DanasDataStructure.getInstance().getMainFrame().rimuoviTuttiSplit(); // e i loro punti sulla mappa

			}
		});

		JLabel l1 = new JLabel("BEST:");
		bestLabel = new JLabel("00:00:00");
		bestLabel.setForeground((Color.blue));
		JLabel l3 = new JLabel("IDEAL:");
		idealLabel = new JLabel("00:00:00");
		idealLabel.setForeground((Color.blue));
		JLabel l5 = new JLabel("AVERAGE:");
		averageLabel = new JLabel("00:00:00");
		averageLabel.setForeground((Color.blue));

		form2.add(button2);
		form2.add(button3);
		form2.add(l1);
		form2.add(bestLabel);
		form2.add(l3);
		form2.add(idealLabel);
		form2.add(l5);
		form2.add(averageLabel);

		// freccia per passare al giro precedente
		URL ImgUrl = getClass().getResource("/pix/sx.png");

		prevLapB = new JButton(new ImageIcon(ImgUrl));
		prevLapB.setToolTipText("Prev. Lap");
		prevLapB.setPreferredSize(new Dimension(27, 27));
		prevLapB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				prevPremuto();
			}
		});
		form2.add(prevLapB);
		panel.add(form2);

		// freccia per passare al giro successivo
		ImgUrl = getClass().getResource("/pix/dx.png");

		nextLapB = new JButton(new ImageIcon(ImgUrl));
		nextLapB.setToolTipText("Next Lap");
		nextLapB.setPreferredSize(new Dimension(27, 27));
		nextLapB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nextPremuto( );
			}
		});
		form2.add(nextLapB);

		confrontaDefault = new JCheckBox();
		confrontaDefault.setSelected(false);
		confrontaDefault.setLabel(Language.string("Confronta con default"));
		form2.add(confrontaDefault);

		confrontaDefault.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (confrontaDefault.isSelected())
					DanasDataStructure.getInstance().setConfrontaDefault(true);
				else	
					DanasDataStructure.getInstance().setConfrontaDefault(false);
			}
		}); 


		// One row of eleven cells: the two buttons, three label/value pairs, the prev and next
		// arrows, and the compare checkbox.
		SpringUtilities.makeCompactGrid(form2,1, 11,4,4,4,4);

		return panel;
	}

	/**
	 * Selects only the shortest lap among all laps of the selected sessions and clears every other
	 * selection. Laps are numbered by 1-based position in session order and then lap order. For
	 * durations 80, 75, 90, the best lap is position 2.
	 */
	public void  bestPremuto( ) {  

		int numeroGiri = 0;
		int indiceGiro = 0;
		double best = Double.MAX_VALUE;

		// se il default è selezionato lo deseleziono temporaneamente
		if(confrontaDefault.isSelected() )
			DanasDataStructure.getInstance().getDefaultLap().setSelected(false);

		//conto quanti lap selezionati e trovo il best
		for( DanasSession dss : DanasDataStructure.getInstance().getSessions()) {

			if(dss.isSelected()) {
				for(DanasLap dl : dss.getLaps()) {

					numeroGiri++;

					// best
					if (dl.getDuration() < best) {
						best = dl.getDuration();
						indiceGiro = numeroGiri;
					}

					// deseleziono
					if (dl.getSelected()) {
						dl.setSelected2(false);
					}
				}
			}
		}
		
		// ottengo il giro e seleziono 
		if (numeroGiri !=0 && indiceGiro>=1) {

			//seleziono 
			numeroGiri =0;
			for( DanasSession dss : DanasDataStructure.getInstance().getSessions()) {

				if(dss.isSelected()) {
					for(DanasLap dl : dss.getLaps()) {
						numeroGiri++;
						if (numeroGiri == indiceGiro ) {
							dl.setSelected2(true);
						}
					}
				}

			}

		}

		// se il default lo avevo deselezionato temporaneamente lo riporto allo stato precedente
		if(confrontaDefault.isSelected() )
			DanasDataStructure.getInstance().getDefaultLap().setSelected(true);

		refreshLapLabels();
		refreshLapTable();
		System.out.println("refresh lap table 1");
		tablemod2.fireTableDataChanged();

		DanasDataStructure.getInstance().setChange(ChangeType.LAP_COLOR);

	}

	/**
	 * Moves the selection to the lap before the first selected one, using the same 1-based
	 * positions as bestPremuto. For example, with position 4 first selected, position 3 becomes
	 * the only selection.
	 */
	public void  prevPremuto( ) {  


		System.out.println("tasto prev");
		int numeroGiri = 0;
		int indiceGiro = 0;
		boolean beep = false;
		boolean defaultSelected=false;	
		boolean noGiri=false;

		// The default's state is read before it may be unticked below. It is used to decide
		// whether anything was selected at all.
		defaultSelected = DanasDataStructure.getInstance().getDefaultLap().getSelected();

		// se il default è selezionato lo deseleziono temporaneamente
		if(confrontaDefault.isSelected() )
			DanasDataStructure.getInstance().getDefaultLap().setSelected2(false);

		//conto i lap e memorizzo il primo selezionato
		for( DanasSession dss : DanasDataStructure.getInstance().getSessions()) {

			if(dss.isSelected()) {
				for(DanasLap dl : dss.getLaps()) {

					numeroGiri++;
					// deseleziono
					if (dl.getSelected()) {
						dl.setSelected2(false);
						// primo 
						if(indiceGiro == 0)
							indiceGiro = numeroGiri;
					}
				}
			}

		}
		
		// se non c'era alcun giro selezionato
		if( indiceGiro ==0 && !defaultSelected)
			noGiri = true;

		// se non c'era alcun giro selezionato ma era settato il default allora lo seleziono
		if( indiceGiro ==0 && confrontaDefault.isSelected())
		{
			numeroGiri = 0;
			indiceGiro = 0;
			DanasDataStructure.getInstance().getDefaultLap().setSelected(true);

			for( DanasSession dss : DanasDataStructure.getInstance().getSessions()) {

				if(dss.isSelected()) {
					for(DanasLap dl : dss.getLaps()) {

						numeroGiri++;
						// deseleziono e mi segno il primo selezionato
						if (dl.getSelected()) {
							dl.setSelected2(false);
							// primo elemento selezionato
							if(indiceGiro == 0)
								indiceGiro = numeroGiri;
						}
					}
				}

			}
			
		}

		// ottengo il giro e se ho iterato su almeno una sessione 
		if (numeroGiri !=0 && indiceGiro>=0) {

			// tutti i giri erano deselezionati: seleziono il primo
			if(indiceGiro == 0) indiceGiro =2;

			// se ero già al primo giro allora resto lì
			if(indiceGiro == 1) {
				Toolkit.getDefaultToolkit().beep();
				beep = true;	
				indiceGiro =2;
			}

			//seleziono il precedente 
			numeroGiri =0;
			for( DanasSession dss : DanasDataStructure.getInstance().getSessions()) {

				if(dss.isSelected()) {
					for(DanasLap dl : dss.getLaps()) {

						numeroGiri++;
						if (numeroGiri == indiceGiro-1) {
							dl.setSelected2(true);
						}
					}
				}

			}
		}

		// se  default lo avevo deselezionato temporaneamente lo riporto allo stato precedente
		if(confrontaDefault.isSelected())
			DanasDataStructure.getInstance().getDefaultLap().setSelected2(true);

		// After a beep the selection is unchanged, so the refresh is skipped. The exception is
		// when nothing was selected at the start.
		if (!beep || noGiri ) {
			refreshLapLabels();
			refreshLapTable();
			System.out.println("refresh lap table 1");
			tablemod2.fireTableDataChanged();

			DanasDataStructure.getInstance().setChange(ChangeType.LAP_COLOR);

		}
	}

	/**
	 * Moves the selection to the lap after the first selected one. If nothing is selected,
	 * indiceGiro stays 0 and position 1 is chosen. The default-lap handling matches prevPremuto.
	 */
	public void nextPremuto() {
		int numeroGiri = 0;		
		int indiceGiro = 0;
		boolean beep = false;
		boolean defaultSelected=false;
		System.out.println("tasto next");
		boolean noGiri=false;
			
		defaultSelected = DanasDataStructure.getInstance().getDefaultLap().getSelected();

		// se il default è selezionato lo deseleziono temporaneamente
		if(confrontaDefault.isSelected() )
			DanasDataStructure.getInstance().getDefaultLap().setSelected2(false);


		//conto i lap e memorizzo il primo selezionato
		for( DanasSession dss : DanasDataStructure.getInstance().getSessions()) {

			if(dss.isSelected()) {
				for(DanasLap dl : dss.getLaps()) {
					numeroGiri++;

					if (dl.getSelected()) {
						dl.setSelected2(false);
						// primo 
						if(indiceGiro == 0)
							indiceGiro = numeroGiri;
					}
				}
			}
		}
		
		// se non c'era alcun giro selezionato
		if( indiceGiro ==0 && !defaultSelected)
			noGiri = true;

		
		// se non c'era alcun giro selezionato ma era settato il default allora lo seleziono
		if( indiceGiro ==0 && confrontaDefault.isSelected())
		{
			numeroGiri = 0;
			indiceGiro = 0;
			DanasDataStructure.getInstance().getDefaultLap().setSelected(true);

			for( DanasSession dss : DanasDataStructure.getInstance().getSessions()) {
				
				if(dss.isSelected()) {
					for(DanasLap dl : dss.getLaps()) {

						numeroGiri++;
						// deseleziono e mi segno il primo selezionato
						if (dl.getSelected()) {
							dl.setSelected2(false);
							// primo elemento selezionato
							if(indiceGiro == 0)
								indiceGiro = numeroGiri;
						}
					}
				}
			}
		}
		


		// ottengo il giro e se ho iterato su almeno una sessione 
		if (numeroGiri !=0 && indiceGiro<=numeroGiri) {

			// se ero già all'ultimo giro allora resto lì
			if(indiceGiro == numeroGiri) {
				Toolkit.getDefaultToolkit().beep();
				beep = true;	
				indiceGiro =numeroGiri-1;
			}

			//seleziono il successivo 
			numeroGiri =0;
			for( DanasSession dss : DanasDataStructure.getInstance().getSessions()) {

				if(dss.isSelected()) {
					for(DanasLap dl : dss.getLaps()) {

						numeroGiri++;
						if (numeroGiri == indiceGiro+1) {

							dl.setSelected2(true);
						}
					}
				}

			}

		}

		// se  default lo avevo deselezionato temporaneamente lo riporto allo stato precedente
		if(confrontaDefault.isSelected())
			DanasDataStructure.getInstance().getDefaultLap().setSelected2(true);

		// As in prevPremuto, no refresh follows a beep unless nothing was selected.
		if (!beep || noGiri ) {
			refreshLapLabels();
			refreshLapTable();
			System.out.println("refresh lap table 2");
			tablemod2.fireTableDataChanged();

			DanasDataStructure.getInstance().setChange(ChangeType.LAP_COLOR);
		}
	}	

	/** prepara il pannello che contiene le note delle session */
	protected JComponent makePanel3(String text) {

		// Create a panel that uses GridLayout.
		JPanel panel =  new JPanel(false);
		// This sets the layout on the window itself, not on the local panel, repeating what the
		// constructor already did.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		listSession.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listSession.setSelectedIndex(0);
		listSession.addListSelectionListener(new ListSelectionListener() { // metodo listener per updare il campo testo dopo aver cambiato selezione sulla lista
			public void valueChanged(ListSelectionEvent e) {
				System.out.println("Table: value changed");
				// Suppressed while refreshNotes rebuilds the list. List index i is read as session
				// ID i + 1, so this depends on session IDs running 1, 2, 3 in list order.
				if (DanasDataStructure.getInstance().getNSessions() > 0 && ref == false) {
					JList list2=(JList)e.getSource();
					textArea.setText(DanasDataStructure.getInstance().getSession(list2.getSelectedIndex()+1).getNotes());
				}
			}
		}
				);
		JScrollPane listScrollPane = new JScrollPane(listSession);


		textArea = new JTextArea();
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setEnabled(false);

		KeyListener keyListener =  new KeyListener() {
			// si accorge del cambiamento del contenuto del campo testo 
			public void keyPressed(KeyEvent keyEvent) {
			}
			public void keyReleased(KeyEvent keyEvent) {
				if (DanasDataStructure.getInstance().getNSessions() > 0) {
					int listi = listSession.getSelectedIndex()+1;
					// With no list selection the index is -1, so the notes are written to session
					// 1.
					if (listi <= 0) {listi=1;}
					// Notes are stored on every key release, so no separate save step exists.
					DanasDataStructure.getInstance().getSession(listi).setNotes(textArea.getText());	
				}
			}
			public void keyTyped(KeyEvent keyEvent) {
			}
		};
		textArea.addKeyListener(keyListener);

		JScrollPane noteScrollPane = new JScrollPane(textArea);
		noteScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				listScrollPane, noteScrollPane);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(150);

		//Provide minimum sizes for the two components in the split pane
		Dimension minimumSize = new Dimension(100, 50);
		listScrollPane.setMinimumSize(minimumSize);
		noteScrollPane.setMinimumSize(minimumSize);
		splitPane.setPreferredSize(new Dimension(400, 200));

		panel.setLayout(new GridLayout(1, 1));
		panel.add(splitPane);


		return panel;
	}



	/**
	 *  Create the GUI and show it.  For thread safety,
	 *  this method should be invoked from the
	 *  event-dispatching thread.
	 */
	public static void createAndShowGUI(DanasDataStructure ds) {
		System.out.println("TableWindow: inizio creazione GUI");
		TableWindow.ds = ds;
		
		
		JFrame frame = new JFrame("DanasTable");
		frame.setLayout(new GridLayout(1, 1));

		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		//Add contents to the window.
		JComponent newContentPane = new TableWindow();

		newContentPane.setOpaque(true); //content panes must be opaque
		frame.setContentPane(newContentPane);
		// Display the window.
		frame.pack();
		frame.setVisible(true);
		System.out.println("TableWindow: fine creazione GUI");
    }

	
	/** aggiorna i tre pannelli della finestra */
	public static void refreshAll(){
		try{
			System.out.println("TableWindow: refresh all");
			refreshSessionTable();
			refreshLapTable();
			refreshSessionLabels();
			refreshNotes();
		}catch(Exception e){
			System.out.println("Table Window:errore in refreshAll");
			e.printStackTrace();		
		}

	}

	/**
	 * Sums distance and duration over the selected sessions only. Distance is converted from
	 * metres to km and then truncated: 12345 m plus 6789 m gives 19.134, which is shown as "19Km".
	 */
	public static void refreshSessionLabels(){
		System.out.println("TableWindow: refresh sessionlabel");
		long distanceT = 0;
		double distanceDouble = (double) 0.0;
		int timeT = 0;

		for(DanasSession s : ds.getSessions()) {
			if (s.isSelected()) {
				distanceDouble=distanceDouble +  ((double)s.getDistanceCovered(null,DataType.GPS))/1000.0;
				timeT = (int)(timeT + s.getDuration(null,DataType.GPS));
			}
		}
		distanceT=(long)distanceDouble;
		// With no sessions loaded, the fixed zero text is shown instead of the sums.
		if (DanasDataStructure.getInstance().getNSessions() <= 0 ) {
			totalDistanceLabel.setText("0.0"+"Km");
			totalTimeLabel.setText(timeToHumanHours( 0 ));
		} else {
			totalDistanceLabel.setText(distanceT+"Km");
			totalTimeLabel.setText(timeToHumanHours( timeT ));		
		}
	}

	public static void 	refreshLapLabels(){
		System.out.println("TableWindow: refresh lap label");
		// se non ci sono sessioni selezionate i dati mostrati saranno a 0
		if (DanasDataStructure.getInstance().getBestLap(SelectionFlag.SELECTED)==null ) {
			bestLabel.setText(timeToHumanReadable( 0 ));		
		} else {
			bestLabel.setText(timeToHumanReadable((int) DanasDataStructure.getInstance().getBestLap(SelectionFlag.SELECTED).getDuration()));		
		}

		if (DanasDataStructure.getInstance().getBestLap(SelectionFlag.SELECTED)==null ) {
			idealLabel.setText(timeToHumanReadable( 0 ));		
		} else {
			setIdealLabelValue(timeToHumanReadable( (int) DanasDataStructure.getInstance().getIdealTime(SelectionFlag.SELECTED)));		
		}

		// A negative average is shown as 0.
		if (DanasDataStructure.getInstance().getAvgLap(SelectionFlag.SELECTED) < 0) {
			averageLabel.setText(timeToHumanReadable(0));		
		} else {
			averageLabel.setText(timeToHumanReadable((int) DanasDataStructure.getInstance().getAvgLap(SelectionFlag.SELECTED)));		
		}

		// "Select all" on laps is only usable when the lap table has rows.
		if (tablemod2.getRowCount()>0) {
			button2.setEnabled(true);
		} else {
			button2.setEnabled(false);
		}
	}

	/**
	 * Rebuilds every session row, selected or not, from the data structure.
	 */
	public static void 	refreshSessionTable(){
		System.out.println("TableWindow: refresh session table");
		// resetta la lista
		getSessionTable().clear();

        ImageIcon settIcon  = GraphicUtils.createImageIcon("/i2m/DataStructure/img/settings.gif");
        

		for(DanasSession s : ds.getSessions()) {
			// nel caso ci fosse un video della session assegno la relativa icona, altrimenti quella di assenza video
	    	ImageIcon video;
	        if (s.getVideoFilename() != null) {
	        	video  = GraphicUtils.createImageIcon(video_gif_path+video_gif_name);
	         } else {   
	        	 video = GraphicUtils.createImageIcon(novideo_gif_path+novideo_gif_name);	// assegno graficamente assenza video
	        }

			// Session length is the end hour minus the start hour, both parsed from GPS time.
			long time = parseGPStime(s.getSessionEndHour())-parseGPStime(s.getSessionStartHour());

			int best = 0; 

			if (s.getBestLap( SelectionFlag.ALL ) == null) {
				best = 0;
			} else {
				best = (int) s.getBestLap( SelectionFlag.ALL ).getDuration();
			}

			String date;
			if (s.getDate()==null) {
				date="unknown";
			} else {
				// A Date with epoch time 0 is treated the same as a missing date. java.util.Date
				// counts years from 1900 and months from 0, which is why 1900 and 1 are added.
				if (s.getDate().getTime()==0) {
					date="unknown";
				} else {
					date = String.format("%d/%02d/%02d",s.getDate().getYear()+1900,s.getDate().getMonth()+1,s.getDate().getDate() );
				}
			}
			TableRowSession tr;
			tr = new TableRowSession(s.isSelected(), s.getSessionID(), s.getFilename()+"", date, timeToHumanHours(parseGPStime(s.getSessionStartHour()))+"", timeToHumanHours(time)+"", valueToHumanReadableDouble(s.getDistanceCovered(null, DataType.GPS)/1000.0,2), s.getNumberOfLaps(), timeToHumanReadable(best)+"", s.getColor(), video, settIcon);
			getSessionTable().addRow(tr);

		}	
	}

	/** riempie la tabella che ha le informazioni sul giro */
	public static void 	refreshLapTable(){

		System.out.println("TableWindow: refresh lap table");
		// resetta la lista
		getLapTable().clear();

		for(DanasSession s : ds.getSessions()) {
			if (s.isSelected()) {	// se la sessione è selezionata
				for(DanasLap lap : s.getLaps()) {
					TableRowLap tr2 = new TableRowLap(lap.getSelected(), s.getSessionID()+"-"+lap.getLapID(),
							timeToHumanReadable((int) lap.getDuration())+"",
							valueToHumanReadable(lap.getDistanceCovered(DataType.GPS)/1000.0, 3)+"",
							lap.getTempiSplit(),lap.getColor());
					getLapTable().addRow(tr2);
				}
			}

		}		
		refreshLapLabels();
	}

	/** riempio le informazioni sulle note */
	public static void refreshNotes(){
		System.out.println("TableWindow: refresh notes");
		// Blocks the list listener while the model is cleared and refilled. vss keeps the notes in
		// the same order as the list entries.
		ref = true;
		listSession.removeAll();
		sessionNames.clear();
		vss.clear();
		textToSave = 0;
		for(DanasSession s : ds.getSessions()) {
			sessionNames.addElement("Session"+s.getSessionID());
			vss.add(s.getNotes());
		}
		ref = false;
	}

	/**
	 * Aggiorna la finestra in base al tipo di modifica
	 * notificata dalla struttura dati
	 */
	public void stateChanged(ChangeEvent e) {
		System.out.println("TableWindow: state changed...");

		// Ottengo nuovo valore di interesse
		DanasDataStructure ds = DanasDataStructure.getInstance();
		// The change type is read from the data structure, not from the event. The event itself
		// carries no data.
		ChangeType ct = ChangeType.valueOf(ds.getChange().name());

		switch (ct)
		{
		case NEW_DATA: // aggiornamento dopo il caricamento di nuovi dati
			if (DanasDataStructure.getInstance().getNSessions() > 0 ) {
				textArea.setEnabled(true);
			} else {
				textArea.setEnabled(false);
			}
			refreshNotes();
			break;
		case REMOVE_DATA:  //  aggiornamento dopo la rimozione di dati
			if (DanasDataStructure.getInstance().getNSessions() > 0 ) {
				textArea.setEnabled(true);
			} else {
				textArea.setEnabled(false);
			}
			refreshNotes();
			break;
		case SEL_SESSION: //  selezionata una session
			refreshSessionLabels();
			refreshLapTable();
			System.out.println("refresh lap table 4");
			break;
		case DESEL_SESSION://  tolta selezione su una session
			String ssid = ds.getChangeParameter();
			// converting session ID
			int sid1 = Integer.parseInt(ssid);
			// The parsed session ID is not used further in this case.
			refreshSessionLabels();
			refreshLapTable();
			System.out.println("refresh lap table 5");
			break;
		case SEL_LAP: //  selezionato un lap
			String v = ds.getChangeParameter();
			int sid2 = Integer.parseInt((String) v.subSequence(0, v.lastIndexOf("-"))); //estraggo il numero di sessione

			refreshLapLabels();
			tablemod2.fireTableDataChanged(); // aggiornamento parziale JTable
			break;
		case DESEL_LAP: //  tolta selezione su un lap
			refreshLapLabels();
			tablemod2.fireTableDataChanged(); // aggiornamento parziale JTable
			break;
		case SEL_ALL_SESSION:
			button1.setText(Language.string("Desel. all"));
			// setValueAt fires tableChanged on the session model. allFlag keeps the listener from
			// calling select() again for each row.
			allFlag = true;
			for (int i = 0; i < tablemod1.getRowCount(); i++) {
				if (!(Boolean) tablemod1.getValueAt(i, 0)) {
					tablemod1.setValueAt(true, i, 0);	// setto a true il checkbox della sessione
				}
			}
				refreshLapLabels();
				refreshLapTable();
				System.out.println("refresh lap table 6");
				refreshSessionLabels();
				allFlag = false;
			break;
		case DESEL_ALL_SESSION:
			button1.setText(Language.string("Select all"));
			allFlag = true;
			for (int i = 0; i < tablemod1.getRowCount(); i++) {
				if ((Boolean) tablemod1.getValueAt(i, 0)) {
					tablemod1.setValueAt(false, i, 0);
				}
			}

			refreshLapLabels();
			refreshLapTable();
			System.out.println("refresh lap table 9");
			refreshSessionLabels();
			allFlag = false;
			break;
		case SEL_ALL_LAP:
			// The lap table is rebuilt while allFlag2 keeps the lap listener from writing the
			// selection back per row.
			allFlag2 = true;
			refreshLapTable();
			System.out.println("refresh lap table 10");
			refreshLapLabels();
			allFlag2 = false;
			break;
		case DESEL_ALL_LAP:
			allFlag2 = true;
			refreshLapTable();
			System.out.println("refresh lap table 11");
			refreshLapLabels();
			allFlag2 = false;
			break;	

		case LAP_COLOR:
			int i = 0;
			int sid = 0;
			int lid = 0;
			String ssid2 = "";
			
			// Finds the row whose column 2 key equals the change parameter and copies the lap's
			// colour into column 1. Only the first match is updated.
			for(i=0;i<tablemod2.getRowCount();i++) { // cerco quale lap ha chiesto di cambiare colore
				ssid2 = (String) tablemod2.getValueAt(i, 2); //colonna 2 = "id sessione-id lap"
				sid = Integer.parseInt((String) ssid2.subSequence(0, ssid2.lastIndexOf("-"))); //estraggo il numero di sessione
				lid = Integer.parseInt((String) ssid2.subSequence(ssid2.lastIndexOf("-") + 1, ssid2.length()));
				if (ds.getChangeParameter().equals((String) tablemod2.getValueAt(i, 2))) {// cerco la riga corrispondente al parametro della modifica

					tablemod2.setValueAt(ds.getSession(sid).getLap(lid).getColor(), i, 1);
					break;
				}

			}
			break;
		case SESSION_COLOR:
			// applico ordine come nei capitoli dei lap
			for(i=0;i<tablemod1.getRowCount();i++) {
				// Column 2 holds the session ID and column 1 the colour. The parameter is the
				// session ID in text form.
				if (((Integer) tablemod1.getValueAt(i, 2))==Integer.parseInt(ds.getChangeParameter())) {//col 2 = session id
					tablemod1.setValueAt(ds.getSession(Integer.parseInt(ds.getChangeParameter())).getColor(), i, 1);
					break;
				}
					
			}
			
			break;
		case NEW_SETTINGS:
			
			break;
		case NOTES:
			break;
		case SET_REF_SESSION:
			refreshSessionLabels();
			refreshSessionTable();
			refreshLapLabels();
			refreshLapTable();
			System.out.println("refresh lap table 8");
			break;
		case SET_REF_LAP:
			refreshLapLabels();
			refreshLapTable();
			System.out.println("refresh lap table 7");			
			break;
			
		case REFRESH_ALL:
			System.out.println("TableWindow state chenged refresh all table 4");
			// refreshAll catches and prints any exception, so a failure here does not stop the
			// notification.
			refreshAll();
			break;
		default:
			System.out.println("TableWindow: Unknown ChangeType");
			break;
		}	
	}


	public void actionPerformed(ActionEvent e) {

	}

}
