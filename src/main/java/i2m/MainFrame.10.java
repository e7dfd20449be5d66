package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.Dialog.AllarmiDialog;
import i2m.Dialog.GraficoXYDialog;
import i2m.Dialog.InserisciNomeDanas;
import i2m.Dialog.OpenSessionDialog;
import i2m.grafico.ContenitoreGrafico;
import i2m.mappa.ContenitoreMappa;
import i2m.mappa.Mappa2D;
import i2m.video.Player;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import javax.media.ControllerListener;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;

public class MainFrame extends JFrame implements WindowListener, InternalFrameListener, ActionListener, ItemListener, KeyListener, ChangeListener, ControllerListener, AncestorListener,
		PropertyChangeListener {

	TableWindow tabellaDati;
	JSplitPane splitPaneSuGiu;

	JButton openB, saveB, mostraVideoB;
	JButton nextLapB, prevLapB, bestLapB, cursore2B, maxB, salvaModoB;

	/** Frame degli strumenti per l'analisi video. */
	Player frameVideo = null;

	JCheckBoxMenuItem cbBlocca, cbMenuXY, cbMenuItemVideo, cbMenuItemInfo, cbMenuItemInfoSelezionati;
	JMenuItem applyAlarmItem, configureAlarmItem, nomeMenuItem;

	ContenitoreGrafico graficoTabbed;
	ContenitoreMappa mappaTabbed;

	DanasDataStructure ds;

	JRadioButtonMenuItem singleRbMenuItem, doubleRbMenuItem, multiRbMenuItem, tempoRbMenuItem, spazioRbMenuItem;
	JRadioButtonMenuItem giriGraficorbMenuItem, sessioniGraficorbMenuItem;
	JRadioButtonMenuItem giriMapparbMenuItem, sessioniMapparbMenuItem;
	JRadioButtonMenuItem menuItem90, menuItem180, menuItem270, menuItem0;

	JButton singleB, doubleB, multiB, playB, pauseB, stopB, fitVertB, graficoGiriSessioniB, mappaGiriSessioniB, bloccaB;
	JButton mappaSelectnodeB, mappaFinishB, mappaSplitInB, mappaSplitOutB, mappaMoveB, mappaViewPB, mappaViewMB, mappaViewFB, mappaFitAllB;
	JButton oraB, graficoSelectnodeB, fastMoveB, graficoMoveB, graficoViewPB, graficoViewMB, graficoViewFB, graficoFitAllB, fitOrizB;

	Mappa2D mappaGPS;
	private GraficoXYDialog dialogXY;
	private Thread allarmiMonitorThread, testAlarmThread;
	private OpenSessionDialog d = null;
	private int numeroGrafici = 1;

	private JComboBox comboMode;
	private boolean cursore2Attivo = false, maxAttivo = false;
	private int modoAttuale = 1;

	private boolean tastiUniti = false;

	private int percentualeTest = 0;
	private boolean testAllarmiInCorso = false;

	private long tempoTest = 0;

	private static JDialog frame;

	/**
	 * True selects sessions view (display mode 1) with the button highlight removed; false selects
	 * laps view (mode 2) with the highlight on. The first tab is always selected, and the tracks
	 * are rebuilt before the redraw.
	 */
	public void setMappaGiri(boolean sessioni) {
		mappaTabbed.setSelectedIndex(0);

		if (sessioni) {
			mappaGiriSessioniB.setBackground(null);
			mappaTabbed.setModoColore();
			mappaGPS.setModoVisualizzazione(1);
		} else {
			mappaGiriSessioniB.setBackground(new Color(0.72f, 0.81f, 0.89f));
			mappaGPS.setModoVisualizzazione(2);
		}

		mappaGPS.aggiornaTracciati();
		mappaGPS.refresh();
	}

	public void aggiornaMassimiMinimi() {
		graficoTabbed.aggiornaValoriMinMax();
	}

	public void ricalcolaGrafici() {
		graficoTabbed.ricalcolaTutto(spazioRbMenuItem.isSelected(), numeroGrafici);
	}

	public void aggiornaCurveGrafici() {
		graficoTabbed.aggiornaCurve();
	}

	public void chiusaInfoDialog() {
		cbMenuItemInfoSelezionati.setSelected(false);
	}

	public void chiusaInfoNewDialog() {
		cbMenuItemInfo.setSelected(false);
	}

	/**
	 * This mirrors the cbBlocca handler. A selected box means the curves are unlocked, so
	 * bloccaCurve(boolean) receives the opposite of the box's state.
	 */
	public void bloccaCurve() {
		requestFocus();
		if (cbBlocca.isSelected()) {
			URL ImgUrl = getClass().getResource("/pix/decrypted.png");
			bloccaB.setIcon(new ImageIcon(ImgUrl));
			bloccaCurve(false);
		} else {
			URL ImgUrl = getClass().getResource("/pix/encrypted.png");
			bloccaB.setIcon(new ImageIcon(ImgUrl));
			bloccaCurve(true);
		}
	}

	/**
	 * Restituisce stato blocco curve.
	 * 
	 * @return true se attivo
	 */
	public boolean getCurveBloccate() {
		return cbBlocca.isSelected();
	}

	/**
	 * Blocca le curve.
	 * 
	 * @param blocca
	 *            se true blocca curve
	 */
	public void setBloccaCurve(boolean blocca) {
		cbBlocca.setSelected(blocca);
		bloccaCurve();
	}

	public void aggiornaFileVideo() {
		// Only acts while the video item is checked. Any open video is closed before the file of
		// the current session or lap is opened, and it stays closed when there is no such session
		// or lap or when the session has no video file.
		if (!cbMenuItemVideo.isSelected())
			return;

		frameVideo.chiudiVideo();
		String s;

		// In sessions view the file comes from the default session; in laps view it comes from the
		// session that owns the default lap.
		if (sessioniGraficorbMenuItem.isSelected()) {
			if (ds.getDefaultSession() == null)
				return;

			s = ds.getDefaultSession().getVideoFilename();
			if (s != null)
				frameVideo.apriVideo(new File(s));
		} else {
			if (ds.getDefaultLap() == null)
				return;

			s = ds.getDefaultLap().getSession().getVideoFilename();
			if (s != null)
				frameVideo.apriVideo(new File(s));
		}
	}

	private void monitorAllarmi() {
		// The whole frame is disabled for the length of the test, so no other command can start
		// while alarms are being checked; it is enabled again only after the loop ends.
		setEnabled(false);
		ProgressMonitor mon = new ProgressMonitor(this, Language.string("Analisi allarmi in corso"), "", 0, 100);

		// Loops until the test thread pushes percentualeTest to 99 or more, or the user cancels;
		// polling every 500 ms keeps the bar current without spinning. The value is only read
		// here, so progress depends entirely on the other thread writing it.
		while (!mon.isCanceled() && percentualeTest < 99) {
			mon.setProgress(percentualeTest);
			mon.setNote(Language.string("Completato: ") + percentualeTest + "%");

			try {
				Thread.sleep(500);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}

		// On cancel, testAllarmiInCorso is cleared so the running check can see the request to
		// stop; nothing here stops the test thread directly.
		if (mon.isCanceled()) {
			testAllarmiInCorso = false;
			System.out.println("Premuto annulla monitor allarmi");
			JOptionPane.showMessageDialog(MainFrame.this, Language.string("Test allarmi annullato"), "Allarmi", JOptionPane.INFORMATION_MESSAGE);
		} else {
			mon.setProgress(100);
		}

		setEnabled(true);
		requestFocus();
		// Clearing the reference marks the monitor as finished once this method returns.
		allarmiMonitorThread = null;
	}

	public void actionPerformed(ActionEvent e) {

		// Two daemon threads start together: one shows progress and one runs the check. Being
		// daemons, neither keeps the JVM alive on exit. percentualeTest is reset first, otherwise
		// the monitor would see the last run's value (for example 99) and close at once.
		if (e.getSource().equals(applyAlarmItem)) {
			percentualeTest = 0;
			allarmiMonitorThread = new Thread() {
				public void run() {
					monitorAllarmi();
				}
			};
			allarmiMonitorThread.setDaemon(true);
			allarmiMonitorThread.start();

			testAlarmThread = new Thread() {
				public void run() {
					controllaAllarmi();
				}
			};
			testAlarmThread.setDaemon(true);
			testAlarmThread.start();
		}

		if (e.getSource().equals(configureAlarmItem)) {
			AllarmiDialog d = new AllarmiDialog(this);
			d.setLocationRelativeTo(null);
			d.setVisible(true);
		}

		if (e.getSource().equals(nomeMenuItem)) {
			InserisciNomeDanas d = new InserisciNomeDanas(MainFrame.this);
			d.setLocationRelativeTo(null);
			d.setVisible(true);
		}

		if (e.getSource().equals(comboMode)) {
			// An index of -1 means no entry is selected, which can happen while the combo is being
			// refilled, so no mode is applied.
			if (comboMode.getSelectedIndex() == -1)
				return;

			// Modes are 1-based: combo index 0 is mode 1, index 2 is mode 3.
			modoAttuale = comboMode.getSelectedIndex() + 1;
			System.out.println("Modo selezioanto=" + modoAttuale + " t=" + System.currentTimeMillis());
			tempoTest = System.currentTimeMillis();

			impostaModo(modoAttuale);

			if (frame != null) {
				frame.setVisible(false);
			}

			// The static dialog is shown while the new mode is laid out and hidden again in the
			// queued task. graficoTabbed.setModo runs after the events already waiting, so it sees
			// the mode set by impostaModo.
			MainFrame.createAndShowGUI();
			frame.setVisible(true);

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					graficoTabbed.setModo(modoAttuale, spazioRbMenuItem.isSelected(), numeroGrafici);
					frame.setVisible(false);
				}
			});
		}

		if (e.getSource().equals(menuItem0)) {
			mappaGPS.ruotaMappa(0);
			mappaGPS.refresh();
		}
		if (e.getSource().equals(menuItem90)) {
			mappaGPS.ruotaMappa(90);
			mappaGPS.refresh();
		}
		if (e.getSource().equals(menuItem180)) {
			mappaGPS.ruotaMappa(180);
			mappaGPS.refresh();
		}
		if (e.getSource().equals(menuItem270)) {
			// The 270° item passes -90, the same turn measured the other way.
			mappaGPS.ruotaMappa(-90);
			mappaGPS.refresh();
		}
		if (e.getSource().equals(openB))
			doApriSessioni(false, false, null);
		if (e.getSource().equals(saveB))
			doSalvaTutto();
		if (e.getSource().equals(mappaSelectnodeB)) {
			selezionaTastoMappa(1);
			// With tastiUniti set, choosing select-node on the map also switches the chart to
			// select-node, and the reverse holds below.
			if (tastiUniti) { // Anche il grafico seleziona nodo
				selezionaTastoGrafico(1);
			}
		}
		if (e.getSource().equals(mappaFinishB))
			selezionaTastoMappa(2);
		if (e.getSource().equals(mappaSplitInB))
			selezionaTastoMappa(3);
		if (e.getSource().equals(mappaSplitOutB))
			selezionaTastoMappa(4);
		if (e.getSource().equals(mappaMoveB))
			selezionaTastoMappa(5);
		if (e.getSource().equals(mappaViewPB))
			selezionaTastoMappa(6);
		if (e.getSource().equals(mappaViewMB))
			selezionaTastoMappa(7);
		if (e.getSource().equals(mappaViewFB))
			selezionaTastoMappa(8);
		if (e.getSource().equals(mappaFitAllB)) {
			mappaGPS.centraMappa();
			mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
			mappaGPS.refresh();
		}
		if (e.getSource().equals(graficoSelectnodeB)) {
			selezionaTastoGrafico(1);
			if (tastiUniti) { // anche la mappa seleziona nodo
				selezionaTastoMappa(1);
			}
		}
		if (e.getSource().equals(graficoMoveB))
			selezionaTastoGrafico(5);
		if (e.getSource().equals(fastMoveB))
			selezionaTastoGrafico(6);
		if (e.getSource().equals(fitOrizB))
			graficoTabbed.fittaAsseOrizzontale();
		if (e.getSource().equals(graficoViewPB))
			selezionaTastoGrafico(2);
		if (e.getSource().equals(graficoViewMB))
			selezionaTastoGrafico(3);
		if (e.getSource().equals(graficoViewFB))
			selezionaTastoGrafico(4);
		if (e.getSource().equals(graficoFitAllB))
			graficoTabbed.fitta();
		// The flag toggles between time and space; the highlighted background marks space mode as
		// active.
		if (e.getSource().equals(oraB)) {
			if (spazioRbMenuItem.isSelected()) {
				tempoRbMenuItem.setSelected(true);
				oraB.setBackground(null);
				graficoTabbed.setModoSpazio(false);
			} else {
				graficoTabbed.setModoSpazio(true);
				spazioRbMenuItem.setSelected(true);
				oraB.setBackground(new Color(0.72f, 0.81f, 0.89f));
			}
		}

		if (e.getSource().equals(graficoGiriSessioniB)) {
			if (giriGraficorbMenuItem.isSelected()) {
				sessioniGraficorbMenuItem.setSelected(true);
				setGraficoGiri(true);

				// grafico e mappa nello stesso modo 7 oppure tasti uniti: si aggiorna anche la mappa
				if ((graficoTabbed.getMode() == 7 && mappaGPS.getMode() == 7) || tastiUniti) {
					sessioniMapparbMenuItem.setSelected(true);
					setMappaGiri(true);
				}
			} else {
				giriGraficorbMenuItem.setSelected(true);
				setGraficoGiri(false);

				if ((graficoTabbed.getMode() == 7 && mappaGPS.getMode() == 7) || tastiUniti) {
					giriMapparbMenuItem.setSelected(true);
					setMappaGiri(false);
				}
			}
		}
		if (e.getSource().equals(mappaGiriSessioniB)) {
			if (giriMapparbMenuItem.isSelected()) {
				sessioniMapparbMenuItem.setSelected(true);
				setMappaGiri(true);

				if ((graficoTabbed.getMode() == 7 && mappaGPS.getMode() == 7) || tastiUniti) {
					sessioniGraficorbMenuItem.setSelected(true);
					setGraficoGiri(true);
				}
			} else {
				giriMapparbMenuItem.setSelected(true);
				setMappaGiri(false);

				if ((graficoTabbed.getMode() == 7 && mappaGPS.getMode() == 7) || tastiUniti) {
					giriGraficorbMenuItem.setSelected(true);
					setGraficoGiri(false);
				}
			}
		}

		if (e.getSource().equals(salvaModoB)) {
			// Each setting is stored under the mode now selected in the combo, so pressing save
			// overwrites that mode's stored preferences.
			int modo = 0;

			modo = modoAttuale;

			System.out.println("Modo=" + modo);
			// TEMPO_SPAZIO is stored as true when the time item is not selected, meaning space
			// mode.
			DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.TEMPO_SPAZIO, modo, !tempoRbMenuItem.isSelected());
			DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.SINGLE, modo, singleRbMenuItem.isSelected());
			DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.DOUBLLE, modo, doubleRbMenuItem.isSelected());
			DanasPreferences.setOpzioniGenerali(DanasPreferences.OpzioniGenerali.MULTI, modo, multiRbMenuItem.isSelected());
			DanasPreferences.setModoName(modo, (String) comboMode.getSelectedItem());

			DanasPreferences.setMathModo(modo, 1, ds.getMath1());
			DanasPreferences.setMathModo(modo, 2, ds.getMath2());

			DanasPreferences.setMathName(modo, 1, ds.getMath1Name());
			DanasPreferences.setMathName(modo, 2, ds.getMath2Name());

			DanasPreferences.setPreferenzaSimulazione(DanasDataStructure.getInstance().getSimulazioneMarcieAttiva(), modo);

			// The XY view mode is saved only when the XY dialog is shown; when hidden, only its
			// visibility flag is written.
			if (cbMenuXY.isSelected()) {
				DanasPreferences.setPrefXyVisibile(true, modo);
				DanasPreferences.setPrefModoXy(dialogXY.getModoVisibile(), modo);
			} else {
				DanasPreferences.setPrefXyVisibile(false, modo);
			}

			graficoTabbed.salvaModo(modo);

			// The listener is removed while the combo is rebuilt. Refilling it fires action
			// events, which would otherwise reach the comboMode branch and reapply a mode.
			comboMode.removeActionListener(this);
			aggiornaComboModo();
			comboMode.addActionListener(this);

		}

		if (e.getSource().equals(singleB)) {
			singleRbMenuItem.setSelected(true);
			singleB.setBackground(new Color(0.72f, 0.81f, 0.89f));
			doubleB.setBackground(null);
			multiB.setBackground(null);
			graficoTabbed.setNumeroGrafici(1);
			numeroGrafici = 1;
			graficoTabbed.setAbilitaForzaAssi(true);

			// The Y-axis refresh is queued so it reads the bottom pane's height after the new
			// chart count has been laid out. Multi mode passes 0 and true instead of a height.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					graficoTabbed.forzaRefreshAssiY(splitPaneSuGiu.getBottomComponent().getHeight(), false);
				}
			});
		}
		if (e.getSource().equals(doubleB)) {
			doubleRbMenuItem.setSelected(true);
			singleB.setBackground(null);
			doubleB.setBackground(new Color(0.72f, 0.81f, 0.89f));
			multiB.setBackground(null);
			graficoTabbed.setNumeroGrafici(2);
			numeroGrafici = 2;
			graficoTabbed.setAbilitaForzaAssi(true);

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					graficoTabbed.forzaRefreshAssiY(splitPaneSuGiu.getBottomComponent().getHeight(), false);
				}
			});
		}
		if (e.getSource().equals(multiB)) {
			multiRbMenuItem.setSelected(true);
			singleB.setBackground(null);
			doubleB.setBackground(null);
			multiB.setBackground(new Color(0.72f, 0.81f, 0.89f));
			graficoTabbed.setNumeroGrafici(3);
			numeroGrafici = 3;
			graficoTabbed.setAbilitaForzaAssi(true);

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					graficoTabbed.forzaRefreshAssiY(0, true);
				}
			});
		}
		if (e.getSource().equals(prevLapB))
			tabellaDati.prevPremuto();
		if (e.getSource().equals(nextLapB))
			tabellaDati.nextPremuto();
		if (e.getSource().equals(bestLapB))
			tabellaDati.bestPremuto();
		// Turning the second cursor on puts the chart in mode 9 and clears the highlight from
		// every chart tool button, so none of them appears active.
		if (e.getSource().equals(cursore2B)) {
			if (!cursore2Attivo) {
				cursore2B.setBackground(new Color(0.72f, 0.81f, 0.89f));
				cursore2Attivo = true;
				graficoTabbed.addCursore2(true);
				graficoTabbed.setMode(9);
				graficoSelectnodeB.setBackground(null);
				graficoMoveB.setBackground(null);
				fastMoveB.setBackground(null);
				graficoViewPB.setBackground(null);
				graficoViewMB.setBackground(null);
				graficoViewFB.setBackground(null);
			} else {
				cursore2B.setBackground(null);
				cursore2Attivo = false;
				graficoTabbed.addCursore2(false);
			}
		}
		if (e.getSource().equals(maxB)) {
			if (!maxAttivo) {
				maxB.setBackground(new Color(0.72f, 0.81f, 0.89f));
				maxAttivo = true;
				DanasDataStructure.getInstance().setMostraMassimiMinimi(true);
				graficoTabbed.aggiornaCurve();
			} else {
				maxB.setBackground(null);
				maxAttivo = false;
				DanasDataStructure.getInstance().setMostraMassimiMinimi(false);
				graficoTabbed.aggiornaCurve();
			}
		}
		if (e.getSource().equals(fitVertB))
			graficoTabbed.fittaVerticale(true);
		if (e.getSource().equals(playB))
			doStartVideo();
		if (e.getSource().equals(pauseB))
			doPausaVideo();
		if (e.getSource().equals(stopB))
			doStopVideo();
		if (e.getSource().equals(mostraVideoB)) {
			if (cbMenuItemVideo.isSelected())
				cbMenuItemVideo.setSelected(false);
			else
				cbMenuItemVideo.setSelected(true);
		}

		// The menu checkbox has already changed its state by the time this runs. Selected means
		// unlocked, so the open-lock icon is shown and bloccaCurve receives false.
		if (e.getSource().equals(cbBlocca)) {
			requestFocus();
			if (cbBlocca.isSelected()) {
				URL ImgUrl = getClass().getResource("/pix/decrypted.png");
				bloccaB.setIcon(new ImageIcon(ImgUrl));
				bloccaCurve(false);
			} else {
				URL ImgUrl = getClass().getResource("/pix/encrypted.png");
				bloccaB.setIcon(new ImageIcon(ImgUrl));
				bloccaCurve(true);
			}
		}

		if (e.getSource().equals(bloccaB)) {
			requestFocus();
			// The toolbar button does not toggle by itself, so this code flips cbBlocca and keeps
			// the icon and the lock state in step with the menu item.
			if (cbBlocca.isSelected()) { // true se è premuto
				URL ImgUrl = getClass().getResource("/pix/encrypted.png");
				bloccaB.setIcon(new ImageIcon(ImgUrl));
				cbBlocca.setSelected(false);
				bloccaCurve(true);
			} else { // false se non è premuto
				URL ImgUrl = getClass().getResource("/pix/decrypted.png");
				bloccaB.setIcon(new ImageIcon(ImgUrl));
				cbBlocca.setSelected(true);
				bloccaCurve(false);
			}
		}
	}

}
