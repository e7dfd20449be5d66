package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.Dialog.GraficoXYDialog;
import i2m.Dialog.StechioDialog;
import i2m.grafico.ContenitoreGrafico;
import i2m.grafico.InfoNewDialog;
import i2m.mappa.ContenitoreMappa;
import i2m.mappa.Mappa2D;
import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import javax.media.ControllerListener;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class MainFrame extends JFrame implements WindowListener,
	InternalFrameListener, ActionListener, ItemListener, KeyListener,
	ChangeListener, ControllerListener, AncestorListener,
	PropertyChangeListener {

    TableWindow tabellaDati;

    JSplitPane splitPaneSuGiu;
    JSplitPane splitPaneSxDx;

    JButton videoB;

    JDialog frameMappa = null;

    JDialog frameTabella = null;

    JInternalFrame mappa;

    JInternalFrame tabella;

    JInternalFrame info;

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

    SincronizzatoreMappaGraficoVideo multiSincro;

    ContenitoreGrafico graficoTabbed;

    ContenitoreMappa mappaTabbed;

    Mappa2D mappaGPS;

    JToolBar barraIcone;

    JToolBar barraStato;

    JPanel contentPane;

    boolean mappaNelloSplit = false;

    boolean tabellaNelloSplit = false;

    boolean infoNelloSplit = false;

    InfoNewDialog infoDialogMain;

    private StechioDialog stechio;

    private GraficoXYDialog dialogXY;

    private JMenu menuVideo;

    /**
     * Mode index used to read the saved visible mode of the XY dialog.
     */
    private int modoAttuale = 1;

    private boolean mostraMappaSplit = true;

    private boolean mostraTabellaSplit = true;

    private boolean mostraInfoSplit = true;

    private boolean aggiornaDimensioniInfo = false;

    private boolean tastiUniti = false;

    /**
     * True while settings are being applied, so menu changes made in that time are not treated as
     * user actions.
     */
    private boolean aggiornamentoSettaggiInCorso = false;

    /**
     * One handler serves every checkbox menu item; each branch compares the event item with its
     * own field, so a new item needs its own branch here.
     */
    public void itemStateChanged(ItemEvent e) {
	if (e.getItem().equals(cbMenuItemDefault)) {
	    if (cbMenuItemDefault.isSelected()) {
		DanasDataStructure.getInstance().setSingoloDefault(true);
	    } else {
		DanasDataStructure.getInstance().setSingoloDefault(false);
	    }
	}
	if (e.getItem().equals(cbMenuItemChiudiGiro)) {
	    if (cbMenuItemChiudiGiro.isSelected()) {
		DanasDataStructure.getInstance().setChiudiGiro(true);
	    } else {
		DanasDataStructure.getInstance().setChiudiGiro(false);
	    }
	    // Toggling whether the lap is closed changes lap boundaries, so laps, lap distances and
	    // lap values are rebuilt in this order, each step using the one before.
	    this.calcolaNuoviGiri(0);
	    DanasDataStructure.getInstance().calcolaSpaziPercorsiLap();
	    System.out.println("Ricalcola valorigiri 3");
	    DanasDataStructure.getInstance().ricalcolaValoriGiri();
	}
	if (e.getItem().equals(cbMenuItemAggiorna)) {
	    if (cbMenuItemAggiorna.isSelected()) {
		DanasDataStructure.getInstance().setAggiornaViewerSempre(true);
		DanasPreferences.setOpzioneAggiornaViewer(true);
	    } else {
		DanasDataStructure.getInstance().setAggiornaViewerSempre(false);
		DanasPreferences.setOpzioneAggiornaViewer(false);
	    }
	}
	if (e.getItem().equals(cbMenuApriPrima)) {
	    if (cbMenuApriPrima.isSelected()) {
		DanasPreferences.setOpzioneApriPrima(true);
		DanasDataStructure.getInstance().setApriPrimaSessione(true);
	    } else {
		DanasDataStructure.getInstance().setApriPrimaSessione(false);
		DanasPreferences.setOpzioneApriPrima(false);
	    }
	}
	if (e.getItem().equals(cbMenuTastiUniti)) {
	    tastiUniti = cbMenuTastiUniti.isSelected();
	    DanasPreferences.setPrefTastiGiriUniti(tastiUniti);
	}
	if (e.getItem().equals(cbMenuDebug)) {
	    DanasPreferences.setPrefDebug(cbMenuDebug.isSelected());
	}
	if (e.getItem().equals(cbMenuItemMappa)) {
	    if (cbMenuItemMappa.isSelected()) {
		if (mostraMappaSplit) {
		    inserisciMappa(mappaTabbed);
		    if (mostraTabellaSplit) {
			// A saved left/right divider is used only if it leaves at least 75 pixels on both
			// sides of the current frame width, otherwise 300 is used; with a width of 1000, any
			// saved value from 76 to 924 is kept.
			if (DanasPreferences.getPrefSxDxSize() > 75
				&& DanasPreferences.getPrefSxDxSize() < this
					.getWidth() - 75) {
			    splitPaneSxDx.setDividerLocation(DanasPreferences
				    .getPrefSxDxSize());
			} else {
			    splitPaneSxDx.setDividerLocation(300);
			}
		    } else {
			// With only one of map and table in the split, the saved divider is applied unchecked.
			splitPaneSxDx.setDividerLocation(DanasPreferences
				.getPrefSxDxSize());
		    }
		    if (DanasPreferences.getPrefSuGiuSize() > 75) {
			splitPaneSuGiu.setDividerLocation(DanasPreferences
				.getPrefSuGiuSize());
		    } else {
			splitPaneSuGiu.setDividerLocation(300);
		    }
		} else {
		    frameMappa.setVisible(true);
		    mappaGPS.aggiungiSincronizzazione(multiSincro);
		}
	    } else {
		// Closing the map while it sits in the split saves the divider positions first, so
		// reopening it restores the same layout, and puts mostraMappaSplit back to true so the
		// next open goes into the split again.
		if (mappaNelloSplit) {
		    // The left/right divider is saved only when map and table are both in the split,
		    // because only then does its position describe a shared layout.
		    if (mostraTabellaSplit && cbMenuItemTabella.isSelected()) {
			DanasPreferences.setPrefSxDxSize(splitPaneSxDx
				.getDividerLocation());
		    }
		    DanasPreferences.setPrefSuGiuSize(splitPaneSuGiu
			    .getDividerLocation());
		    rimuoviMappa(mappaTabbed);
		    mostraMappaSplit = true;
		    frameMappa.dispose();
		} else {
		    frameMappa.setVisible(false);
		    mostraMappaSplit = false;
		}
		mappaGPS.rimuoviSincronizzatore(multiSincro);
	    }
	}
	if (e.getItem().equals(cbMenuItemTabella)) {
	    if (cbMenuItemTabella.isSelected()) {
		if (mostraTabellaSplit) {
		    inserisciTabella(tabellaDati);
		    if (mostraMappaSplit) {
			if (DanasPreferences.getPrefSxDxSize() > 75
				&& DanasPreferences.getPrefSxDxSize() < this
					.getWidth() - 75) {
			    splitPaneSxDx.setDividerLocation(DanasPreferences
				    .getPrefSxDxSize());
			} else {
			    splitPaneSxDx.setDividerLocation(300);
			}
		    } else {
			splitPaneSxDx.setDividerLocation(DanasPreferences
				.getPrefSxDxSize());
		    }

		    if (DanasPreferences.getPrefSuGiuSize() > 75) {
			splitPaneSuGiu.setDividerLocation(DanasPreferences
				.getPrefSuGiuSize());
		    } else {
			splitPaneSuGiu.setDividerLocation(300);
		    }
		} else {
		    frameTabella.setVisible(true);
		}
	    } else {
		if (tabellaNelloSplit) {
		    if (mostraMappaSplit && cbMenuItemMappa.isSelected()) {
			DanasPreferences.setPrefSxDxSize(splitPaneSxDx
				.getDividerLocation());
		    }
		    DanasPreferences.setPrefSuGiuSize(splitPaneSuGiu
			    .getDividerLocation());
		    rimuoviTabella(tabellaDati);
		    mostraTabellaSplit = true;
		    frameTabella.dispose();
		} else {
		    frameTabella.setVisible(false);
		    mostraTabellaSplit = false;
		}
	    }
	}
	if (e.getItem().equals(cbMenuItemInfo)) {
	    if (cbMenuItemInfo.isSelected()) {
		if (mostraInfoSplit) {
		    // The info panel shares its content with infoDialogMain; the chart is linked to the
		    // dialog only while the panel is in the split and unlinked with null when it is
		    // removed.
		    inserisciInfo(infoDialogMain.getContenuto());
		    graficoTabbed.setInfoNewDialog(infoDialogMain);
		    graficoTabbed.aggiornaCanaliInfoNew();
		} else {
		    infoDialogMain.setVisible(true);
		}
	    } else {
		if (infoNelloSplit) {
		    rimuoviInfo(infoDialogMain.getContenuto());
		    mostraInfoSplit = true;
		    graficoTabbed.setInfoNewDialog(null);
		    infoDialogMain.dispose();
		} else {
		    infoDialogMain.setVisible(false);
		    mostraInfoSplit = false;
		}
	    }
	}
	if (e.getItem().equals(cbMenuItemInfoSelezionati)) {
	    if (cbMenuItemInfoSelezionati.isSelected()) {
		graficoTabbed.mostraDialogInfo(this, true);
		graficoTabbed.aggiornaCanaliInfo();
		graficoTabbed.setPosizioneInfo(DanasPreferences
			.getPosizioneInfoSX(), DanasPreferences
			.getPosizioneInfoSY());

	    } else {
		// The position of the selected-info dialog is saved before it is hidden so that the next
		// open puts it back in the same place.
		DanasPreferences.setPosizioneInfoSX(graficoTabbed
			.getPosizioneInfo().x);
		DanasPreferences.setPosizioneInfoSY(graficoTabbed
			.getPosizioneInfo().y);
		graficoTabbed.mostraDialogInfo(this, false);
	    }

	}
	if (e.getItem().equals(cbMenuItemVideo)) {
	    requestFocus();
	    if (cbMenuItemVideo.isSelected()) {
		visualizzaVideo(true, videoB);
		menuVideo.setEnabled(true);
	    } else {
		visualizzaVideo(false, videoB);
		menuVideo.setEnabled(false);
	    }

	}
	if (e.getItem().equals(cbMenuItemIcone)) {
	    if (cbMenuItemIcone.isSelected()) {
		// The content pane is removed and set again after changing its toolbars so that the frame
		// lays out the new set of components.
		remove(contentPane);
		contentPane.add(barraIcone, BorderLayout.NORTH);
		setContentPane(contentPane);
		repaint();
	    } else {
		remove(contentPane);
		contentPane.remove(barraIcone);
		setContentPane(contentPane);
		repaint();
	    }
	}
	if (e.getItem().equals(cbMenuItemBarraStato)) {
	    // Changing the status-bar item while settings are being applied must not rebuild the
	    // content pane; the rest of this handler is skipped, and since this is the last branch
	    // before the XY and stechio ones, those are skipped too for that event.
	    if (aggiornamentoSettaggiInCorso) {
		// Sto aggiornando i setting, no need per "settare" il
		// menu
		return;
	    }
	    if (cbMenuItemBarraStato.isSelected()) {
		remove(contentPane);
		contentPane.add(barraStato, BorderLayout.SOUTH);
		setContentPane(contentPane);
		repaint();
	    } else {
		remove(contentPane);
		contentPane.remove(barraStato);
		setContentPane(contentPane);
		repaint();
	    }

	}
	if (e.getItem().equals(cbMenuXY)) {
	    // mostraDialogXy runs on both select and deselect; the visible mode is restored from
	    // preferences for modoAttuale only on select.
	    mostraDialogXy();
	    if (cbMenuXY.isSelected()) {
		dialogXY.setModoVisibile(DanasPreferences
			.getPrefModoXy(modoAttuale));
	    }
	}
	if (e.getItem().equals(cbMenuStechio)) {
	    if (cbMenuStechio.isSelected()) {
		// The stechio dialog is built once and reused afterwards; on reopen only the names are
		// refreshed.
		if (stechio == null) {
		    stechio = new StechioDialog(this);
		    stechio.addWindowListener(this);
		    stechio.setVisible(true);
		    stechio.setLocation(DanasPreferences
			    .getPosizioneStechioX(), DanasPreferences
			    .getPosizioneStechioY());
		    stechio.setMultiSincro(multiSincro);
		    stechio.setSincro(graficoTabbed.getSincro());

		    stechio.setContenitoreGrafico(graficoTabbed);
		} else {
		    stechio.setVisible(true);
		    stechio.aggiornaNomi();
		}

	    } else {
		// Deselecting reads the on-screen position, which needs the dialog to exist and be
		// showing; stechio is still null if the item is deselected before it was ever selected.
		DanasPreferences.setPosizioneStechioX(stechio
			.getLocationOnScreen().x);
		DanasPreferences.setPosizioneStechioY(stechio
			.getLocationOnScreen().y);
		stechio.setVisible(false);
	    }
	}
    }

    public void internalFrameActivated(InternalFrameEvent arg0) {

    }

    /**
     * When an internal frame that was in the split is closed, unticking its menu item runs the
     * removal branch of itemStateChanged, so the menu and the layout stay in step.
     */
    public void internalFrameClosed(InternalFrameEvent arg0) {
	if (arg0.getInternalFrame().equals(mappa)) {
	    mostraMappaSplit = true;
	    if (mappaNelloSplit) {
		cbMenuItemMappa.setSelected(false);
	    }
	}
	if (arg0.getInternalFrame().equals(tabella)) {
	    mostraTabellaSplit = true;
	    if (tabellaNelloSplit) {
		cbMenuItemTabella.setSelected(false);
	    }
	}
	if (arg0.getInternalFrame().equals(info)) {
	    mostraInfoSplit = true;
	    if (infoNelloSplit) {
		cbMenuItemInfo.setSelected(false);
	    }
	}
    }

    public void internalFrameClosing(InternalFrameEvent arg0) {

    }

    public void internalFrameDeactivated(InternalFrameEvent arg0) {

    }

    public void internalFrameDeiconified(InternalFrameEvent arg0) {

    }

    /**
     * Iconifying an internal frame moves its content out of the split into its own window, after
     * saving the split dividers, and then sizes and places that window from preferences.
     */
    public void internalFrameIconified(InternalFrameEvent arg0) {

	if (arg0.getInternalFrame().equals(mappa)) {
	    DanasPreferences.setPrefSxDxSize(splitPaneSxDx
		    .getDividerLocation());
	    DanasPreferences.setPrefSuGiuSize(splitPaneSuGiu
		    .getDividerLocation());
	    rimuoviMappa(mappaTabbed);
	    mostraMappaSplit = false;
	    frameMappa.setVisible(true);
	    // Focus is taken back by the main frame so that the newly shown window does not keep it.
	    this.requestFocus();
	    frameMappa.setSize(DanasPreferences.getlLarghezzaMappa(),
		    DanasPreferences.getAltezzaMappa());
	    frameMappa.setLocation(DanasPreferences.getPosizioneMappaX(),
		    DanasPreferences.getPosizioneMappaY());
	}
	if (arg0.getInternalFrame().equals(tabella)) {
	    DanasPreferences.setPrefSuGiuSize(splitPaneSuGiu
		    .getDividerLocation());
	    rimuoviTabella(tabellaDati);
	    mostraTabellaSplit = false;
	    frameTabella.setVisible(true);
	    this.requestFocus();
	    frameTabella.setSize(DanasPreferences.getlLarghezzaTabella(),
		    DanasPreferences.getAltezzaTabella());
	    frameTabella.setLocation(DanasPreferences.getPosizioneTabellaX(),
		    DanasPreferences.getPosizioneTabellaY());
	}
	if (arg0.getInternalFrame().equals(info)) {
	    rimuoviInfo(infoDialogMain.getContenuto());
	    mostraInfoSplit = false;
	    infoDialogMain.setVisible(true);
	    infoDialogMain.setLocation(DanasPreferences.getPosizioneInfoX(),
		    DanasPreferences.getPosizioneInfoY());
	    // Only the location is restored for the info dialog; this flag records that its size still
	    // has to be updated.
	    aggiornaDimensioniInfo = true;

	}
    }

    public void internalFrameOpened(InternalFrameEvent arg0) {

    }

    public void windowActivated(WindowEvent arg0) {

    }

    public void windowClosed(WindowEvent arg0) {

    }

}
