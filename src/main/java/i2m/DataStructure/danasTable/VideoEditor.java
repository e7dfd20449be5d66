/*
 * A Swing table cell editor that shows a button and, when it is clicked, opens dialogs to manage
 * either the video or the settings file of the session on the edited row.
 * getTableCellEditorComponent must run first: it chooses the mode from the column, reads the
 * session id from the row's "Session" column and keeps the cell's icon. The click then reaches
 * actionPerformed, which updates that session through the DanasDataStructure singleton and ends
 * editing. getCellEditorValue hands the table the icon, which is swapped only when a video is set
 * or removed.
 */
package i2m.DataStructure.danasTable;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasParser;
import i2m.DataStructure.danasUtils.GraphicUtils;
import i2m.Language;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class VideoEditor extends AbstractCellEditor implements TableCellEditor, ActionListener{

	private static final long serialVersionUID = 1L;
	/**
	 * Session id of the row being edited, set in getTableCellEditorComponent and used by every
	 * action.
	 */
	private int sid=0;
	/**
	 * Index of the column titled "Session", found by name on each edit; if no title matches, the
	 * previous index is kept.
	 */
	private int column1=0;
	/**
	 * True when the edited cell is in the settings column, which switches actionPerformed from
	 * video handling to settings handling.
	 */
	private boolean settaggio=false;
	JFileChooser fc = new JFileChooser();
	Color currentColor;
	JButton button;
	ImageIcon img;
	JDialog dialog;
	protected static final String EDIT = "edit";
	
	public VideoEditor() {
	
		fc.setDialogTitle(Language.string("Select video"));
		fc.addChoosableFileFilter(new VideoFilter());
		fc.setAcceptAllFileFilterUsed(false);
		
		button = new JButton();
		button.setActionCommand(EDIT);
		button.addActionListener(this);
		
		button.setBorderPainted(false);
	}

	public void actionPerformed(ActionEvent e) {
		if (EDIT.equals(e.getActionCommand())) {
			button.setBackground(currentColor);
			
			 // Video mode: with no video, go straight to the file chooser; otherwise ask whether
			 // to change or remove the current one.
			 if(settaggio == false)
			 {
				 if(DanasDataStructure.getInstance().getSession(sid).hasVideo()==false)
				 {
			        fc.setDialogTitle(Language.string("Select video"));
		            fc.addChoosableFileFilter(new VideoFilter());
				    fc.setAcceptAllFileFilterUsed(false);
					    
			        int returnVal = fc.showOpenDialog(button);
			        if(returnVal == JFileChooser.APPROVE_OPTION) 
			        {
			            File file = fc.getSelectedFile();
			            DanasDataStructure.getInstance().getSession(sid).setVideoFilename(file.getPath());
			            // A chosen file switches the cell to the video icon; cancelling the
			            // chooser leaves the icon and the filename unchanged.
			            img = GraphicUtils.createImageIcon(TableWindow.video_gif_path + TableWindow.video_gif_name);
			            System.out.println(file.getPath());
			        }
			        // Editing is stopped whether or not a file was chosen, so the table reads back
			        // the current icon.
			        fireEditingStopped();
				}
				else
				{ 
					Object options[] = {Language.string("Change video"), Language.string("Remove video")};
            	    int n = JOptionPane.showOptionDialog(	button, Language.string("Video Action:"),
							   								Language.string("Session's video"),
							   								JOptionPane.YES_NO_CANCEL_OPTION,
							   								JOptionPane.QUESTION_MESSAGE,
            	    		   								null, options, options[1]);
            	    // showOptionDialog returns the index of the clicked option (0 change, 1
            	    // remove), or -1 if the dialog is closed, which falls to default.
            	    switch(n)
            	    {
            	       case 0:	
            	    	    int returnVal = fc.showOpenDialog(button);
    				        if(returnVal == JFileChooser.APPROVE_OPTION) 
    				        {
    				            File file = fc.getSelectedFile();
    				            DanasDataStructure.getInstance().getSession(sid).setVideoFilename(file.getPath());
    				            img = GraphicUtils.createImageIcon(TableWindow.video_gif_path + TableWindow.video_gif_name);
    				            System.out.println(file.getPath());
    				        }
            	            break;
            	       case 1:
            	    	    // Removing clears the filename and shows the no-video icon.
            	    	    DanasDataStructure.getInstance().getSession(sid).setVideoFilename(null);
            	    	    img = GraphicUtils.createImageIcon(TableWindow.novideo_gif_path + TableWindow.novideo_gif_name);
            	    	    break;
            	       default: System.out.println("Video action error: " + n);
            	    	        break;
            	    }
					
					fireEditingStopped();
				}
			 }
			 else
			 {
				 String nome = DanasDataStructure.getInstance().getSession(sid).getSessionSettings().getSettingsFileName();
				 // A settings filename ending in "tmp" is shown to the user as the localized
				 // "Interno" instead of its path.
				 if(nome.endsWith("tmp")) nome = Language.string("Interno");
				 
            	 Object options[] = {Language.string("Apri settaggio"), Language.string("Cambia settaggio"), Language.string("Annulla")};
            	 int n = JOptionPane.showOptionDialog(	button, Language.string("Settaggio:")+nome,
															   Language.string("Settings"),
															   JOptionPane.YES_NO_CANCEL_OPTION,
															   JOptionPane.QUESTION_MESSAGE,
	 														   null, options, options[0]);
            	 // Indexes follow the options array: 0 opens the current settings file in the main
            	 // frame's editor, 1 loads another file, 2 cancels.
            	 switch(n)
            	 {
            	         case 0:
            	        	 File f = new File (DanasDataStructure.getInstance().getSession(sid).getSessionSettings().getSettingsFileName());
            	        	 System.out.println("apro modifica settaggio su:"+f.getName());
            	        	 DanasDataStructure.getInstance().getMainFrame().apriModificaSettaggi(f);
            	        	 break;
            	         case 1:
            	        	fc.setDialogTitle(Language.string("Select settings file"));
     			            fc.addChoosableFileFilter(new ImposFilter());
     					    fc.setAcceptAllFileFilterUsed(false);
     						    
     				        int returnVal = fc.showOpenDialog(button);
     				        if(returnVal == JFileChooser.APPROVE_OPTION) 
     				        {
     				            File file = fc.getSelectedFile();
     				            // The chosen file is parsed into session sid before its path is
     				            // stored as the session's settings filename; the cell icon is left
     				            // unchanged.
     				            DanasParser.parseImposFile(file.getPath(), sid);
     				            DanasDataStructure.getInstance().getSession(sid).getSessionSettings().setSettingsFileName(file.getPath());
     				        }
            	        	break;
            	         case 2: System.out.println("linea settaggi="+DanasDataStructure.getInstance().getSession(sid).getSessionSettings().exportLineSettings());
	        	        	     break;
            	        default: System.out.println("Setting action error: " + n);
            	            	 break;
            	 }
            	 fireEditingStopped();
			 }
		}
	}

	public Object getCellEditorValue() {
		return img;
	}

	/**
	 * Called by JTable when editing starts; it records which session and mode the next click
	 * applies to and returns the shared button.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value,
											     boolean isSelected,
											     int row,
											     int column) {

		// column 11 holds the session settings, the others the video
		if (column == 11) 
		{
			settaggio=true;
		}
		else settaggio=false;
		
		// The "Session" column is looked up by its localized title, so this works even if columns
		// are reordered; if several match, the last one wins.
		for(int i=0; i< table.getColumnCount(); i++)
		{ 
			if(table.getColumnName(i).equalsIgnoreCase(Language.string("Session"))) 
			column1=i;
		}
			
		
		// The session cell must hold an Integer, or this cast throws.
		sid = (Integer) table.getValueAt(row, column1);
		System.out.println("riga: "+row+" sessione: "+sid);
		
		img = (ImageIcon) value;
		
		return button;
	}

}
