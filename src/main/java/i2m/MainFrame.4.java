package i2m;
import i2m.grafico.ContenitoreGrafico;
import i2m.mappa.ContenitoreMappa;
import i2m.mappa.Mappa2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import javax.media.ControllerListener;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;

public class MainFrame extends JFrame implements WindowListener, InternalFrameListener, ActionListener, ItemListener,
		KeyListener, ChangeListener, ControllerListener, AncestorListener, PropertyChangeListener {

	JCheckBoxMenuItem cbMenuItemTraguardo;

	ContenitoreGrafico graficoTabbed;
	ContenitoreMappa mappaTabbed;

	JRadioButtonMenuItem giriGraficorbMenuItem;
	JRadioButtonMenuItem sessioniGraficorbMenuItem;
	JRadioButtonMenuItem giriMapparbMenuItem;
	JRadioButtonMenuItem sessioniMapparbMenuItem;
	JRadioButtonMenuItem menuItem90;
	JRadioButtonMenuItem menuItem180;
	JRadioButtonMenuItem menuItem270;
	JRadioButtonMenuItem menuItem0;

	Mappa2D mappaGPS;

	private MyItemAction listaCircuiti;
	private MyItemAction caricaCircuito;
	private MyItemAction salvaCircuito;
	private MyItemAction opzioniMappa;
	private MyItemAction mappaCursore;
	private MyItemAction mappaZoomIn;
	private MyItemAction mappaZoomOut;
	private MyItemAction mappaZoomFinestra;
	private MyItemAction mappaPan;

	private MyItemAction righello;
	private MyItemAction fittaMappa;

	private MyItemAction mostraGiri;
	private MyItemAction mostraSessioni;

	// Menu action whose displayed name is given at construction
	abstract class MyItemAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		MyItemAction(final String name) {
			setName(name);
		}

		void setName(final String name) {
			putValue("Name", name);
		}
	}

	private MyItemAction rimuoviSplit;
	private MyItemAction aggiungiSplit;
	private MyItemAction aggiungiTraguardo;
	private MyItemAction rimuoviTutto;

	private MyItemAction aggiungiVerso;
	private MyItemAction creaGiriManuale;

	private boolean tastiUniti = false;

	public JMenu createMappaMenu() {
		// Builds the Mappa menu: creates every map action first, then the menu items that use
		// them, so each item takes its label from its action's name.
		listaCircuiti = new MyItemAction(Language.string("Lista traguardi...")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				doLista();
			}
		};
		// creo il campi principale con le funzioni mouse link ingrandisci, diminusici, muovi
		mappaZoomIn = new MyItemAction("Zoom in") {
			private static final long serialVersionUID = 1;

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Tool codes passed to selezionaTastoMappa in this menu: 1 cursor, 2 add finish
				// line, 3 add split, 4 remove split, 5 pan, 6 zoom in, 7 zoom out.
				selezionaTastoMappa(6);
			}
		};
		mappaZoomOut = new MyItemAction("Zoom out") {
			private static final long serialVersionUID = 1;

			@Override
			public void actionPerformed(final ActionEvent e) {
				selezionaTastoMappa(7);
			}
		};
		mappaZoomFinestra = new MyItemAction(Language.string("Zoom finestra")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Zoom window, ruler and direction set the map mode directly instead of going
				// through selezionaTastoMappa. Each then shows the MAPPA tab and refreshes so the
				// new mode is drawn at once.
				mappaGPS.setMode(2);
				mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
				mappaGPS.refresh();
			}
		};
		fittaMappa = new MyItemAction(Language.string("Fitta")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Fits the map to its contents. The MAPPA tab is shown before the refresh so the
				// redraw happens on the visible map.
				mappaGPS.centraMappa();
				mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
				mappaGPS.refresh();
			}
		};
		mappaPan = new MyItemAction(Language.string("Muovi")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				selezionaTastoMappa(5);
			}
		};
		aggiungiTraguardo = new MyItemAction(Language.string("Aggiungi traguardo")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				selezionaTastoMappa(2);
			}
		};
		aggiungiSplit = new MyItemAction(Language.string("Aggiungi intertempo")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				selezionaTastoMappa(3);
			}
		};
		rimuoviSplit = new MyItemAction(Language.string("Rimuovi intertempo")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				selezionaTastoMappa(4);
			}
		};
		rimuoviTutto = new MyItemAction(Language.string("Rimuovi tutti i marker")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Clears every marker on the map, then shows and redraws it so the removal is
				// visible straight away.
				mappaGPS.rimuoviTuttiTraguardi();
				mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
				mappaGPS.refresh();
			}
		};
		aggiungiVerso = new MyItemAction(Language.string("Aggiungi/modifica verso")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				mappaGPS.setMode(9);
				mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
				mappaGPS.refresh();
			}
		};
		righello = new MyItemAction(Language.string("Righello")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				mappaGPS.setMode(8);
				mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
				mappaGPS.refresh();
			}
		};
		caricaCircuito = new MyItemAction(Language.string("Carica traguardi...")) {
			private static final long serialVersionUID = 1;

			@Override
			public void actionPerformed(final ActionEvent e) {
				doCaricaCircuito();
			}
		};
		creaGiriManuale = new MyItemAction(Language.string("Crea giri manualmente...")) {
			private static final long serialVersionUID = 1;

			@Override
			public void actionPerformed(final ActionEvent e) {
				doGiriManuale();
			}
		};
		salvaCircuito = new MyItemAction(Language.string("Salva traguardi...")) {

			private static final long serialVersionUID = 1;

			@Override
			public void actionPerformed(final ActionEvent e) {
				doSalvaCircuito();
			}
		};
		mappaCursore = new MyItemAction(Language.string("Aggiungi Cursore")) {

			private static final long serialVersionUID = 1;

			@Override
			public void actionPerformed(final ActionEvent e) {
				selezionaTastoMappa(1);
				// When tastiUniti is true, the cursor tool is also selected on the graph with the
				// same code 1, so map and graph share the cursor. The field starts false and is
				// not changed here.
				if (tastiUniti) {
					selezionaTastoGrafico(1);
				}
			}
		};

		opzioniMappa = new MyItemAction(Language.string("Opzioni mappa")) {
			private static final long serialVersionUID = 1;

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Switches the map container to its second tab (index 1) instead of running a map
				// command.
				mappaTabbed.setSelectedIndex(1);
			}
		};
		mostraGiri = new MyItemAction(Language.string("Giri")) {
			private static final long serialVersionUID = 1;

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Shows laps on the map. The graph is switched too only when both graph and map
				// report mode 7; otherwise the graph keeps its own lap or session view.
				setMappaGiri(false);

				if (graficoTabbed.getMode() == 7
						&& mappaGPS.getMode() == 7) {
					// The graph radio item is selected before setGraficoGiri runs, so the graph
					// menu matches the view it is about to show.
					giriGraficorbMenuItem.setSelected(true);
					setGraficoGiri(false);
				}
			}
		};
		mostraSessioni = new MyItemAction(Language.string("Sessioni")) {
			private static final long serialVersionUID = 1;

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Same as the laps action, but for sessions: the map is always switched, the graph
				// only when both are in mode 7.
				setMappaGiri(true);

				if (graficoTabbed.getMode() == 7
						&& mappaGPS.getMode() == 7) {
					sessioniGraficorbMenuItem.setSelected(true);
					setGraficoGiri(true);
				}
			}
		};

		String txt = Language.string("Mappa");
		JMenu menu = new JMenu(txt);
		JMenuItem menuItem;

		menuItem = new JMenuItem(mappaZoomIn);
		// Accelerators are plain character keystrokes with no modifier, so typing that letter
		// triggers the action when the menu bar handles the key.
		menuItem.setAccelerator(KeyStroke.getKeyStroke('i'));
		menu.add(menuItem);

		menuItem = new JMenuItem(mappaZoomOut);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('o'));
		menu.add(menuItem);

		menuItem = new JMenuItem(mappaZoomFinestra);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('w'));
		menu.add(menuItem);
		menuItem = new JMenuItem(mappaPan);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('m'));
		menu.add(menuItem);

		// This adds the pan item to the menu a second time.
		menu.add(menuItem);
		menuItem = new JMenuItem(fittaMappa);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('f'));
		menu.add(menuItem);
		menu.addSeparator();

		menuItem = new JMenuItem(aggiungiTraguardo);
		menu.add(menuItem);
		menuItem = new JMenuItem(aggiungiSplit);
		menu.add(menuItem);
		menuItem = new JMenuItem(rimuoviSplit);
		menu.add(menuItem);
		menuItem = new JMenuItem(rimuoviTutto);
		menu.add(menuItem);
		menuItem = new JMenuItem(aggiungiVerso);
		menu.add(menuItem);
		menu.addSeparator();

		menuItem = new JMenuItem(caricaCircuito);
		menu.add(menuItem);

		menuItem = new JMenuItem(salvaCircuito);
		menu.add(menuItem);
		menuItem = new JMenuItem(listaCircuiti);
		menu.add(menuItem);
		menu.addSeparator();

		menuItem = new JMenuItem(creaGiriManuale);
		menu.add(menuItem);
		menu.addSeparator();

		// The checkbox reports its changes to this frame through itemStateChanged, not through an
		// action.
		cbMenuItemTraguardo = new JCheckBoxMenuItem(Language.string("Trova traguardo"));
		cbMenuItemTraguardo.addItemListener(this);
		menu.add(cbMenuItemTraguardo);
		menu.addSeparator();

		ButtonGroup buttonGroup = new ButtonGroup();

		giriMapparbMenuItem = new JRadioButtonMenuItem(mostraGiri);
		buttonGroup.add(giriMapparbMenuItem);
		menu.add(giriMapparbMenuItem);

		sessioniMapparbMenuItem = new JRadioButtonMenuItem(mostraSessioni);
		buttonGroup.add(sessioniMapparbMenuItem);
		// Sessions is the initial map view; the group keeps laps and sessions mutually exclusive.
		sessioniMapparbMenuItem.setSelected(true);
		menu.add(sessioniMapparbMenuItem);
		menu.addSeparator();

		menuItem = new JMenuItem(righello);
		// This item fires both its own action and this frame's actionPerformed.
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.addSeparator();
		menuItem = new JMenuItem(mappaCursore);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('c'));
		menu.add(menuItem);

		menu.addSeparator();
		menuItem = new JMenuItem(opzioniMappa);
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menu.addSeparator();
		buttonGroup = new ButtonGroup();

		// The rotation items have no actions; this frame's actionPerformed handles them. Their
		// shared group keeps only one angle selected, starting at 0 degrees.
		menuItem0 = new JRadioButtonMenuItem(Language.string("Ruota 0 gradi"));
		menuItem0.setSelected(true);
		menuItem90 = new JRadioButtonMenuItem(Language.string("Ruota 90 gradi"));
		menuItem180 = new JRadioButtonMenuItem(Language.string("Ruota 180 gradi"));
		menuItem270 = new JRadioButtonMenuItem(Language.string("Ruota -90 gradi"));
		buttonGroup.add(menuItem0);
		buttonGroup.add(menuItem90);
		buttonGroup.add(menuItem180);
		buttonGroup.add(menuItem270);
		menuItem0.addActionListener(this);
		menuItem90.addActionListener(this);
		menuItem180.addActionListener(this);
		menuItem270.addActionListener(this);

		// Unlike the other labels, this submenu title is not passed through Language.string.
		JMenu menuItemRuota = new JMenu("Ruota mappa");
		menuItemRuota.add(menuItem0);
		menuItemRuota.add(menuItem90);
		menuItemRuota.add(menuItem180);
		menuItemRuota.add(menuItem270);

		menu.add(menuItemRuota);

		return menu;
	}

	public void controllaSpuntaCanaliSimulazioni() {
		graficoTabbed.controllaSpuntaCanaliSimulazioni();
	}

	public void aggiornaCurveMappa() {
		mappaGPS.aggiornaTracciati();
	}

}
