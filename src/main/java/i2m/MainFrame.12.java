package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.Dialog.GraficoXYDialog;
import i2m.Dialog.StechioDialog;
import i2m.grafico.ContenitoreGrafico;
import i2m.grafico.InfoNewDialog;
import i2m.mappa.ContenitoreMappa;
import i2m.mappa.Mappa2D;
import i2m.video.Player;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DeallocateEvent;
import javax.media.RateChangeEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.StartEvent;
import javax.media.StopByRequestEvent;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;

public class MainFrame extends JFrame implements WindowListener, InternalFrameListener, ActionListener, ItemListener, KeyListener, ChangeListener, ControllerListener, AncestorListener, PropertyChangeListener {

	/** Controller listener **/
	private boolean stop;
	// variabili
	private javax.swing.JComboBox	comboMode;
	TableWindow tabellaDati;
	JSplitPane splitPaneSuGiu;
    JSplitPane splitPaneSxDx;
	JDialog frameMappa=null;
    JDialog frameTabella=null;
    Player frameVideo=null;
    JInternalFrame info;
    JCheckBoxMenuItem cbMenuItemMappa, cbMenuItemTabella;
    JCheckBoxMenuItem cbMenuXY, cbMenuStechio, cbMenuItemVideo, cbMenuItemInfo, cbMenuItemInfoSelezionati, cbMenuItemBarraStato, cbMenuItemIcone, cbMenuItemTraguardo;
    JCheckBoxMenuItem  cbALarmWater, cbAlarmBattery;
    JMenuItem alarm1Item, alarm2Item;

    SincronizzatoreMappaGraficoVideo multiSincro;
    ContenitoreGrafico graficoTabbed;
    ContenitoreMappa mappaTabbed;
    DanasDataStructure ds;

    JRadioButtonMenuItem sessioniGraficorbMenuItem;
    Mappa2D mappaGPS;
	JTabbedPane tabPrincipale;
	
	boolean mappaNelloSplit=false;
	boolean tabellaNelloSplit=false;
	boolean infoNelloSplit=false;
	
	InfoNewDialog infoDialogMain;
	private StechioDialog stechio;
	private GraficoXYDialog dialogXY;
	private boolean mostraMappaSplit = true;
	private boolean mostraTabellaSplit = true;

	/**
	 * chiusura delle finestre: ricolloca i pannelli staccati e, alla chiusura
	 * della finestra principale, salva le preferenze ed esce
	 */
	@Override
	public void windowClosing(WindowEvent evento) {
		// Closing any window reaches this method. Each check matches the source window and handles
		// only that window's case.
		if (evento.getComponent().equals(stechio)) {
			cbMenuStechio.setSelected(false);
		}
		
		// The info dialog is checked for visibility first, since getLocationOnScreen throws when
		// the component is not showing.
		if (evento.getComponent().equals(infoDialogMain) && infoDialogMain.isVisible()) {
			DanasPreferences.setPosizioneInfoX(infoDialogMain.getLocationOnScreen().x);
			DanasPreferences.setPosizioneInfoY(infoDialogMain.getLocationOnScreen().y);
			// ricollocato nella finestra
			inserisciInfo(infoDialogMain.getContenuto());
			infoDialogMain.dispose();
		}
		if (evento.getComponent().equals(frameMappa)) {
				    DanasPreferences.setPosizioneMappaX( frameMappa.getLocationOnScreen().x);
				    DanasPreferences.setPosizioneMappaY(frameMappa.getLocationOnScreen().y);
				    DanasPreferences.setLarghezzaMappa(frameMappa.getWidth());
				    DanasPreferences.setAltezzaMappa(frameMappa.getHeight());
				// The map is re-docked before the dialog is disposed. The saved divider positions
				// are then reapplied, because re-inserting the pane changes the split layout.
				inserisciMappa(mappaTabbed);
				mostraMappaSplit = true;
				frameMappa.dispose();
				splitPaneSxDx.setDividerLocation(DanasPreferences.getPrefSxDxSize());
				splitPaneSuGiu.setDividerLocation(DanasPreferences.getPrefSuGiuSize());
		}
		if (evento.getComponent().equals(frameTabella)) {
				    DanasPreferences.setPosizioneTabellaX( frameTabella.getLocationOnScreen().x);
				    DanasPreferences.setPosizioneTabellaY( frameTabella.getLocationOnScreen().y);
				    DanasPreferences.setLarghezzaTabella( frameTabella.getWidth());
				    DanasPreferences.setAltezzaTabella( frameTabella.getHeight());
				// The table is handled the same way as the map, but only the vertical divider is
				// restored.
				inserisciTabella(tabellaDati);
				mostraTabellaSplit = true;
				frameTabella.dispose();
				splitPaneSuGiu.setDividerLocation(DanasPreferences.getPrefSuGiuSize());
		}
		if (evento.getComponent().equals(frameVideo)) {
				cbMenuItemVideo.setSelected(false);
				// riattivo l'aggiornamento di mappa e grafico
				multiSincro.setAggionrnaMappaGrafico(true);
		}
		if (evento.getComponent().equals(this)) {
			int conferma = JOptionPane.showConfirmDialog(this, Language.string("Sei sicuro di voler uscire ?"), Language.string("ATTENZIONE"), JOptionPane.YES_NO_OPTION);

			// Both No and closing the confirm dialog cancel the exit.
			if (conferma == JOptionPane.CLOSED_OPTION || conferma == JOptionPane.NO_OPTION)
				return;
            // ricavo i vari valori messi nei JSplitPane e nei menu
            DanasPreferences.setPrefVisibleIcone(cbMenuItemIcone.isSelected());
            DanasPreferences.setPrefVisibleBarraStato(cbMenuItemBarraStato.isSelected());
            DanasPreferences.setPrefVisibleMappa(cbMenuItemMappa.isSelected());
            DanasPreferences.setPrefVisibleTabella(cbMenuItemTabella.isSelected());
            // The preferences store "outside" flags, so each docking flag is negated before it is
            // saved.
            DanasPreferences.setPrefMappaFuori( !mappaNelloSplit);
            DanasPreferences.setPrefTabellaFuori(!tabellaNelloSplit);
            DanasPreferences.setPrefVisibleVideo(cbMenuItemVideo.isSelected());
            DanasPreferences.setPrefTrovaTraguardi(cbMenuItemTraguardo.isSelected());

            // The divider positions are saved only when the table or the map is docked and shown.
            // If neither is, the divider position would not reflect a layout worth restoring.
            if ((mostraTabellaSplit && cbMenuItemTabella.isSelected()) || (mostraMappaSplit && cbMenuItemMappa.isSelected()))
                DanasPreferences.setPrefSxDxSize(splitPaneSxDx.getDividerLocation());
            if ((mostraTabellaSplit && cbMenuItemTabella.isSelected()) || (mostraMappaSplit && cbMenuItemMappa.isSelected()))
                DanasPreferences.setPrefSuGiuSize( splitPaneSuGiu.getDividerLocation());
            DanasPreferences.setOpzioneTipoSettaggi( getTipoSettaggi());
            DanasPreferences.setPrefWidth(  getWidth());
            DanasPreferences.setPrefHeight(getHeight());
            DanasPreferences.setInfoVisibile(cbMenuItemInfo.isSelected());
            DanasPreferences.setInfoFuori( !infoNelloSplit);
            DanasPreferences.setInfoSVisibile(cbMenuItemInfoSelezionati.isSelected());
            DanasPreferences.setPrefBatteryAlarm(cbAlarmBattery.isSelected());
            DanasPreferences.setPrefWaterAlarm(cbALarmWater.isSelected());
            DanasPreferences.setPrefAlarm1(alarm1Item.isSelected());
            DanasPreferences.setPrefAlarm2(alarm2Item.isSelected());
            if (cbMenuItemInfoSelezionati.isSelected()) {
                DanasPreferences.setPosizioneInfoSX( graficoTabbed.getPosizioneInfo().x);
                DanasPreferences.setPosizioneInfoSY( graficoTabbed.getPosizioneInfo().y);
			}
			
			
			// salvo dimensioni mappa e tabella
			if (!mappaNelloSplit && cbMenuItemMappa.isSelected()) {
				// registro le dimensioni della finestra mappa e la sua posizione
                DanasPreferences.setPosizioneMappaX(frameMappa.getLocationOnScreen().x);
                DanasPreferences.setPosizioneMappaY(frameMappa.getLocationOnScreen().y);
                DanasPreferences.setLarghezzaMappa(frameMappa.getWidth());
                DanasPreferences.setAltezzaMappa(frameMappa.getHeight());
			}
            DanasPreferences.setPrefTabellaFuori(!tabellaNelloSplit);
            if (!tabellaNelloSplit && cbMenuItemTabella.isSelected()) {
				// registro le dimensioni della finestra tabella e la sua posizione
                DanasPreferences.setPosizioneTabellaX( frameTabella.getLocationOnScreen().x);
                DanasPreferences.setPosizioneTabellaY(frameTabella.getLocationOnScreen().y);
                DanasPreferences.setLarghezzaTabella(frameTabella.getWidth());
                DanasPreferences.setAltezzaTabella(frameTabella.getHeight());
			}
			if (!infoNelloSplit && cbMenuItemInfo.isSelected()) {
				// registro la posizione della finestra info
                DanasPreferences.setPosizioneInfoX( infoDialogMain.getLocationOnScreen().x);
                DanasPreferences.setPosizioneInfoY( infoDialogMain.getLocationOnScreen().y);
			}
			if (cbMenuXY.isSelected()) {
				// registro dimensione e posizione
                DanasPreferences.setPosizioneXXY( dialogXY.getLocationOnScreen().x);
                DanasPreferences.setPosizioneYXY(dialogXY.getLocationOnScreen().y);
                DanasPreferences.setLarghezzaXY( dialogXY.getWidth());
                DanasPreferences.setAltezzaXY(dialogXY.getHeight());
			}

			// The JVM exits only after every preference has been written. Returning early on No or
			// on closing the confirm dialog leaves the frame open.
			System.exit(0);
		}
	}

	@Override
	public void windowDeactivated(WindowEvent evento) {
	}

	@Override
	public void windowDeiconified(WindowEvent evento) {
	}

	@Override
	public void windowIconified(WindowEvent evento) {
	}

	@Override
	public void windowOpened(WindowEvent evento) {
	}

	@Override
	public void keyPressed(KeyEvent evento) {
		// The shortcuts drive the map and the chart together. The tool index each one takes is
		// different, as with O, which gives map tool 7 and chart tool 3.
		switch (evento.getKeyCode()) {
		case KeyEvent.VK_C:
			selezionaTastoMappa(1);
			selezionaTastoGrafico(1);
			break;
		case KeyEvent.VK_M:
			selezionaTastoMappa(5);
			selezionaTastoGrafico(5);
			break;
		case KeyEvent.VK_O:
			selezionaTastoMappa(7);
			selezionaTastoGrafico(3);
			break;
		case KeyEvent.VK_S:
			doStopVideo();
			break;
		case KeyEvent.VK_P:
			doStartVideo();
			break;
		case KeyEvent.VK_L:
			doPausaVideo();
			break;
		case KeyEvent.VK_I:
			selezionaTastoMappa(6);
			selezionaTastoGrafico(2);
			break;
		case KeyEvent.VK_W:
			selezionaTastoMappa(8);
			selezionaTastoGrafico(4);
			break;
		case KeyEvent.VK_F:
				graficoTabbed.fitta();
				mappaGPS.centraMappa();
		mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
                mappaGPS.refresh();
			break;
		case KeyEvent.VK_T:
			doFullVideo();
			break;
		case KeyEvent.VK_ESCAPE:
			// Escape leaves full screen only, so it does nothing when the video is not full
			// screen.
			if (frameVideo.isFullVideo())
				doFullVideo();
			break;
		case KeyEvent.VK_LEFT: 
			//retrocedere di un passo
			double pos = multiSincro.getPosizioneCursore();
			pos--;
			multiSincro.setPosizioneCursore(pos);
			multiSincro.setAggiornaPosizioneCursore(true);
			break;
		case KeyEvent.VK_RIGHT: 
			//avanzare di un passo
			pos =multiSincro.getPosizioneCursore();
			pos++;
			multiSincro.setPosizioneCursore(pos);
			multiSincro.setAggiornaPosizioneCursore(true);
			break;
		case KeyEvent.VK_UP:
			//riga precedente nella tabella
			tabellaDati.prevPremuto();
			break;
		case KeyEvent.VK_DOWN:
			//riga successiva nella tabella
			tabellaDati.nextPremuto();
			break;
		case KeyEvent.VK_0:
			// Key 0 maps to the last entry, index 9, and keys 1 to 9 map to indexes 0 to 8. The
			// combo box must hold at least 10 entries for these keys to work.
			comboMode.setSelectedIndex(9);
			break;
		case KeyEvent.VK_1:
			comboMode.setSelectedIndex(0);
			break;
		case KeyEvent.VK_2:
			comboMode.setSelectedIndex(1);
			break;
		case KeyEvent.VK_3:
			comboMode.setSelectedIndex(2);
			break;
		case KeyEvent.VK_4:
			comboMode.setSelectedIndex(3);
			break;
		case KeyEvent.VK_5:
			comboMode.setSelectedIndex(4);
			break;
		case KeyEvent.VK_6:
			comboMode.setSelectedIndex(5);
			break;
		case KeyEvent.VK_7:
			comboMode.setSelectedIndex(6);
			break;			
		case KeyEvent.VK_8:
			comboMode.setSelectedIndex(7);
			break;
		case KeyEvent.VK_9:
			comboMode.setSelectedIndex(8);
			break;	
		}
	
	}

	@Override
	public void keyReleased(KeyEvent evento) {
	}

	@Override
	public void keyTyped(KeyEvent evento) {
	}

	/**
	* funzione connessa con il JTabbed che contiene grafico mappa ed tabella
	*/
	@Override
	public void stateChanged(ChangeEvent evento) {
		if (evento.getSource().equals(tabPrincipale)) {
			// Only tabs 1 and 2 trigger the pending viewer update. Any other tab leaves the flag
			// set until one of those tabs is shown.
			if (tabPrincipale.getSelectedIndex()==1 || tabPrincipale.getSelectedIndex()==2)
				if (DanasDataStructure.getInstance().getAggiornareViewer()) {
					DanasDataStructure.getInstance().forzaAggiornamentoViewer();
					System.out.println("Devo aggiornare i viewer");
				}
			// Tab changes never reach the video check below. Every other change event is read as a
			// data structure change.
			return;
		}
		
		// The operator && binds tighter than ||. The video file is reloaded either on a new
		// reference session while the sessions menu item is selected, or on a new reference lap
		// while it is not.
		if (ds.getChange() == DanasDataStructureConstants.ChangeType.SET_REF_SESSION && sessioniGraficorbMenuItem.isSelected() || ds.getChange() == DanasDataStructureConstants.ChangeType.SET_REF_LAP && !sessioniGraficorbMenuItem.isSelected()) {
			aggiornaFileVideo();
		}
	}
	



	@Override
	public void controllerUpdate(ControllerEvent evento) {
		boolean isRateChange = evento instanceof RateChangeEvent;
		if (evento instanceof RealizeCompleteEvent)
			setApri();
		if (evento instanceof StartEvent)
			setPlay();
		// A StopByRequestEvent comes from both stop and pause. The stop flag tells them apart, and
		// it is cleared here so that the next request counts as a pause unless stop is set again.
		if (evento instanceof StopByRequestEvent) { // Pause
			if (stop)
				setStop();
			else
				setPausa();
			stop = false;
		}
		if (evento instanceof DeallocateEvent)
			setChiuso();
	}



	/**
	* dialogo di aiuto che mostra il manuale
	*/
	public class HelpDialog extends JDialog {
		private static final long serialVersionUID = 1L;
		JButton okB;

		public HelpDialog(MainFrame padre) {
			super(padre, "Help", true);
			JPanel pannelloPrincipaleHelp = new JPanel(new BorderLayout());
			setContentPane(pannelloPrincipaleHelp);
			setSize(new Dimension(800, 500));
			pannelloPrincipaleHelp.add(Box.createRigidArea(new Dimension(20,
					30)), BorderLayout.EAST);
			pannelloPrincipaleHelp.add(Box.createRigidArea(new Dimension(20,
					30)), BorderLayout.WEST);
			JEditorPane editorPane = new JEditorPane();
			editorPane.setEditable(false);
			editorPane.setBackground(Color.WHITE);
			// The manual is loaded from the classpath. If it cannot be read, the error is logged
			// and the dialog opens with an empty pane.
			URL testoURL = getClass().getResource("/res/manuale.html");
			try {
				editorPane.setPage(testoURL);
			} catch (IOException e) {
				System.err.println("Attempted to read a bad URL: " + testoURL);
			}
			JScrollPane editorScrollPane = new JScrollPane(editorPane);
			editorScrollPane.setBorder(BorderFactory.createEmptyBorder());
			pannelloPrincipaleHelp.add(editorScrollPane, BorderLayout.CENTER);
		}
	}



	@Override
	public void ancestorAdded(AncestorEvent evento) {
	}



	@Override
	public void ancestorMoved(AncestorEvent evento) {
	}



	@Override
	public void ancestorRemoved(AncestorEvent evento) {
	}

	@Override
	public void propertyChange(PropertyChangeEvent evento) {
		int altezza;
		// This compares by reference, which works only because JSplitPane fires the event with its
		// own constant name. Every event other than a divider move returns here, so the check
		// again at 442 never fails.
		if (evento.getPropertyName() != JSplitPane.DIVIDER_LOCATION_PROPERTY)
			return;
		if ((graficoTabbed.getLastSplit() != null) && (evento.getSource().equals(graficoTabbed.getLastSplit()))) {
			graficoTabbed.setAbilitaForzaAssi(true);

			// The axis refresh is queued on the event thread so that it runs after the split pane
			// has finished laying out its new sizes.
			SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						graficoTabbed.forzaRefreshAssiY(0, true);

					}

			});
		}
		if (evento.getSource().equals(splitPaneSuGiu)) {
			if (evento.getPropertyName() != JSplitPane.DIVIDER_LOCATION_PROPERTY)
				return;
			graficoTabbed.setAbilitaForzaAssi(true);

			// altezza della parte sotto il divisore
			altezza = splitPaneSuGiu.getHeight() - (Integer) evento.getNewValue() - 1 - splitPaneSuGiu.getDividerSize();
			graficoTabbed.forzaRefreshAssiY(altezza, false);
			if (info != null)
				info.pack();

		}

	}
}
