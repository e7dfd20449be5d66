package i2m.DataStructure.danasTable;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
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

/**
 * Cell editor for the Settings column. The button opens a choice to change or remove the session's
 * video, and the value it returns is the resulting icon.
 */
public class SettingsEditor extends AbstractCellEditor
implements TableCellEditor, ActionListener {
	private static final long serialVersionUID = 1L;
	private int sid=0;         //id sessione
	private int column1=0;
	JFileChooser fc;           //selettore di file
    Color currentColor;        //colore
    JButton button;            //bottone
    ImageIcon img;       //immagine
    JDialog dialog;            //finestra settaggi
    protected static final String EDIT = "edit"; //MOUSE CLICK

    public SettingsEditor() {
    		fc=new JFileChooser(); //selettore di file
	        fc.setDialogTitle(Language.string("Seleziona settaggio"));
	        fc.setAcceptAllFileFilterUsed(false);

        button = new JButton();
        button.setActionCommand(EDIT);
        button.addActionListener(this);
        button.setBorderPainted(false);
    }

    //Handles events from the editor button.
    public void actionPerformed(ActionEvent e) {
    	 if (EDIT.equals(e.getActionCommand())) {
    		 
             //The user has clicked the cell, so
             //bring up the dialog.
    		 //finestra di modifica valori
             button.setBackground(currentColor);
             
             Object[] options = { Language.string("Change video"),
            			 Language.string("Remove video") };
            	 
             // Closing the dialog returns -1, which falls through to the default case, so the
             // video is left unchanged.
             int n = JOptionPane.showOptionDialog(button,
                         Language.string("Video Action:"),
                         Language.string("Session's video"),
                         JOptionPane.YES_NO_CANCEL_OPTION,
                         JOptionPane.QUESTION_MESSAGE,
                         null,
                         options,
                         options[1]);
            	
            	switch(n){
            	case 0://conferma
            		//finestra di selezione file
        		    int returnVal = fc.showOpenDialog(button);
        		   //qualora si decida per il cambio video
        		    if (returnVal == JFileChooser.APPROVE_OPTION) {
        		    	 File file = fc.getSelectedFile();
        		    	 //setta percorso del nuovo file video
        		    	DanasDataStructure.getInstance().getSession(sid).setVideoFilename(file.getPath());
        		    	//setta icona
        		    	img=GraphicUtils.createImageIcon(TableWindow.video_gif_path+TableWindow.video_gif_name);
        		    	//stampa percorso del file
        		    	System.out.println(file.getPath());
        		    }
            		break;
            	case 1: //sessione senza video
            		//setta percorso del file vuoto
            		DanasDataStructure.getInstance().getSession(sid).setVideoFilename(null);
    		    	//setta icona
            		img=GraphicUtils.createImageIcon(TableWindow.novideo_gif_path+TableWindow.novideo_gif_name);
            		break;
            	default:
            		System.out.println("Video action error: "+n);
            	}
        
             
             //The cell editor must be stopped after choosing a video action
             //because once the action is chosen, editing is done.
             fireEditingStopped();
    	 }
     }

	public Object getCellEditorValue() {
		return img;
	}
	
	public Component getTableCellEditorComponent(JTable table,
            Object value,
            boolean isSelected,
            int row,
            int column) {
		
		//ottieni colonna della sessione
		for(int i=0;i<table.getColumnCount();i++){
	     // The last column whose name matches Session is used. If none matches, column1 keeps its
	     // previous value, which starts at 0.
	     if(table.getColumnName(i).equalsIgnoreCase(Language.string("Session"))){
	    	 column1=i;
	     }
	    }
		
	    int colonna = column1;
		// This only works when the session column holds an Integer; otherwise the cast throws.
		sid=(Integer) table.getValueAt(row, colonna);
		System.out.println("riga: "+ row+ " sessione: "+sid);
		//salva valore della cella
		img=(ImageIcon)value;
		//ritorna pulsante
		return button;
	}
}
