package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.grafico.ContenitoreGrafico;
import i2m.grafico.InfoNewDialog;
import i2m.mappa.ContenitoreMappa;
import i2m.mappa.Mappa2D;
import i2m.onLine.COMDialog;
import i2m.onLine.FirmwareUpLoader2;
import i2m.onLine.SerialConnection;
import i2m.video.Player;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.net.URL;
import javax.media.ControllerListener;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;

public class MainFrame extends JFrame implements  WindowListener,InternalFrameListener,ActionListener,ItemListener,KeyListener,ChangeListener,ControllerListener,AncestorListener,PropertyChangeListener
{

	JProgressBar progressBar;
	TableWindow tabellaDati;
	JSplitPane splitPaneSuGiu;
	JSplitPane splitPaneSxDx;
	JSplitPane splitPaneInfo;
	JDialog frameMappa=null;
	JDialog frameTabella=null;
	Player frameVideo=null;
	JInternalFrame mappa;
	JInternalFrame tabella;
	JInternalFrame info;
	JDesktopPane desktopMappa;
	JDesktopPane desktopTabella;

	JCheckBoxMenuItem cbMenuItemAggiorna;
	JCheckBoxMenuItem cbMenuApriPrima;
	JCheckBoxMenuItem cbMenuTastiUniti;
	JCheckBoxMenuItem cbMenuDebug;
	JCheckBoxMenuItem cbMenuItemMappa;
	JCheckBoxMenuItem cbMenuItemTabella;
	JCheckBoxMenuItem cbMenuItemVideo;
	JCheckBoxMenuItem cbMenuItemInfo;
	JCheckBoxMenuItem cbMenuItemInfoSelezionati;
	JCheckBoxMenuItem cbMenuItemBarraStato;
	JCheckBoxMenuItem cbMenuItemIcone;
	JCheckBoxMenuItem cbMenuItemTraguardo;
	JCheckBoxMenuItem cbALarmWater;
	JCheckBoxMenuItem cbAlarmBattery;
	JMenuItem alarm1Item;
	JMenuItem alarm2Item;
	
	SincronizzatoreMappaGraficoVideo multiSincro;
	ContenitoreGrafico graficoTabbed;
	ContenitoreMappa mappaTabbed;
	
	JRadioButtonMenuItem x1ZoomItem;
	JRadioButtonMenuItem x05ZoomItem;
	
	JButton mappaMoveB;
	JButton graficoMoveB;

	Mappa2D mappaGPS;
	JToolBar barraIcone;
	JToolBar barraStato;
	JPanel contentPane;
	boolean mappaNelloSplit = false;
	boolean tabellaNelloSplit = false;
	boolean infoNelloSplit = false;
	InfoNewDialog infoDialogMain;
	int altezzaMappa = 400;

	String chosenPortName = null;

	private boolean mostraMappaSplit = true;
	private boolean mostraTabellaSplit = true;
	private boolean mostraInfoSplit = true;
	private boolean aggiornaDimensioniInfo = false;
	private boolean tastiUniti = false;
	private boolean aggiornamentoSettaggiInCorso = false;

	FirmwareUpLoader2 firmUpDialog;

	private static JDialog frame;

	public void visualizzaVideo(boolean vis,Container cont)
	{
		if(vis==true)
		{
			this.setChiuso();

			frameVideo = new Player(false,this);
			frameVideo.addKeyListener(this);
			frameVideo.setLocationRelativeTo(null);
			frameVideo.addWindowListener(this);
			frameVideo.aggiungiSincronizzazione(multiSincro);
			frameVideo.setVisible(true);
			frameVideo.addListenerVideo(this);
			aggiornaFileVideo();
			frameVideo.pack();
		}
		else
		{
			frameVideo.rimuoviSincronizzatore(multiSincro);
			frameVideo.chiudiVideo();
			frameVideo.dispose();
			multiSincro.setAggionrnaMappaGrafico(true);
		}
		DanasPreferences.setPrefVisibleVideo(vis);
	}

	public void inserisciMappa(Component comp)
	{
		if(mappaNelloSplit==false)
		{
			splitPaneSuGiu.add(splitPaneSxDx,JSplitPane.TOP);
			mappaNelloSplit=true;
			mappa = new JInternalFrame(Language.string("Mappa GPS [g]"), false, true, false,true);
			mappa.add(comp);
			mappa.addInternalFrameListener(this);

			mappaGPS.aggiungiSincronizzazione(multiSincro);
			mappa.setBorder(BorderFactory.createEmptyBorder());
			mappa.setVisible(true);
			desktopMappa.add(mappa);
			splitPaneSxDx.add(desktopMappa,JSplitPane.LEFT);
			splitPaneSxDx.setDividerLocation(DanasPreferences.getPrefSxDxSize());

			splitPaneSuGiu.setDividerLocation(DanasPreferences.getPrefSuGiuSize());;//posiziono perche` sono sicuro che c'e` almeno mappa o dati)
			try
			{
				mappa.setMaximum(true);//mostro il frame a tutto formato
			}
			catch (java.beans.PropertyVetoException e)
			{
				e.printStackTrace();
			}
			splitPaneSuGiu.setDividerLocation(altezzaMappa);
		}
	}

	public void doAggiornaFirmware()
	{

		firmUpDialog = new FirmwareUpLoader2(this);

		firmUpDialog.setLocationRelativeTo(this);//e` il padre
		if (firmUpDialog.getErroreFile() == false)
		{
			firmUpDialog.setVisible(true);
		}

	}

public int getSplitPaneInfoDividerPosition()
{
return splitPaneInfo.getDividerLocation();
}

public void setSplitPaneInfoDividerPosition(int posizione)
{
splitPaneInfo.setDividerLocation(posizione);
}



	public void inserisciInfo(Component comp)//contiene un jsplitpane con info e canali
	{
		if(infoNelloSplit==false)
		{
			infoNelloSplit=true;
			info = new JInternalFrame(Language.string("Info dati [n]"), false, true, false,true);
			info.add(comp);
			info.addInternalFrameListener(this);
			info.setBorder(BorderFactory.createEmptyBorder());
			info.setVisible(true);

			splitPaneInfo.add(info,JSplitPane.RIGHT);

			splitPaneInfo.setDividerLocation(splitPaneInfo.getWidth()-300);
			try
			{
				info.setMaximum(true);//mostro il frame a tutto formato
			}
			catch (java.beans.PropertyVetoException e)
			{
				e.printStackTrace();
			}
			info.pack();

		}
	}

	public void rimuoviInfo(Container cont)//mostra l'info nel container
	{
		if(infoNelloSplit==true)
		{
			infoNelloSplit=false;
			splitPaneInfo.remove(info);
			infoDialogMain.setContentPane(cont);
			infoDialogMain.addWindowListener(this);
			try
			{
				info.setClosed(true);//chiudo l'internal frame
			}
			catch (java.beans.PropertyVetoException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void rimuoviMappa(Container cont)
	{
		if(mappaNelloSplit==true)
		{
			mappaNelloSplit=false;
			splitPaneSxDx.remove(desktopMappa);
			frameMappa = new JDialog(this,Language.string("Mappa GPS [g]"));

			frameMappa.setContentPane(cont);
			frameMappa.setSize(300, 300);
			frameMappa.setLocationRelativeTo(null);
			frameMappa.addWindowListener(this);
			frameMappa.setFocusableWindowState(false);

			try
			{
				mappa.setClosed(true);//chiudo l'internal frame
			}
			catch (java.beans.PropertyVetoException e)
			{
				e.printStackTrace();
			}
			if(tabellaNelloSplit==false)
			{
				splitPaneSuGiu.setDividerLocation(0);//se non ho la tabella scompare
				splitPaneSuGiu.remove(splitPaneSxDx);//cosi` mostro tutto il grafico
			}
		}
	}

	public void inserisciTabella(Component comp)
	{
		if(tabellaNelloSplit==false)
		{
			splitPaneSuGiu.add(splitPaneSxDx,JSplitPane.TOP);
			tabellaNelloSplit=true;
			tabella = new JInternalFrame(Language.string("Tabella tempi/sessioni [l]"), false, true, false,true);
			tabella.add(comp);
			tabella.addInternalFrameListener(this);
			tabella.setBorder(BorderFactory.createEmptyBorder());
			tabella.setVisible(true);
			desktopTabella.add(tabella);
			splitPaneSxDx.add(desktopTabella,JSplitPane.RIGHT);
			try
			{
				tabella.setMaximum(true);//mostro il frame a tutto formato
			}
			catch (java.beans.PropertyVetoException e)
			{
				e.printStackTrace();
			}
			splitPaneSuGiu.setDividerLocation(DanasPreferences.getPrefSuGiuSize());;//posiziono perche` sono sicuro che c'e` almeno mappa o dati)
		}
	}

	public void rimuoviTabella(Container cont)
	{
		if(tabellaNelloSplit==true)
		{
			tabellaNelloSplit=false;
			splitPaneSxDx.remove(desktopTabella);
			frameTabella = new JDialog(this,Language.string("Tabella tempi/sessioni [l]"));

			frameTabella.setContentPane(cont);
			frameTabella.setSize(400, 300);
			frameTabella.setLocationRelativeTo(null);
			frameTabella.addWindowListener(this);
			frameTabella.setFocusableWindowState(false);

			try
			{
				tabella.setClosed(true);//chiudo l'internal frame
			}
			catch (java.beans.PropertyVetoException e)
			{
				e.printStackTrace();
			}
			if(mappaNelloSplit==false)
			{
				splitPaneSuGiu.setDividerLocation(0);//se non ho la mappa scompare
				splitPaneSuGiu.remove(splitPaneSxDx);//cosi` mostro tutto il grafico
			}
		}
	}

	public boolean getVisualizzazioneGrafico()
	{
		return graficoTabbed.getModoVisualizzazione();
	}

	public void showComDialog()
	{
		chosenPortName = null;
		JDialog f1 = new JDialog(this, Language.string("ATTENZIONE!"));

		URL ImgUrl = getClass().getResource("/pix/icon_warning.png");
		JButton icoB = new JButton(new ImageIcon(ImgUrl));

		JPanel panel = new JPanel();
		BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.X_AXIS);
		panel.setLayout(boxLayout);
		panel.add(new JLabel("      "));
		panel.add(new JLabel(new ImageIcon(ImgUrl)));
		panel.add(new JLabel("      "));
		panel.add(new JLabel(
				"<html>" + Language.string("Il sistema sta verificando le porte COM disponibili") + ".<br>"
						+ Language.string("L'operazione potrebbe richiedere qualche minuto") + "<br></html>"));
		panel.add(new JLabel("      "));

		JPanel pannelloCentrale = new JPanel();
		BoxLayout boxLayout2 = new BoxLayout(pannelloCentrale, BoxLayout.Y_AXIS);
		pannelloCentrale.setLayout(boxLayout2);
		f1.setContentPane(pannelloCentrale);

		pannelloCentrale.add(new JLabel("    "));
		pannelloCentrale.add(panel);
		pannelloCentrale.add(new JLabel("    "));

		JProgressBar progressBar = new JProgressBar(0, 100);
		progressBar.setIndeterminate(true);
		progressBar.setMaximumSize(new Dimension(330, 40));
		pannelloCentrale.add(progressBar);

		pannelloCentrale.add(new JLabel("    "));

		f1.pack();
		f1.setLocationRelativeTo(null);
		f1.setVisible(true);
		f1.setResizable(false);

		String[] portNames = SerialConnection.getAvailablePorts().toArray(new String[0]);

		f1.dispose();

		JOptionPane.showMessageDialog(this,
				Language.string(
						" Se si sta usando uncollegamento USB o USB/Seriale controllare che i driver siano stati installati "),
				Language.string("ATTENZIONE"), JOptionPane.INFORMATION_MESSAGE);
		if (portNames.length == 0)
		{

			JOptionPane.showMessageDialog(this, Language.string("Nessuna porta disponibile"), Language.string("Errore"),
					JOptionPane.ERROR_MESSAGE);
		}
		else
		{
			COMDialog comD = new COMDialog(this, portNames);

			comD.setLocationRelativeTo(null);
			comD.setVisible(true);
		}

	}

	public static void main(String[] args)
	{
		try {
			UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
		}   catch (UnsupportedLookAndFeelException e) {
		} catch (ClassNotFoundException e) {
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		}
		
		Splash splash = new Splash();
		splash.setVisible(true);
		MainFrame f = new MainFrame();

		f.setLocationRelativeTo(null);
		try
		{
			Thread.sleep(1500);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		splash.dispose();

		f.setVisible(true);
		
	}

	private static void createAndShowGUI()
	{
		// Create and set up the window.
		frame = new JDialog(DanasDataStructure.getInstance().getMainFrame(), "  Attendere.. ");
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		frame.setResizable(false);
		frame.setLocationRelativeTo(DanasDataStructure.getInstance().getMainFrame());
		frame.setResizable(false);
		JComponent newContentPane = new progressBar1();
		newContentPane.setOpaque(true);

		frame.setContentPane(newContentPane);
		frame.pack();
		frame.setAlwaysOnTop(true);
		frame.setVisible(false);
	}

	private static class progressBar1 extends JPanel
	{

		private static final long serialVersionUID = 1L;

		private progressBar1()
		{
			super(new BorderLayout());
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			JProgressBar progressBar = new JProgressBar(0, 100);
			progressBar.setValue(0);
			progressBar.setStringPainted(true);
			progressBar.setIndeterminate(true);

			JPanel panel = new JPanel();
			panel.setLayout(new GridLayout(2, 1));

			panel.add(new JLabel(Language.string("      Il sistema sta elaborando i dati..    ")));
			panel.add(new JLabel(Language.string("(L'operazione potrebbe richiedere un minuto)")));
			add(panel, BorderLayout.PAGE_START);
			setBorder(BorderFactory.createEmptyBorder(10, 20, 20, 20));
		}

		public static void setVisibleB(boolean b)
		{
			frame.setVisible(b);
		}

	}

	private void ripristinaSettaggi()
	{
		aggiornamentoSettaggiInCorso = true;
		cbMenuItemMappa.setSelected(true);
		cbMenuItemTabella.setSelected(true);
		cbMenuItemVideo.setSelected(false);
		cbMenuItemInfoSelezionati.setSelected(false);
		cbMenuItemTraguardo.setSelected(false);
		cbMenuItemMappa.setSelected(DanasPreferences.getPrefVisibleMappa());
		cbMenuItemTabella.setSelected(DanasPreferences.getPrefVisibleTabella());
		cbMenuItemVideo.setSelected(DanasPreferences.getPrefVisibleVideo());
		cbMenuItemIcone.setSelected(DanasPreferences.getPrefVisibleIcone());
		cbMenuItemBarraStato.setSelected(DanasPreferences.getPrefVisibleBarraStato());
		cbMenuItemTraguardo.setSelected(DanasPreferences.getPrefTrovaTraguardi());
		cbMenuItemInfo.setSelected(DanasPreferences.getInfoVisibile());
		x1ZoomItem.setSelected(DanasPreferences.getVideoOriginal());
		x05ZoomItem.setSelected(!DanasPreferences.getVideoOriginal());
		
		cbAlarmBattery.setSelected(DanasPreferences.getPrefBatteryAlarm());
		cbALarmWater.setSelected(DanasPreferences.getPrefWaterAlarm());
		alarm1Item.setSelected(DanasPreferences.getPrefAlarm1());
		alarm2Item.setSelected(DanasPreferences.getPrefAlarm2());
		
		if(cbMenuItemInfoSelezionati.isSelected()==true )
		{
			graficoTabbed.mostraDialogInfo(this, true);
			graficoTabbed.aggiornaCanaliInfo();
			graficoTabbed.setPosizioneInfo(DanasPreferences.getPosizioneInfoSX(), DanasPreferences.getPosizioneInfoSY());
		}

		if(cbMenuItemInfo.isSelected() == true &&  DanasPreferences.getInfoFuori() == true)
		{
			rimuoviInfo(infoDialogMain.getContenuto());
			mostraInfoSplit = false;
			infoDialogMain.setVisible(true);
			aggiornaDimensioniInfo = true;
			infoDialogMain.setLocation(DanasPreferences.getPosizioneInfoX(), DanasPreferences.getPosizioneInfoY());
		}

		if(cbMenuItemMappa.isSelected() == true &&  DanasPreferences.getPrefMappaFuori()==true)
		{
			rimuoviMappa(mappaTabbed);
			frameMappa.setVisible(true);//lo faccio visualizzare
			mostraMappaSplit=false;//non deve piu` apparire nello split
			frameMappa.setSize(DanasPreferences.getlLarghezzaMappa(),DanasPreferences.getAltezzaMappa());
			frameMappa.setLocation(DanasPreferences.getPosizioneMappaX(), DanasPreferences.getPosizioneMappaY());
		}
		if(DanasPreferences.getPrefTabellaFuori()==true)
		{
			cbMenuItemTabella.setSelected(true);//devo mostrare la tabella
			rimuoviTabella(tabellaDati);
			frameTabella.setVisible(true);//lo faccio visualizzare
			mostraTabellaSplit=false;//non deve piu` apparire nello split
			frameTabella.setSize(DanasPreferences.getlLarghezzaTabella(),DanasPreferences.getAltezzaTabella());
			frameTabella.setLocation(DanasPreferences.getPosizioneTabellaX(), DanasPreferences.getPosizioneTabellaY());
		}

		if(cbMenuItemIcone.isSelected())//mostro la barra icone
		{
			remove(contentPane);
			contentPane.add(barraIcone,BorderLayout.NORTH);
			setContentPane(contentPane);
			repaint();
		}
		else
		{
			remove(contentPane);
			contentPane.remove(barraIcone);
			setContentPane(contentPane);
			repaint();
		}
		if(cbMenuItemBarraStato.isSelected())//mostro la barra di stato
		{
			remove(contentPane);
			contentPane.add(barraStato,BorderLayout.SOUTH);
			setContentPane(contentPane);
			repaint();
		}
		else
		{
			remove(contentPane);
			contentPane.remove(barraStato);
			setContentPane(contentPane);
			repaint();
		}


		splitPaneSxDx.setDividerLocation(DanasPreferences.getPrefSxDxSize());
		splitPaneSuGiu.setDividerLocation(DanasPreferences.getPrefSuGiuSize());
		mappaMoveB.setBackground(new java.awt.Color(0.72f,0.81f,0.89f,1));
		graficoMoveB.setBackground(new java.awt.Color(0.72f,0.81f,0.89f,1));

		if(cbMenuItemInfo.isSelected() == true && DanasPreferences.getInfoFuori() == false)
		{
			splitPaneInfo.setDividerLocation(DanasPreferences.getPrefWidth() - 300);
		}
		cbMenuItemAggiorna.setSelected(DanasPreferences.getOpzioneAggiornaViewer());
		cbMenuApriPrima.setSelected(DanasPreferences.getOpzioneApriPrima());
		cbMenuTastiUniti.setSelected(DanasPreferences.getPrefTastiGiriUniti());
		cbMenuDebug.setSelected(DanasPreferences.getPrefDebug());
		DanasDataStructure.getInstance().setAggiornaViewerSempre(cbMenuItemAggiorna.isSelected());
		DanasDataStructure.getInstance().setApriPrimaSessione(cbMenuApriPrima.isSelected());
		tastiUniti = cbMenuTastiUniti.isSelected();
		aggiornamentoSettaggiInCorso = false;	
	}

}
