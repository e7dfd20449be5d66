package i2m;
import i2m.video.Player;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import javax.media.ControllerListener;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Il frame di lavoro 
 * 
 */
public class MainFrame extends JFrame implements WindowListener, InternalFrameListener,
		ActionListener, ItemListener, KeyListener, ChangeListener, 
		ControllerListener, AncestorListener, PropertyChangeListener {

	/**
	 * La finestra del Video
	 */
	Player frameVideo = null;

	JCheckBoxMenuItem cbMenuItemDefault;
	JCheckBoxMenuItem cbMenuItemAggiorna;
	JCheckBoxMenuItem cbMenuApriPrima;
	JCheckBoxMenuItem cbMenuTastiUniti;
	JCheckBoxMenuItem cbMenuDebug;
	JCheckBoxMenuItem cbMenuItemChiudiGiro;
	JCheckBoxMenuItem cbMenuItemMappa;
	JCheckBoxMenuItem cbMenuItemTabella;
	JCheckBoxMenuItem cbMenuXY;
	JCheckBoxMenuItem cbMenuStechio;
	JCheckBoxMenuItem cbMenuItemVideo;
	JCheckBoxMenuItem cbMenuItemInfo;
	JCheckBoxMenuItem cbMenuItemInfoSelezionati;
	JCheckBoxMenuItem cbMenuItemBarraStato;
	JCheckBoxMenuItem cbMenuItemIcone;
	JCheckBoxMenuItem loopItem;
	JCheckBoxMenuItem cbALarmWater;
	JCheckBoxMenuItem cbAlarmBattery;
	JMenuItem resetMenuItem;
	JMenuItem applyAlarmItem;
	JMenuItem configureAlarmItem;
	JMenuItem alarm1Item;
	JMenuItem alarm2Item;
	JMenuItem showCtrlItem;
	JMenuItem ritardoMenuItem;
	JRadioButtonMenuItem x1ZoomItem;
	JRadioButtonMenuItem x05ZoomItem;
	JRadioButtonMenuItem menuItemInterno;
	JRadioButtonMenuItem menuItemEsterno;
	JRadioButtonMenuItem menuItemDefault;

	/**
	 * Ritorna il menu delle opzioni
	 * 
	 * @return il menu delle opzioni
	 */
	public JMenu createOpzioniMenu() {
		/*
		 * ESPORTA IMPORTA PREFERENZE
		 */
		esportaPreferenze = new MyItemAction(Language.string("Esporta preferenze")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				esportaPref();
			}
		};
		
		importaPreferenze = new MyItemAction(Language.string("Importa preferenze")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				JFileChooser fileChooser = new JFileChooser();
				FileNameExtensionFilter filter = new FileNameExtensionFilter(
						"Preferenze", "xml");
				fileChooser.setFileFilter(filter);

				// A result of 0 is JFileChooser.APPROVE_OPTION; cancel or a dialog error skips the
				// import, but the current directory is saved in every case.
				int res = fileChooser.showOpenDialog(null);

				// salva la dir corrente come preferenza
				DanasPreferences.setPrefDirectory("openSessioni", fileChooser
						.getCurrentDirectory().toString());

				if (res == 0) {
					File f = fileChooser.getSelectedFile();
					DanasPreferences.importa(f);
					JOptionPane.showMessageDialog(null, Language
							.string("Preferenze importate"), Language
							.string("Info"), JOptionPane.INFORMATION_MESSAGE);
				}
			}
		};

		/*
		 * SET OFFSET
		 */
		setOffset = new MyItemAction("Offset GPS...") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				showOffsetDialog();
			}
		};

		/*
		 * RESET IMPOSTAZIONI
		 */
		cancellaOpzioni = new MyItemAction(Language.string("Cancella preferenze")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				int res = JOptionPane.showConfirmDialog(null, Language
						.string("Tutte e preferenze verranno cancellate. Proseguire?"),
						Language.string("Attenzione"),
						JOptionPane.YES_NO_OPTION);
				// Only an explicit Yes reaches resetAll; closing the dialog with the window button
				// counts as No, so nothing is erased without confirmation.
				if (res == JOptionPane.CLOSED_OPTION
						|| res == JOptionPane.NO_OPTION)
					return;
				else {
					DanasPreferences.resetAll();
					JOptionPane.showMessageDialog(null, Language
							.string("Preferenze cancellate"), Language
							.string("Info"), JOptionPane.INFORMATION_MESSAGE);
				}
			}
		};

		JMenu menu = new JMenu(Language.string("Opzioni"));

		JMenuItem menuItem = new JMenuItem(setOffset);

		resetMenuItem = new JMenuItem(cancellaOpzioni);

		menu.add(menuItem);

		menu.addSeparator();
		menu.add(resetMenuItem);

		// These option defaults apply at menu creation only; changes are reported to this frame
		// through itemStateChanged.
		cbMenuItemDefault = new JCheckBoxMenuItem(Language
				.string("Setta giro singolo come Default"));
		cbMenuItemDefault.setSelected(true);
		cbMenuItemDefault.addItemListener(this);

		cbMenuItemChiudiGiro = new JCheckBoxMenuItem(Language
				.string("Chiudi giro incompleto"));
		cbMenuItemChiudiGiro.setSelected(false);
		cbMenuItemChiudiGiro.addItemListener(this);

		cbMenuItemAggiorna = new JCheckBoxMenuItem(Language
				.string("Aggiorna Viewer in automatico"));
		cbMenuItemAggiorna.setSelected(true);
		cbMenuItemAggiorna.addItemListener(this);

		cbMenuApriPrima = new JCheckBoxMenuItem(Language
				.string("Seleziona prima sessione all'apertura"));
		cbMenuApriPrima.setSelected(true);
		cbMenuApriPrima.addItemListener(this);
		
		cbMenuTastiUniti = new JCheckBoxMenuItem(Language
				.string("Usa un solo tasto giri e cursori"));
		cbMenuTastiUniti.setSelected(true);
		cbMenuTastiUniti.addItemListener(this);

		cbMenuDebug = new JCheckBoxMenuItem(Language
				.string("Scrivi file di log"));
		cbMenuDebug.setSelected(false);
		cbMenuDebug.addItemListener(this);

		JMenuItem exportMenuItem = new JMenuItem(esportaPreferenze);
		JMenuItem importMenuItem = new JMenuItem(importaPreferenze);
		menu.add(exportMenuItem);
		menu.add(importMenuItem);

		menu.addSeparator();
		menu.add(cbMenuItemDefault);
		menu.add(cbMenuItemChiudiGiro);

		menu.addSeparator();
		menu.add(cbMenuItemAggiorna);
		menu.add(cbMenuApriPrima);

		menu.addSeparator();
		menu.add(cbMenuTastiUniti);
		
		menu.addSeparator();
		menu.add(cbMenuDebug);

		return menu;
	}

	/**
	 * alarm1Item and alarm2Item are created in createAllarmiMenu, so this must not be called
	 * before that menu is built.
	 */
	public void aggiornaNomiAllarmi() {
		alarm1Item.setText(DanasPreferences.getPrefNomeAllarme(0));
		alarm2Item.setText(DanasPreferences.getPrefNomeAllarme(1));
	}

	//Impostazioni allarmi menu
	public JMenu createAllarmiMenu() {

		JMenu menu = new JMenu(Language.string("Allarmi"));

		cbALarmWater = new JCheckBoxMenuItem(Language.string("Allarme acqua"));
		cbALarmWater.addItemListener(this);

		menu.add(cbALarmWater);

		cbAlarmBattery = new JCheckBoxMenuItem(Language
				.string("Allarme batteria"));
		cbAlarmBattery.addItemListener(this);

		menu.add(cbAlarmBattery);

		// The two generic alarm entries take their labels from preferences slots 0 and 1;
		// aggiornaNomiAllarmi refreshes them after the names change.
		alarm1Item = new JCheckBoxMenuItem(DanasPreferences
				.getPrefNomeAllarme(0));
		alarm1Item.addItemListener(this);
		menu.add(alarm1Item);

		alarm2Item = new JCheckBoxMenuItem(DanasPreferences
				.getPrefNomeAllarme(1));
		alarm2Item.addItemListener(this);
		menu.add(alarm2Item);

		menu.addSeparator();

		configureAlarmItem = new JMenuItem(Language.string("Configura allarmi"));
		configureAlarmItem.addActionListener(this);
		menu.add(configureAlarmItem);

		menu.addSeparator();

		applyAlarmItem = new JMenuItem(Language.string("Esegui test"));
		applyAlarmItem.addActionListener(this);
		menu.add(applyAlarmItem);

		return menu;
	}

	public JMenu createVisualizzaMenu() {
		JMenu menu = new JMenu(Language.string("Visualizza"));

		cbMenuItemMappa = new JCheckBoxMenuItem(Language.string("Mostra mappa"));
		cbMenuItemMappa.addItemListener(this);
		menu.add(cbMenuItemMappa);

		cbMenuItemTabella = new JCheckBoxMenuItem(Language
				.string("Mostra tabella tempi"));
		cbMenuItemTabella.addItemListener(this);
		
		cbMenuItemIcone = new JCheckBoxMenuItem(Language
				.string("Mostra barra icone"));
		cbMenuItemIcone.setSelected(true);
		cbMenuItemIcone.addItemListener(this);
		
		cbMenuItemBarraStato = new JCheckBoxMenuItem(Language
				.string("Mostra barra di stato"));
		cbMenuItemBarraStato.setSelected(true);
		cbMenuItemBarraStato.addItemListener(this);
		
		menu.add(cbMenuItemTabella);
		menu.add(cbMenuItemBarraStato);
		menu.add(cbMenuItemIcone);
		
		
		menu.addSeparator();
		cbMenuItemVideo = new JCheckBoxMenuItem(Language.string("Mostra video"));
		cbMenuItemVideo.addItemListener(this);
		menu.add(cbMenuItemVideo);
		
		menu.addSeparator();
		cbMenuItemInfo = new JCheckBoxMenuItem(Language.string("Mostra info"));
		cbMenuItemInfo.addItemListener(this);
		cbMenuItemInfoSelezionati = new JCheckBoxMenuItem(Language
				.string("Mostra info selezionate"));
		cbMenuItemInfoSelezionati.addItemListener(this);
		menu.add(cbMenuItemInfo);
		menu.add(cbMenuItemInfoSelezionati);

		menu.addSeparator();
		cbMenuStechio = new JCheckBoxMenuItem(Language
				.string("Mostra analisi carburazione"));
		cbMenuStechio.setSelected(false);
		cbMenuStechio.addItemListener(this);
		menu.add(cbMenuStechio);

		cbMenuXY = new JCheckBoxMenuItem(Language.string("Mostra grafico XY"));
		cbMenuXY.setSelected(false);
		cbMenuXY.addItemListener(this);
		menu.add(cbMenuXY);

		return menu;
	}

	public JMenu createHelpMenu() {
		help = new MyItemAction(Language.string("Mostra istruzioni")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				doMostraHelp();
			}
		};
		JMenu menu = new JMenu("?");

		JMenuItem menuItem = new JMenuItem(help);
		// The help item also notifies this frame through actionPerformed, in addition to running
		// doMostraHelp.
		menuItem.addActionListener(this);
		menu.add(menuItem);
		return menu;
	}

	public JMenu createSettaggiMenu() {
		/*
		 * IMPOSTA SETTAGGI
		 */
		impostaSettaggi = new MyItemAction(Language.string("Imposta settaggi...")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				doImpostaSettaggi();
			}
		};
		/*
		 * SETTAGGI DASY4
		 */
		settaggiDasy4 = new MyItemAction(Language.string("Settaggi Dasy4...")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				doSettaggiDasy4();
			}
		};
		/*
		 * SETTAGGI DASY6
		 */
		settaggiDasy6 = new MyItemAction(Language.string("Settaggi Dasy6...")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				doSettaggiDasy6();
			}
		};
		/*
		 * SETTAGGI DASYX
		 */
		settaggiDasyX = new MyItemAction(Language.string("Settaggi DasyX...")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				doSettaggiDasyX();
			}
		};

		/*
		 * AUTOCALIBRAZIONE
		 */
		autocalibrazioneDasy4 = new MyItemAction(Language
				.string("Autocalibrazione Dasy4...")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				doCalibrazione();
			}
		};

		JMenu menu = new JMenu(Language.string("Settaggi"));

		JMenuItem menuItem = new JMenuItem(impostaSettaggi);
		menu.add(menuItem);

		menuItem = new JMenuItem(settaggiDasy4);
		menu.add(menuItem);

		menuItem = new JMenuItem(settaggiDasy6);
		menu.add(menuItem);
		
		menuItem = new JMenuItem(settaggiDasyX);
		menu.add(menuItem);

		menuItem = new JMenuItem(autocalibrazioneDasy4);
		menu.add(menuItem);

		menu.addSeparator();

		// A ButtonGroup keeps at most one of the three settings sources selected at a time.
		ButtonGroup group = new ButtonGroup();

		menuItemInterno = new JRadioButtonMenuItem(Language
				.string("Interni al file"));
		menuItemEsterno = new JRadioButtonMenuItem(Language
				.string("Esportati dal Chrome"));
		menuItemDefault = new JRadioButtonMenuItem(Language.string("Default"));

		group.add(menuItemInterno);
		group.add(menuItemEsterno);
		group.add(menuItemDefault);

		JMenu usaSettaggi = new JMenu(Language.string("Usa settaggi:"));

		usaSettaggi.add(menuItemInterno);
		usaSettaggi.add(menuItemEsterno);
		usaSettaggi.add(menuItemDefault);

		menu.add(usaSettaggi);

		// This must run after the three radio items exist, since setTipoSettaggi dereferences
		// them; calling it earlier throws a NullPointerException.
		setTipoSettaggi(DanasPreferences.getOpzioneTipoSettaggi());

		return menu;
	}

	/**
	 * Maps the radio group to 0 = internal, 1 = exported, 2 = default; the final return 0 covers a
	 * group with nothing selected, which happens before setTipoSettaggi runs or when the stored
	 * value was not 0, 1 or 2.
	 */
	public int getTipoSettaggi() {
		if (menuItemInterno.isSelected())
			return 0;

		if (menuItemEsterno.isSelected())
			return 1;
		
		if (menuItemDefault.isSelected())
			return 2;

		return 0;
	}

	/**
	 * Values outside 0..2 select nothing and leave the group as it was, so getTipoSettaggi then
	 * falls back to 0 if no item was selected before.
	 */
	public void setTipoSettaggi(int tipo) {
		if (tipo == 0)
			menuItemInterno.setSelected(true);

		if (tipo == 1)
			menuItemEsterno.setSelected(true);
		
		if (tipo == 2)
			menuItemDefault.setSelected(true);
	}
	
	/**
	 * Il menu Video
	 * 
	 * @return il menu Video
	 */
	public JMenu createVideoMenu() {
		/*
		 * CARICA VIDEO
		 */
		caricaVideo = new MyItemAction(Language.string("Carica video...")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				doCaricaVideo();
			}
		};
		
		/*
		 * START VIDEO
		 */
		startVideo = new MyItemAction("Play") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				doStartVideo();
			}
		};
		/*
		 * PAUSA VIDEO
		 */
		pausaVideo = new MyItemAction(Language.string("Pausa")) {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				doPausaVideo();
			}
		};
		/*
		 * STOP VIDEO
		 */
		stopVideo = new MyItemAction("Stop") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				doStopVideo();
			}
		};

		x1Zoom = new MyItemAction(Language.string("Dimensioni Originali")) {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent arg0) {
				// Zoom, controls and loop do nothing until a video window exists; their menu items
				// also start disabled and are enabled by setApri.
				if (frameVideo != null)
					frameVideo.setZoom("1:1");
			}
		};

		x05Zoom = new MyItemAction(Language.string("Zoom 0.5x")) {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent arg0) {
				if (frameVideo != null)
					frameVideo.setZoom("1:2");
			}
		};

		fullScreen = new MyItemAction(Language.string("FullScreen")) {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent arg0) {
				doFullVideo();
			}
		};

		showCtrl = new MyItemAction(Language.string("Mostra Controlli")) {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent arg0) {
				if (frameVideo != null)
					frameVideo.showControlli();
			}
		};
		
		loop = new MyItemAction(Language.string("Loop")) {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent arg0) {
				// The loop flag is read from loopItem's state when the action fires; a
				// JCheckBoxMenuItem toggles its state before notifying the action, so this sees
				// the new value.
				if (frameVideo != null)
					frameVideo.setLoop(loopItem.getState());
			}
		};
		
		setRitardoVideo = new MyItemAction("Offset Video...") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				showRitardoDialog();
			}
		};
		
		JMenu menu = new JMenu("Video");
		JMenuItem menuItem = new JMenuItem(caricaVideo);
		// Besides its own action, each video item also notifies this frame through
		// actionPerformed, so a click reaches two handlers.
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem(startVideo);
		// Accelerators are plain character keystrokes with no modifier, so typing p, l, a or t
		// while the frame has focus triggers play, pause, stop or full screen.
		menuItem.setAccelerator(KeyStroke.getKeyStroke('p'));
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem(pausaVideo);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('l'));
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem(stopVideo);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('a'));
		menuItem.addActionListener(this);
		menu.add(menuItem);
		
		menu.addSeparator();
		menuItem = new JMenuItem(fullScreen);
		menuItem.setAccelerator(KeyStroke.getKeyStroke('t'));
		menuItem.addActionListener(this);
		menu.add(menuItem);
		
		menu.addSeparator();
		ButtonGroup group = new ButtonGroup();
		x1ZoomItem = new JRadioButtonMenuItem(x1Zoom);
		group.add(x1ZoomItem);
		menu.add(x1ZoomItem);
		// Zoom, offset, controls and loop stay disabled until a video is opened; setApri enables
		// them and setChiuso disables them again.
		x1ZoomItem.setEnabled(false);

		x05ZoomItem = new JRadioButtonMenuItem(x05Zoom);
		group.add(x05ZoomItem);
		menu.add(x05ZoomItem);
		x05ZoomItem.setEnabled(false);

		menu.addSeparator();
		ritardoMenuItem = new JMenuItem(setRitardoVideo);
		ritardoMenuItem.setEnabled(false);
		menu.add(ritardoMenuItem);

		menu.addSeparator();
		showCtrlItem = new JMenuItem(showCtrl);
		// showCtrlItem is never added to the menu, so it has no visible entry; setApri and
		// setChiuso still toggle its enabled state, so the field must be built before either runs.
		showCtrlItem.setEnabled(false);

		loopItem = new JCheckBoxMenuItem(loop);
		menu.add(loopItem);
		loopItem.setEnabled(false);
		// Loop starts selected even while disabled, so the first setLoop call after opening a
		// video turns looping on unless the user clears it first.
		loopItem.setSelected(true);

		return menu;
	}
	
	/**
	 * Enables what a freshly opened video can use; only Play is enabled among the transport
	 * actions, while Pause and Stop keep their previous state.
	 */
	private void setApri() {
		startVideo.setEnabled(true);
		
		x1ZoomItem.setEnabled(true);
		x05ZoomItem.setEnabled(true);
		fullScreen.setEnabled(true);

		ritardoMenuItem.setEnabled(true);
		showCtrlItem.setEnabled(true);
		
		loopItem.setEnabled(true);
	}
	
	/**
	 * Play, pause and stop form a small state machine: each setter enables only the transitions
	 * valid from that state, for example pausing leaves Play and Stop enabled.
	 */
	private void setPausa() {
		startVideo.setEnabled(true);
		pausaVideo.setEnabled(false);
		stopVideo.setEnabled(true);
	}
	
	private void setStop() {
		startVideo.setEnabled(true);
		pausaVideo.setEnabled(false);
		stopVideo.setEnabled(false);
	}
	
	private void setPlay() {
		startVideo.setEnabled(false);
		pausaVideo.setEnabled(true);
		stopVideo.setEnabled(true);

	}
	
	/**
	 * Returns every video control to disabled, matching the state after createVideoMenu except
	 * that Play, Pause and Stop are disabled here too.
	 */
	private void setChiuso() {
		startVideo.setEnabled(false);
		pausaVideo.setEnabled(false);
		stopVideo.setEnabled(false);
		
		x1ZoomItem.setEnabled(false);
		x05ZoomItem.setEnabled(false);
		fullScreen.setEnabled(false);
		ritardoMenuItem.setEnabled(false);
		showCtrlItem.setEnabled(false);
		
		loopItem.setEnabled(false);
		
	}
	
	/**
	 * Base for menu actions; the label is stored as the action NAME, so every button or item built
	 * from the same action shows it and shares its enabled flag.
	 */
	abstract class MyItemAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		MyItemAction(String name) {
			setName(name);
		}
		void setName(String name) {
			putValue(NAME, name);
		}
	}
	

	private MyItemAction impostaSettaggi;

	private MyItemAction settaggiDasy6;
	private MyItemAction settaggiDasyX;

	private MyItemAction caricaVideo;

	private MyItemAction startVideo;

	private MyItemAction pausaVideo;

	private MyItemAction stopVideo;
	private MyItemAction help;

	private MyItemAction setRitardoVideo;
	private MyItemAction settaggiDasy4;

	private MyItemAction autocalibrazioneDasy4;

	private MyItemAction cancellaOpzioni;

	private MyItemAction setOffset;


	private MyItemAction importaPreferenze;


	private MyItemAction esportaPreferenze;

	private MyItemAction loop;

	private MyItemAction x1Zoom;

	private MyItemAction x05Zoom;

	private MyItemAction fullScreen;

	private MyItemAction showCtrl;
}
