package i2m.video;

import i2m.DanasPreferences;
import i2m.Language;
import i2m.MainFrame;
import i2m.SincronizzatoreMappaGraficoVideo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.util.logging.FileHandler;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DeallocateEvent;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.PrefetchCompleteEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.StartEvent;
import javax.media.StopByRequestEvent;
import javax.media.Time;
import javax.media.bean.playerbean.MediaPlayer;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog hosting a JMF MediaPlayer and keeping its position in step with a
 * SincronizzatoreMappaGraficoVideo. Positions exchanged with the synchronizer are in hundredths of
 * a second. The video counts as open only after JMF reports RealizeCompleteEvent, and stops
 * counting as open on DeallocateEvent.
 */
public class Player extends JDialog implements ControllerListener, ChangeListener, KeyListener, WindowListener, MouseListener
{
	private static final long serialVersionUID = 1L;
	private static final Dimension INITSIZE = new Dimension(400, 300);
	
	
	private MediaPlayer mp    = null;
	private LoggingOutputStream los = null;
	private PrintStream stderr      = null;
	private Controlli ctrl          = null;
	private File f                  = null;
	private boolean stop = false, mute = false, isStopped = false, isOpen = false;
	private JLabel logoLabel;
	private SincronizzatoreMappaGraficoVideo multiSincro = null;
	private SincroTempo sincroThread = null;
	/**
	 * Polling period of SincroTempo in milliseconds.
	 */
	private final int TEMPO_REFRESH = 100;		// refresh 100 ms
	
	/**
	 * Background poller started by the constructor. It loops forever every TEMPO_REFRESH ms and
	 * nothing here ever ends it.
	 */
	private class SincroTempo extends Thread
	{
		public void run()
		{
			super.run();
			
			while(true)
			{
				if(multiSincro != null && mp != null)
				{
					// While the player runs, this thread moves the cursor and map/graph refresh is
					// switched off. In any other state, refresh is switched back on.
					if(mp.getState() == Controller.Started)
					{
						multiSincro.setAggionrnaMappaGrafico(false);

						try
						{
							double offset = multiSincro.getOffsetVideo();
							// Nanoseconds divided by 10^7 give hundredths of a second, e.g. 12.34
							// s = 12,340,000,000 ns gives 1234. The synchronizer offset is then
							// subtracted.
							multiSincro.setPosizioneCursore(mp.getMediaTime().getNanoseconds() / 10000000 - offset);
							multiSincro.setAggiornaPosizioneCursore(true);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						multiSincro.setAggionrnaMappaGrafico(true);
					}
				}
				
				try
				{
					sleep(TEMPO_REFRESH);
				}
				catch(InterruptedException e)
				{
					// An interrupt is only printed and the loop goes on, so interrupting never
					// stops the thread.
					e.printStackTrace();
				}
			}
		}
	}
	
	public Player(boolean showMenuBar, MainFrame owner)
	{
		super(owner, "Video");

		// Hint di rendering di JMF
		Manager.setHint(3, true);

		
		// Initialize Logger
		LogManager logManager = LogManager.getLogManager();
	    // reset() removes the handlers of every logger in the JVM, not just this one.
	    logManager.reset();
	    FileHandler fileHandler;
		try
		{
			// Rotates over 3 files of at most 10000 bytes each, appending to existing files.
			fileHandler = new FileHandler("my_video.log", 10000, 3, true);
			fileHandler.setFormatter(new SimpleFormatter());
		    Logger.getLogger("").addHandler(fileHandler);
		}
		catch(SecurityException e) {e.printStackTrace();}
		catch(IOException e) {e.printStackTrace();}
		
		// Componentes
		getContentPane().setLayout(new BorderLayout());
		getContentPane().setBackground(new Color(0,0,0));

		// STANDARD OUT e ERR e LOG personalizzati
		stderr = System.err;
		Logger logger = Logger.getLogger("stderr");
		// Stream that redirects System.err into the "stderr" logger. It is installed only by
		// attivaLog or setLog(true).
		los = new LoggingOutputStream(logger, StdOutErrLevel.STDERR);

		// Dimensione iniziale della finestra
		setPreferredSize(INITSIZE);

		// Inserisco l'immagine di inizio visualizzazione
		ImageIcon logo = new ImageIcon(getClass().getResource("/pix/dvrSystem.png"));
		logoLabel = new JLabel(logo);
		
		// Aggiungo il logo
		add(logoLabel, BorderLayout.CENTER);

		// Listener
		addWindowListener(this);

		// MediaPLayer
		mp = new MediaPlayer();
		mp.addControllerListener(this);
		mp.setControlPanelVisible(false);
		// The JMF popup is off because this class shows its own popupMenu through popupListener.
		mp.setPopupActive(false);		// NO MENU popup comunqye gestito
		
		// Spegnimento al click con il tasto X
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		
		// Abilitare per funzionamento SINCRONIZZATORE VIDEO
		sincroThread = new SincroTempo();
		// Started once per Player; each new Player adds another polling thread.
		sincroThread.start();

		
		// FULL JPOP MENU
		popupMenu = new JPopupMenu();
		
		fullItem = new JMenuItem(Language.string("enable/disable FullScreen"));
		fullItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(windowFullScreen != null)
					setFullScreen(false);
				else
					setFullScreen(true);
			}
		});
		popupMenu.add(fullItem);
		
		playItem  = new JMenuItem("play");
		playItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				playVideo();
			}
		});
		
		popupMenu.add(playItem);
		
		pausaItem = new JMenuItem(Language.string("pausa"));
		pausaItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				pausaVideo();
			}
		});
		popupMenu.add(pausaItem);
		
		stopItem = new JMenuItem("stop");
		stopItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				stopVideo();
			}
		});
		popupMenu.add(stopItem);
		
		
		
		// Checked on both press and release because the popup trigger arrives on different events
		// depending on the platform.
		popupListener = new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if(e.isPopupTrigger())
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
			
			public void mouseReleased(MouseEvent e)
			{
				if(e.isPopupTrigger())
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		};

	}

	/**
	 * Registers an extra listener directly on the underlying MediaPlayer.
	 */
	public void addListenerVideo(ControllerListener c)
	{
		mp.addControllerListener(c);
	}
	
	/**
	 * Only one synchronizer is kept; a second call replaces the reference without unregistering
	 * from the first.
	 */
	public void aggiungiSincronizzazione(SincronizzatoreMappaGraficoVideo sincro)
	{
		multiSincro = sincro;
		multiSincro.addChangeListener(this);
	}
	
	public void rimuoviSincronizzatore(SincronizzatoreMappaGraficoVideo sincro)
	{
		sincro.removeChangeListener(this);
		multiSincro = null;
	}
	
	/**
	 * Replaces the JVM-wide System.err, so it affects every class, not only JMF. disattivaLog
	 * restores the stream saved in the constructor.
	 */
	public void attivaLog() { System.setErr(new PrintStream(los, true)); }
	public void disattivaLog() { System.setErr(stderr); }

	/** 			APRI VIDEO
	 * FileDialog che permette all'utente di aprire un
	 * file video.
	 */
	public void apriVideo() {
		// Set when the user cancels the dialog, which makes getFile() return null.
		Boolean annulla = false;
		if (isOpen) {

			// An already open video is paused before the dialog appears.
			pausaVideo();

			try {
				FileDialog fd = new FileDialog(this, "Apri Video", FileDialog.LOAD);
				fd.setFile("*.au;*.wav;*.mid;*.avi;*.mpg");
				fd.setVisible(true);
				if (fd.getFile() == null)
					annulla = true;
				if (!annulla) {
					f = new File(fd.getDirectory(), fd.getFile());

					if (f.exists()) 
					{
						try 
						{
							// The current window size is saved before the old video is closed,
							// because closing puts the logo back and packs to INITSIZE.
							DanasPreferences.setVideoWidth(getSize().getWidth());
							DanasPreferences.setVideoHeight(getSize().getHeight());
							chiudiVideo();
							mp.setMediaLocation(f.toURI().toURL().toString());
							// realize() is asynchronous. The player becomes usable, with isOpen
							// true, only when controllerUpdate receives RealizeCompleteEvent.
							mp.realize();
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					} else if (!f.exists())
						JOptionPane.showMessageDialog(null, "Errore, il file selezionato non esiste!","Attenzione!",
						JOptionPane.ERROR_MESSAGE);
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		} else if (!isOpen) {
			try {
				FileDialog fd = new FileDialog(this, "Apri Video",
						FileDialog.LOAD);
				fd.setFile("*.au;*.wav;*.mid;*.avi;*.mpg");
				fd.setVisible(true);
				if (fd.getFile() == null)
					annulla = true;
				if (!annulla) {
					f = new File(fd.getDirectory(), fd.getFile());

					if (f.exists()) 
					{
						try 
						{
							mp.setMediaLocation(f.toURI().toURL().toString());
							mp.realize();
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}

					} else if (!f.exists())
						JOptionPane.showMessageDialog(null,
								"Errore, il file selezionato non esiste!",
								"Attenzione!",
								JOptionPane.ERROR_MESSAGE);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Apri video il quale verrà passato il nominativo di
	 * un file come parametro della funzione.
	 * @param f: file del video da aprire.
	 */
	public void apriVideo(File f) {
		// Same as the dialog path but without closing a previously open video first.
		this.f = f;
		if (f.exists()) {
			try {
				mp
				.setMediaLocation(f
						.toURI().toURL().toString());
				mp.realize();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		} else if (!f.exists())
			JOptionPane.showMessageDialog(null,
					"Errore, il file selezionato non esiste!",
					"Attenzione!", JOptionPane.ERROR_MESSAGE);
	}


	/**
	 * Abilita il MultiSincroniziatore impedendo all'utente di
	 * poter accedere momentaneamente
	 * al MP in questione.
	 * @param abilita vero se si vuole abilitare il multi sincronizzatore.
	 */
	public void abilitaMultiSincro(boolean abilita) 
	{ if(multiSincro != null) multiSincro.setAggionrnaMappaGrafico(abilita); }
	
	/**
	 * Metodo PLAY
	 */
	public void playVideo() {
		// The synchronizer is disabled even when no video is open.
		abilitaMultiSincro(false);	
		if (isOpen) { mp.start(); }
	}

	/**
	 * Chiudi video precedente per apertura altro filmato.
	 */
	public void chiudiVideo() {
		if (isOpen) { 
			remove(getControlliPlayer());
			stopVideo();
			mp.deallocate();
			mp.close();
			remove(mp);
			if (ctrl != null)
				remove(ctrl);
			repaint();
		}
	}

	/**
	 * Metodo STOP
	 */
	public void stopVideo() {
		abilitaMultiSincro(true);
		if (isOpen) {
			// Tells controllerUpdate that the coming StopByRequestEvent is a stop and not a pause.
			stop = true;
			mp.stop();
			// Rewinds to 0 and pushes that position (0 hundredths) to the cursor, without the
			// offset the poller applies.
			mp.setMediaTime(new Time(0));
			mp.validate();

			if(multiSincro != null)
			{
				try
				{
					multiSincro.setPosizioneCursore(mp.getMediaTime().getNanoseconds() / 10000000);
					multiSincro.setAggiornaPosizioneCursore(true);					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Metodo PAUSA
	 */
	public void pausaVideo() {
		if (isOpen) {
			mp.stop();
		}
		abilitaMultiSincro(true);
	}

	
	/**
	 * Metodo che mi ritorna la Durata del video espressa in centesimi di secondo.
	 * @return long durata media video in centesimi di secondo.
	 */
	public long getVideoLength() {
		if (isOpen) {
			Time t = mp.getDuration();
			// Duration in hundredths of a second, e.g. a 90 s clip gives 9000.
			long cents =  t.getNanoseconds()/ 10000000L;
			return cents;
		}
		else
			return 0;
	}
	
	/**
	 * Metodo che mi ritorna la posizione attuale di esecuzione
	 * del media player in centesimi di secondo.
	 * @return la posizione in centesimi di secondo.
	 */
	public long getPosition() {
		if (isOpen) { 
			Time t = mp.getMediaTime();
			long cents = t.getNanoseconds()/10000000L;
			return cents;
		}
		else
			return 0;
	}
	
	/**
	 * Permette a JMF di saltare ad un punto del file.
	 * @param pos:float che indica offset di partenza per JMF.
	 */
	public void setPosition(float pos) {
		if (isOpen) {
			if (pos < getVideoLength()) {
				// Hundredths to seconds, e.g. 1500 becomes 15.0 s.
				mp.setMediaTime(new Time((float)(pos/100)));
				mp.validate();
			} else {
				pausaVideo();
				JOptionPane.showMessageDialog(this,"Tempo inserito superiore alla durata del video!","Attenzione!",JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	/**
	 * Imposto l'Aspect Ratio del MediaPlayer
	 * @param b:true per FixedAspectRatio 
	 */
	public void setFixedAR(boolean b) {
		if (isOpen) {
			mp.setFixedAspectRatio(b);
			validate();
		}
	}

	/**
	 * False se non è settato il loop
	 * True per attivazione
	 * @param b
	 */
	public void setLoop(boolean b) {
		if (isOpen) {
			mp.setPlaybackLoop(b);

			// The loop flag is saved to preferences only while a video is open.
			DanasPreferences.setVideoLoop(b);
		}
	}

	/**
	 * metodo che ritorna true se il loop è abilitato
	 * @return
	 */
	public boolean isLoop() {
		// With no video open, the saved preference answers instead of the player.
		if (isOpen)
			return mp.getPlaybackLoop();
		else
			return DanasPreferences.getVideoLoop();		
	}

	/**
	 * permette il settaggio della variabile float sulla velocità
	 * del video.
	 * @param rate
	 */
	public void setRate(float rate) {
		if (isOpen) {
			// A rate of 0 is handled as a stop, and the rate itself is left unchanged. A later
			// non-zero rate restarts playback if isStopped is set.
			if (rate == 0) {
				mp.stop();
				isStopped = true;
			} else {
				if (isStopped) mp.start();
				mp.setRate(rate);
				DanasPreferences.setVideoRate(rate);
			}
		}
	}

	public float getRate() {
		if (isOpen) {
			return mp.getRate();
		}
		else
			return 0;
	}

	/**
	 * permette la chiusura del mediaplayer
	 */
	public void chiudi() {
		chiudiVideo();
		dispose();
	}

	/**
	 * settaggio volume del MediaPlayer 
	 * @param f
	 */
	public void setVol(float f) {
		// A level of 0 mutes the player instead of setting the gain to 0. A non-zero level unmutes
		// if this class muted it before.
		if (f == 0) {
			mp.getGainControl().setMute(true);
			mute = true;			
		} else {
			if (mute)
			{
				mp.getGainControl().setMute(false);
			}
			mp.getGainControl().setLevel(f);
		}

	}

	/**
	 * Metodo che mi ritorna lo stato del Media Player attuale.
	 * @return Controller.Constants. costante che mi indica lo stato del MP.
	 */
	public int getStato() {
		return mp.getState();
	}

	/**
	 * Imposta i controlli del video su o giù, l'utente può
	 * scegliere di alterare questa possibilità tramite il
	 * menu.
	 */
	private boolean showCtrl = false;
	/**
	 * Toggles between the custom Controlli panel and the JMF control panel in the SOUTH slot.
	 * showCtrl records which one is shown.
	 */
	public void showControlli() {
		if(isOpen) {
			if (!showCtrl) {
				remove(getControlliPlayer());
				add(ctrl, BorderLayout.SOUTH);
				ctrl.addAllCtrl();
				ctrl.setVisible(true);
				validate();
				showCtrl = true;
			} else {
				remove(ctrl);
				ctrl.setVisible(false);
				add(getControlliPlayer(), BorderLayout.SOUTH);
				validate();
				showCtrl = false;
			}
			validate();
		}
	}

	/**
	 * zoom del video, può essere 1:4, 1:2 ma anche 1:1 ecc
	 * per queste 3 proporzioni è possibile abilitare la possibilita
	 * di ridimensionare il video in base alle proporzioni reali dello stesso
	 * @param s
	 */
	public void setZoom(String s) {
		if (isOpen) {

			if (s.compareTo("1:4") == 0) {
				DanasPreferences.setVideoOriginal(false);
				Dimension d   = mp.getPreferredSize();
				// 1:4 divides each side by 4, e.g. 640x480 becomes 160x120.
				d.width  = (int)(d.width  / 4.0);
				d.height = (int)(d.height / 4.0);
				setSize(d);
				System.out.println("DIMENSION: " +d.width+ " x " +d.height);
				if (showCtrl)			
					showControlli();

			}
			if (s.compareTo("1:2") == 0) {
				DanasPreferences.setVideoOriginal(false);
				Dimension d   = mp.getPreferredSize();
				// Dividing each side by sqrt(2) halves the area, e.g. 640x480 becomes 452x339. The
				// height then grows by 30 plus the JMF control panel height.
				d.width  = (int)(d.width  / Math.sqrt(2.0));
				d.height = (int)(d.height / Math.sqrt(2.0))+30+getControlliPlayer().getHeight();

				setSize(d);
				if (showCtrl)			
					showControlli();
				

				System.out.println("DIMENSION FRAME: " +getWidth()+ " x " +getHeight());
				System.out.println("DIMENSION VIDEO: " +mp.getWidth()+"x"+mp.getHeight());
				System.out.println("DIMENSIONE PREF JDIALOG: " +getPreferredSize().width+ "x" +getPreferredSize().height);

			}

			if (s.compareTo("1:1") == 0) {
				DanasPreferences.setVideoOriginal(true);
				Dimension d = mp.getPreferredSize();
				// Native size plus 30 plus the control panel height, plus the Controlli panel when shown.
				d.height+=(30+getControlliPlayer().getHeight());
				if(ctrl.isShowing())
				{
					d.height+=ctrl.getSize().height;
					System.out.println("visible");
				}
				setSize(d);
			}
			if (s.compareTo("2:1") == 0) {
				Dimension d   = mp.getPreferredSize();
				d.width  = (int)(d.width  * 2.0);
				d.height = (int)(d.height * 2.0);
				setSize(d);
				System.out.println("DIMENSION: " +d.width+ " x " +d.height);
			}
			if (s.compareTo("4:1") == 0) {
				Dimension d   = mp.getPreferredSize();
				d.width  = (int)(d.width  * 4.0);
				d.height = (int)(d.height * 4.0);
				setSize(d);
				System.out.println("DIMENSION: " +d.width+ " x " +d.height);
			}
			// Toggles full screen like the popup item and the ESC/T keys.
			if (s.compareTo("full") == 0) {
				// Questa cosa è da rivedere ma per il momento usato per Menu View ->FullScreen
				if (windowFullScreen != null)
					setFullScreen(false);
				else
					setFullScreen(true);
			}
		}

	}

	/**
	 * Variabile che viene impostata uguale al dimesione del
	 * Frame stesso per riutilizzare le dimensioni
	 * originali.
	 */
	private Dimension      dimFrameSizeBeforeFullScreen  = null;
	private Window         windowFullScreen              = null;
	private MouseListener  listenerMouseFullScreen       = null;

	/**
	 * Ritorna true se il video è in full screen.
	 */
	public boolean isFullVideo() {
		if (windowFullScreen != null) {
			return true;
		}
		else
			return false;
	}
	/**
	 * Moves mp into an undecorated window covering the whole screen, or back into the dialog. Only
	 * mp moves; the control panels stay in the dialog.
	 */
	private void setFullScreen(boolean boolFullScreen)
	{
		if (boolFullScreen)
		{
			// The size is saved so that leaving full screen restores it.
			dimFrameSizeBeforeFullScreen = getSize();
			Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
			if (windowFullScreen == null) {
				windowFullScreen = new Window(this);
				windowFullScreen.setBackground(Color.black);
			}
			windowFullScreen.setBounds(0, 0, dimScreen.width, dimScreen.height);
			windowFullScreen.add(mp);
			windowFullScreen.setVisible(true);
			validate();
			listenerMouseFullScreen = new MouseAdapter()
			{
				public void mouseClicked(MouseEvent event)
				{
					if (event.getClickCount() == 2)
						setFullScreen(false);
				} // fine di mouseClicked
			}; // fine della class
			// A double-click on the video leaves full screen. The listener is removed again on
			// exit, so it is not added twice.
			mp.getVisualComponent().addMouseListener(listenerMouseFullScreen);
		}
		else if ( !boolFullScreen )
		{
			// Assumes full screen is active; windowFullScreen is dereferenced without a check.
			mp.getVisualComponent().removeMouseListener(listenerMouseFullScreen);
			windowFullScreen.setVisible(false);
			windowFullScreen.dispose();
			windowFullScreen = null;
			if (dimFrameSizeBeforeFullScreen != null)
				setSize(dimFrameSizeBeforeFullScreen);
			// No constraint is given, so the BorderLayout CENTER slot is used.
			add(mp);
			validate();
			setVisible(true);
		}
	}

	/**
	 * attivazione del log per monitoring di eventuali errori da JMF
	 * @param b
	 */
	public void setLog(boolean b)
	{
		if(b)
			System.setErr(new PrintStream(los, true));
		else
			System.setErr(stderr);
	}

	public Component getControlliPlayer()
	{
		if (isOpen) {
			return mp.getControlPanelComponent();
		} else
			return null;
	}

	public String getFileName() {
		if (isOpen) {
			return f.toString();
		} else
			return null;
	}

	public String getResolution() {
		if (isOpen) {
			return mp.getPreferredSize().width + "x"+ mp.getPreferredSize().height;
		} else
			return null;
	}

	/**
	 * The division is done on longs before the conversion to float, so the megabytes are
	 * truncated, e.g. a 1.5 MB file gives 1.0.
	 */
	public float getFileDim()
	{ if(isOpen) { return f.length()/(1024*1024); } else return 0; }

	private long posizione;
	/**
	 * Handles JMF lifecycle events. The tail pushes the position to the synchronizer only when the
	 * player is not running and the position has changed since the last push.
	 */
	public void controllerUpdate(ControllerEvent event) {

		boolean prefetchComplete = event instanceof PrefetchCompleteEvent;
		boolean endOfMedia = event instanceof EndOfMediaEvent;

		if (event instanceof RealizeCompleteEvent) {

			remove(logoLabel);
			// Everything below depends on isOpen being true, including getControlliPlayer,
			// setZoom, setRate and setLoop.
			isOpen = true;

			ctrl = new Controlli(this);
			mp.getVisualComponent().addMouseListener(this);
			mp.getVisualComponent().addMouseListener(popupListener);

			if(showCtrl)
			{
				getContentPane().add(ctrl, BorderLayout.SOUTH);
				validate();
			}
			else
			{
				add(getControlliPlayer(), BorderLayout.SOUTH);
				validate();
			}
			getContentPane().add(mp, BorderLayout.CENTER);
			// Registers again even if aggiungiSincronizzazione already registered this listener.
			if (multiSincro != null)
				multiSincro.addChangeListener(this);
			if (DanasPreferences.getVideoOriginal())
				setZoom("1:1");
			else
				setZoom("1:2");

			// Saved rate and loop are reapplied to each newly realized video.
			setRate(DanasPreferences.getVideoRate());
			setLoop(DanasPreferences.getVideoLoop());

		}

		if (event instanceof DeallocateEvent) {
			isOpen = false;
			// The size is saved before the dialog shrinks back to INITSIZE around the logo.
			DanasPreferences.setVideoWidth(getSize().getWidth());
			DanasPreferences.setVideoHeight(getSize().getHeight());
			setPreferredSize(INITSIZE);
			add(logoLabel, BorderLayout.CENTER);
			pack();
		}

		if (event instanceof StartEvent)
		{
			// ctrl is created on realize. A StartEvent before the first realize would find it
			// null.
			ctrl.setPlay();
		}

		if (event instanceof StopByRequestEvent) {
			if (stop)
				ctrl.setStop();
			else
				ctrl.setPausa();
			stop = false;
		}

		// While the player runs, SincroTempo updates the cursor; this path covers pause, stop and
		// seeks.
		if(mp.getState() == Controller.Started)
		{ return; }

		// Aggiorna il cursore del sincronizzatore quando la posizione del video cambia

		if(multiSincro == null)
		{ return; }

		else if(getPosition() == posizione)
		{ return; }

		posizione = getPosition();	// salvataggio della posizione
		// Video position minus offset gives the cursor position. stateChanged applies the reverse.
		multiSincro.setPosizioneCursore(getPosition()-multiSincro.getOffsetVideo());
		multiSincro.setAggiornaPosizioneCursore(true);
	}

	/**
	 * The synchronizer cursor moved. The video seeks there only when the synchronizer allows it,
	 * the player is not running and the target lies within 0 to the duration.
	 */
	public void stateChanged(ChangeEvent e)
	{
		if(mp == null) return;
		if(e.getSource().equals(multiSincro) && mp != null)
		{
			if(!multiSincro.getAggiornaVideo())
			{ return; }
			if(mp.getState() == Controller.Started)
			{ return; }
			// Cursor plus offset gives video time in hundredths, e.g. cursor 1000 with offset 200
			// gives 1200, which is 12.0 s.
			double letturaMultisincro = multiSincro.getPosizioneCursore() + multiSincro.getOffsetVideo();

			if(letturaMultisincro < 0 || letturaMultisincro > getVideoLength())
			{ return; }
			// Records the current position so that controllerUpdate does not send the seek back to
			// the cursor.
			posizione = getPosition();	// salvataggio della posizione
			mp.setMediaTime(new Time(letturaMultisincro/100));
		}
	}	
	
	
	// DEFAULT KEY ACTION PER Video
	
	public void keyPressed(KeyEvent event)
	{
		if( event.getKeyCode() == KeyEvent.VK_P )	// play
		{ playVideo(); }
		if( event.getKeyCode() == KeyEvent.VK_S )	// stop
		{ stopVideo(); }
		if( event.getKeyCode() == KeyEvent.VK_L )	// pause
		{ pausaVideo(); }
		// ESC and T both toggle full screen, so ESC also enters it.
		if( event.getKeyCode() == KeyEvent.VK_ESCAPE || event.getKeyCode() == KeyEvent.VK_T )	// full Screen
		{
			if(windowFullScreen != null)
				setFullScreen(false);
			else
				setFullScreen(true);
		}
	}
	
	public void keyReleased(KeyEvent event)
	{

	}
	public void keyTyped(KeyEvent event)
	{

	}

	public void windowActivated(WindowEvent event)
	{

	}

	public void windowClosed(WindowEvent event)
	{

	}

	public void windowClosing(WindowEvent event)
	{

	}

	public void windowDeactivated(WindowEvent event)
	{

	}

	public void windowDeiconified(WindowEvent event)
	{

	}

	public void windowIconified(WindowEvent event)
	{
		
	}

	public void windowOpened(WindowEvent event)
	{

	}


	// Gestione MENU POPUP
	private JPopupMenu popupMenu       = null;
	private JMenuItem fullItem = null, playItem= null, pausaItem= null, stopItem = null;
	private MouseListener popupListener;
	
	// DEFAULT MOUSE ACTION PER Video
	public void mouseClicked(MouseEvent e)
	{
		// A left click takes keyboard focus so that the P/S/L/T keys reach this dialog.
		if(e.getButton() == MouseEvent.BUTTON1)
		{ requestFocus(); }
	}

	public void mouseEntered(MouseEvent e)
	{

	}

	public void mouseExited(MouseEvent e)
	{

	}

	public void mousePressed(MouseEvent e)
	{

	}

	public void mouseReleased(MouseEvent e)
	{

	}

}
