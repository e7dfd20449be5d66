package i2m.export;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasDataStructure.DanasGPSData;
import i2m.DataStructure.danasDataStructure.DanasLap;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.Language;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * Export the GPS points to a KML KeyHoleMarkupLanguage
 */
public class KMLExport implements DanasExportModule {
	
	/* global instance of the data */
	private DanasDataStructure dati = DanasDataStructure.getInstance();
	
	/* the parent dialog where the panel will be shown */
	private DanasExportDialog parent;
	
	/* global instance of the panel to show */
	private static JPanel panel;
	
	/* buffered writer to write the final file */
	private BufferedWriter writer;
	
	/* constructor */
	public KMLExport(){
	}
	
	
	/**
	 * Create the header of the file and also the styles for each line depending on the parameter
	 * 
	 * @param data_mode		0: session 	    1:laps 
	 * @param only_selected	true to write styles only for the selected data
	 * @throws IOException
	 */
	private void createKMLHeader( int data_mode, boolean only_selected ) throws IOException {

		String text = new String("");
		
		text+="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		text+="<!-- Danas  (I2M) -->\n";
		text+="<!-- Export Module "+this.getName()+" "+this.getVersion()+" -->\n";
		text+="<!-- Author: "+this.getAuthor()+" -->\n";

		text+="<kml xmlns=\"http://earth.google.com/kml/2.1\">\n";
		text+="<Document>\n";
		text+="<name>";
		text+=(data_mode == 0 ? "Danas_Sessions" : "Danas_Laps");
		text+="</name>\n";
		text+="<description>GPS points</description>\n";
		
		writeString( text );
		
		// calc and store color as hex values
		String r;
		String g;
		String b;
		String a;
 		
		if( data_mode == 0 ){
			// by session
			if( dati.getNSessions() == 0 ) return;
			
			for( int i = 1; i <= dati.getNSessions(); i++){
				DanasSession s = dati.getSession(i);
				// if we want only the selected sessions and the actual one is not, skip
				if( ( only_selected == true ) && !s.isSelected() ) continue;
				
				text = new String("");
				// The style id is the session ID, and each session placemark points at it with "#"
				// plus the same ID, so both must come from the same value.
				text+="<Style id=\""+s.getSessionID()+"\">\n";
				text+="<LineStyle>\n";
				// %02x pads every channel to two hex digits, so each color string is exactly eight
				// characters.
				r = String.format("%02x", s.getColor().getRed() );
				g = String.format("%02x", s.getColor().getGreen() );
				b = String.format("%02x", s.getColor().getBlue() );
				a = String.format("%02x", s.getColor().getAlpha() );
				// KML colors are written as aabbggrr
				text+="<color>"+a+b+g+r+"</color>\n";
				text+="<width>2</width>\n";
				text+="</LineStyle>\n";
				text+="</Style>\n";
				writeString( text );
			}
		}

		else {
			// by laps
			for( int j = 1; j <= dati.getNSessions(); j++){
				DanasSession s = dati.getSession(j);
				// if we want only the selected sessions and the actual one is not, skip
				if( ( only_selected == true ) && !s.isSelected() ) continue;
				// go through a session's laps
				for( int i = 1; i <= s.getNumberOfLaps(); i++){
					DanasLap l = s.getLap(i);
					// if we want only the selected laps and the actual one is not, skip
					if( ( only_selected == true ) && !l.getSelected() ) continue;
					text = new String("");
					// Lap styles are keyed by the lap ID alone, while lap placemark names also
					// include the session ID; laps that share an ID across sessions end up with
					// more than one Style carrying that id.
					text+="<Style id=\""+l.getLapID()+"\">\n";
					text+="<LineStyle>\n";
					r = String.format("%02x", l.getColor().getRed() );
					g = String.format("%02x", l.getColor().getGreen() );
					b = String.format("%02x", l.getColor().getBlue() );
					a = String.format("%02x", l.getColor().getAlpha() );
					// KML colors are written as aabbggrr
					text+="<color>"+a+b+g+r+"</color>\n";
					text+="<width>2</width>\n";
					text+="</LineStyle>\n";
					text+="</Style>\n";
					writeString( text );
				} // for lap	
			} // for session
		}
	} // createKMLHeader

	
	/**
	 * Append the closing tags in KML document
	 * @throws IOException 
	 */
	private void appendKMLFooter() throws IOException {
		
		String text = new String("");
		
		text+="</Document>\n";
		text+="</kml>\n";
		
		writeString(text);
	}
	
	
	/**
	 * Helper function used to perform the output. 
	 * Deos nothing more than calling this.writer.write( message )
	 * 
	 * @param message		The string to write
	 * 
	 * @throws IOException
	 */
	private void writeString(String message) throws IOException {
		// Every write depends on initKMLFile having opened the writer first; calling this before
		// then raises an IOException.
		if(writer != null)
			writer.write(message);
		else
			throw new IOException("No writer initialized");
	}
	
	
	/**
	 * Initialize the file where it will write the kml document
	 * 
	 * @return int		0:initialition ok	-1:user canceled	1:impossible to create file
	 */
	
	private int initKMLFile() {
		File f=null;
		int choice=1;
		
		// The loop runs until a file is settled: 0 means a new file or overwrite accepted, 1 (No
		// on the overwrite prompt) opens the chooser again, and Cancel returns -1.
		while(choice == 1){
			JFileChooser fc = new JFileChooser();
			fc.setCurrentDirectory(new File("."));
			fc.addChoosableFileFilter(new FileFilter(){
				@Override
				public boolean accept(File f) {
					String  name = f.getName() ;
					if (name.toLowerCase().endsWith(".kml")  || f.isDirectory()) {
						return true ;
					}
					return false ;
				}
				@Override
				public String getDescription() {
					return "Keyhole Markup Language (*.kml)" ;
				}
			});
			fc.setDialogType(JFileChooser.SAVE_DIALOG);
			if( fc.showSaveDialog( parent.getDialog() ) != JFileChooser.APPROVE_OPTION )
				return -1;
			f = fc.getSelectedFile();
			
			// user canceled: return
			if(f==null) {
				return -1;
			}
			else {
				// ensure the requested extension
				String fname = f.getName();
				// The extension check here is case sensitive, unlike the filter, so a name ending
				// in ".KML" is given a second ".kml".
				if(!fname.endsWith(".kml")){
					try {
						// If the canonical path cannot be resolved, the name is left as the user
						// typed it.
						f = new File(f.getCanonicalPath()+".kml");
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
				// if the file exists, ask if overwrite
				if (f.exists()){
					// file exists, would you like to overwrite it? (No asks for another file)
					choice = JOptionPane.showConfirmDialog(parent.getDialog(),Language.string("A file with the same name already exists: would you like to overwrite it?"),Language.string("Overwrite?"),JOptionPane.YES_NO_CANCEL_OPTION);
					if(choice ==  JOptionPane.CANCEL_OPTION || choice == JOptionPane.CLOSED_OPTION) {
						// user canceled: return
						return -1;
					}
				}
				else 
					choice=0;
			}
		}
		
		try{
			// FileWriter uses the platform default charset, while the header declares UTF-8.
			writer = new BufferedWriter(new FileWriter(f));
		}
		catch (IOException ioe) {
			// The return value 1 tells export that the file could not be created, and export hands
			// it straight back to its caller.
			return 1;
			
		}
		return 0;
		
	}
	
	
	/**
	 * Calculate the total progress that will be done in the export kml module.
	 * It is a support method for the initProgress
	 * 
	 * @param data_mode					0: by session 	1: by lap
	 * @param only_selected_stuff		true to export only the selected data
	 * 
	 * @return int value of total progress
	 */
	private int calculateTotalProgress( int data_mode, boolean only_selected_stuff ){
		
		int total = 0;
		
		if( data_mode == 0 ){
			// by session
			for( int j = 1; j <= dati.getNSessions(); j++){
				DanasSession sess = dati.getSession(j);
				// if we want only selected sessions and this is not, skip
				if( only_selected_stuff && !sess.isSelected() )
					continue;
				total += sess.getAllGpsData().size();
			}
		}
		else if( data_mode == 1){
			// by lap
			// go through each session and lap, skipping those we do not want
			for( int j = 1; j <= dati.getNSessions(); j++){
				DanasSession sess = dati.getSession(j);
				// if we want only selected sessions and this is not, skip
				if( only_selected_stuff && !sess.isSelected() )
					continue;
					
				for( int l = 1; l <= sess.getNumberOfLaps(); l++ ){
					DanasLap lap = sess.getLap( l );
					// if we want only selected lap and this is not, skip
					if( only_selected_stuff && !lap.getSelected() )
						continue;
					total += lap.getAllGPSData().size();
				}
			}
			
		}
		
		return total;
	
	}
	
	@Override
	public int export(DanasExportDialog parent, int data_mode, boolean only_selected_stuff ){
		
		this.parent = parent;
		
		// ask the target file
		int result = initKMLFile();
		// Any nonzero result, whether -1 for a cancel or 1 for a failure, stops the export before
		// anything is written.
		if( result != 0 )
			// error of some kind. Stop the export
			return result;
		
		// if we get here, the file was opened
		try{
			// create the header of the file with only what we want
			createKMLHeader(data_mode, only_selected_stuff);
			// initialize the progress
			int total_progress = calculateTotalProgress(data_mode, only_selected_stuff);
			parent.initProgress(total_progress);
			int current_progress = 0;
			// declare a buffer to be used by all
			StringBuffer message = new StringBuffer();
			
			if( data_mode == 0 ){
				// by session -> a session corresponds to a track
				for( int j = 1; j <= dati.getNSessions(); j++){
					DanasSession sess = dati.getSession(j);
					// if we want only selected sessions and this is not, skip
					if( only_selected_stuff && !sess.isSelected() )
						continue;
					
					// The single buffer is emptied before each placemark so text from the previous
					// track never carries over.
					message.delete(0, message.length());
					// start of the placemark definition
					message.append("<Placemark>\n");
					// set the name
					message.append( "<name>Session" + sess.getSessionID() + "</name>\n");					
					// set a description, in fact an info popup, of the track
					message.append( "<description>" +
							"DATE: " + sess.getDateString() + "," +
							"DISTANCE: " + MeasuresUtil.valueToHumanReadable( sess.getDistanceCovered(DanasDataStructureConstants.SelectionFlag.ALL, DanasDataStructureConstants.DataType.GPS), 2) + "m, " +
							"ELAPSED_TIME:" + MeasuresUtil.timeToHumanHours( (int)sess.getDuration(DanasDataStructureConstants.SelectionFlag.ALL, DanasDataStructureConstants.DataType.GPS)) + 
							"</description>\n" );
					// set the style for the track
					message.append( "<styleUrl>#" + sess.getSessionID() + "</styleUrl>\n" );
					// write the line specification
					message.append( "<LineString>\n");
					message.append( "<extrude>1</extrude>\n" );
					message.append( "<tessellate>1</tessellate>\n" );
					message.append( "<altitudeMode>clampToGround</altitudeMode>\n" );
					// The opening coordinates tag is written without a newline; every point after
					// it ends with one.
					message.append( "<coordinates>");
					
					// write down the buffer
					writeString( message.toString() );
					
					// Every point of the session is written, even when only_selected_stuff is
					// true; selection filters whole sessions, not points.
					for( int i = 0; i < sess.getAllGpsData().size(); i++){
						
						DanasGPSData data = (DanasGPSData) sess.getAllGpsData().get(i);
						
						// altitude is always written as 0
						writeString( converToDegree (data.getLon()) + "," + converToDegree (data.getLat()) + "," + 0  + "\n");
						
						// update the progress
						current_progress++;
						parent.setProgress(current_progress);

					} // for data points
					
					// Closing tags are written even for a track with no points, leaving an empty
					// coordinates element.
					writeString( "</coordinates>\n</LineString>\n</Placemark>\n");					
				} // for session
			}
			
			else if( data_mode == 1 ){
				// by laps -> one lap corresponds to a track
				
				// go through each session and lap, skipping those we do not want
				for( int j = 1; j <= dati.getNSessions(); j++){
					DanasSession sess = dati.getSession(j);
					// if we want only selected sessions and this is not, skip
					if( only_selected_stuff && !sess.isSelected() )
						continue;
						
					for( int l = 1; l <= sess.getNumberOfLaps(); l++ ){
						DanasLap lap = sess.getLap( l );
						// if we want only selected lap and this is not, skip
						if( only_selected_stuff && !lap.getSelected() )
							continue;

						message.delete(0, message.length());
						// start of the placemark definition
						message.append("<Placemark>\n");
						// set the name
						message.append( "<name>Lap" + sess.getSessionID() + "-" + lap.getLapID() + "</name>\n");					
						// set a description, in fact an info popup, of the track
						message.append( "<description>" +
								"DATE: " + sess.getDateString() + "," +
								"DISTANCE: " + MeasuresUtil.valueToHumanReadable( lap.getDistanceCovered(DanasDataStructureConstants.DataType.GPS), 2) + "m, " +
								"ELAPSED_TIME:" + MeasuresUtil.timeToHumanReadable((int)lap.getDuration()) +
								"</description>\n" );
						// set the style for the track
						message.append( "<styleUrl>#" + lap.getLapID() + "</styleUrl>\n" );
						// write the line specification
						message.append( "<LineString>\n");
						message.append( "<extrude>1</extrude>\n" );
						message.append( "<tessellate>1</tessellate>\n" );
						message.append( "<altitudeMode>clampToGround</altitudeMode>\n" );
						message.append( "<coordinates>");
	
						// write down the buffer
						writeString( message.toString() );
						
						for( int i = 0; i < lap.getAllGPSData().size(); i++){
							DanasGPSData data = (DanasGPSData) lap.getAllGPSData().get(i);
							
							// altitude is always written as 0
							writeString(converToDegree (data.getLon()) + "," + converToDegree (data.getLat()) + "," + 0  + "\n");
							
							// update the progress
							current_progress++;
							parent.setProgress(current_progress);

						} // for data points
						
						writeString( "</coordinates>\n</LineString>\n</Placemark>\n");					
					} // for laps
				} // for session
				
			} // mode == 1
			
			// The footer must follow the last placemark, and the writer is closed only after it,
			// so the buffered data reaches the file.
			appendKMLFooter();
			
			writer.close();
			
			// close the progress showed
			parent.closeProgress();
			
			return 0;
		} // try
		catch(IOException ioe){
			ioe.printStackTrace();
			// The value 1 matches initKMLFile's code for a file that could not be written.
			return 1;
		}
	}
	
	public double converToDegree (Double coordinate) {
		// Raw coordinates are taken as minutes scaled by 10000; dividing by 10000 and then by 60
		// gives decimal degrees, e.g. 27000000 becomes 2700 minutes, which is 45.0 degrees.
		return ((coordinate/10000)/60);
	}
	
	/**
	 * return author
	 */
	@Override
	public String getAuthor() {
		return "I2M.it";
	}

	/**
	 * return name
	 */
	@Override
	public String getName() {
		return "Keyhole Markup Language";
	}
	
	/**
	 * return short description of the module
	 */
	@Override
	public String getDescription() {
		return "Write GPS points in a XML-like format to be parsed by <b>GoogleEarth</b> and <b>GoogleMaps</b>.";
	}
	
	/**
	 * return version of the module
	 */
	@Override
	public String getVersion() {
		return "0.5b";
	}

	@Override
	public JPanel getPanel() {
		// The panel is static and built once, so every KMLExport instance shares the same
		// component.
		if( panel == null){
			panel = new JPanel( new GridBagLayout() );
			panel.setBackground( Color.WHITE );
			JLabel label = new JLabel();
			label.setHorizontalAlignment(JLabel.CENTER);
			// The icon is loaded from the classpath; getResource returns null when the image is
			// missing.
			ImageIcon logo = new ImageIcon( getClass().getResource("/pix/googleearth_icon.gif") );
			label.setIcon(logo);
			
			GridBagConstraints gc = new GridBagConstraints();
			gc.gridx = 0;
			gc.gridy = 0;
			// BOTH fill with full weights lets the label take up the whole panel, so the icon
			// stays centered.
			gc.fill = GridBagConstraints.BOTH;
			gc.weightx = 1.0;
			gc.weighty = 1.0;
			gc.insets = new Insets( 5, 5, 5, 5 );
			panel.add( label, gc );			
		}
		return panel;
	}

}
