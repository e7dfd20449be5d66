/*
 * A modal dialog for editing acquisition settings: which inputs start sampling, the sampling time,
 * and the pulse counts for rpm and the two speeds. scriviValori packs the fields into an HwDasy4
 * and stores it in the static DanasDataStructure.impostazioni. "Salva su SD" validates the fields,
 * stores them, and calls SDLoadDialog.showLoadSDDialog with mode 1. "Carica da SD" stores the
 * current fields, calls the same dialog with mode 0, then reads impostazioni back into the fields
 * and checkboxes, so that static value carries data both ways between this dialog and
 * SDLoadDialog.
 */
package i2m.Dialog;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.Language;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class SettingsDasy4 extends JDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;
    /**
     * Each button is handled in actionPerformed by comparing the event source to these references.
     */
    JButton annullaB,scriviSdB,caricaSdB;
    JCheckBox remotoCB, vel1CB, vel2CB, rpmCB, velGpsCB;
    JFormattedTextField campionamento, rpmTF, vel1TF, vel2TF;
    public SettingsDasy4(Frame owner) 
    {
        // The dialog is modal (true), so setVisible(true) blocks the owner until it is disposed.
        // The title goes through Language.string.
        super(owner,Language.string("Settaggi Dasy4"),true);
        JPanel pannelloPrincipale=new JPanel(new BorderLayout());
        setContentPane(pannelloPrincipale);
        // bottoni in basso
        annullaB=new JButton(Language.string("Annulla"));
        annullaB.addActionListener(this);
        scriviSdB=new JButton(Language.string("Salva su SD"));
        scriviSdB.addActionListener(this);
        caricaSdB=new JButton(Language.string("Carica da SD"));
        caricaSdB.addActionListener(this);
        JPanel pannelloBottoni=new JPanel();
        pannelloBottoni.add(annullaB);
        pannelloBottoni.add(scriviSdB);
        pannelloBottoni.add(caricaSdB);
        pannelloBottoni.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
        pannelloPrincipale.add(pannelloBottoni,BorderLayout.SOUTH);
        // componenti visuali        
        
        JPanel pannelloSopra=new JPanel();
        // The three titled columns sit side by side. Their top alignment keeps them lined up even
        // though their heights differ.
        pannelloSopra.setLayout(new BoxLayout(pannelloSopra, BoxLayout.X_AXIS));
        JPanel pannelloStart=new JPanel();
        pannelloStart.setLayout(new BoxLayout(pannelloStart, BoxLayout.Y_AXIS));
        pannelloStart.setBorder(BorderFactory.createTitledBorder("Autostart"));
        pannelloStart.setAlignmentY(Component.TOP_ALIGNMENT);
        JPanel pannelloCampionamento=new JPanel();
        pannelloCampionamento.setLayout(new BoxLayout(pannelloCampionamento, BoxLayout.Y_AXIS));
        pannelloCampionamento.setBorder(BorderFactory.createTitledBorder(Language.string("Campionamento")));
        pannelloCampionamento.setAlignmentY(Component.TOP_ALIGNMENT);
        JPanel pannelloImpulsi=new JPanel();
        pannelloImpulsi.setLayout(new BoxLayout(pannelloImpulsi, BoxLayout.Y_AXIS));
        pannelloImpulsi.setBorder(BorderFactory.createTitledBorder(Language.string("Impulsi")));
        pannelloImpulsi.setAlignmentY(Component.TOP_ALIGNMENT);

        pannelloSopra.add(pannelloStart);
        pannelloSopra.add(pannelloCampionamento);
        pannelloSopra.add(pannelloImpulsi);
        
        // autostart
        remotoCB=new JCheckBox(Language.string("Comando remoto"));
        remotoCB.setAlignmentY(Component.TOP_ALIGNMENT); 
        vel1CB=new JCheckBox(Language.string("Vel1"));
        vel1CB.setAlignmentY(Component.TOP_ALIGNMENT); 
        vel2CB=new JCheckBox(Language.string("Vel2"));
        vel2CB.setAlignmentY(Component.TOP_ALIGNMENT); 
        rpmCB=new JCheckBox(Language.string("RPM"));
        rpmCB.setAlignmentY(Component.TOP_ALIGNMENT); 
        velGpsCB=new JCheckBox(Language.string("Vel. GPS"));
        // GPS speed is checked by default, so the defaults pass controllaValori's check that at
        // least one start trigger is chosen.
        velGpsCB.setSelected(true);
        velGpsCB.setAlignmentY(Component.TOP_ALIGNMENT); 
        pannelloStart.add(Box.createRigidArea(new Dimension(0,5)));
        pannelloStart.add(new JLabel(Language.string("Inizia campionamento con:")));
        pannelloStart.add(Box.createRigidArea(new Dimension(0,5)));
        pannelloStart.add(remotoCB);
        pannelloStart.add(vel1CB);
        pannelloStart.add(vel2CB);
        pannelloStart.add(rpmCB);
        pannelloStart.add(velGpsCB);
        pannelloStart.add(Box.createRigidArea(new Dimension(0,10)));
        // campionamento
        pannelloCampionamento.add(Box.createRigidArea(new Dimension(0,5)));
        JLabel testo=new JLabel(Language.string(" Tempo campionamento (2-500): "));
        testo.setAlignmentX(LEFT_ALIGNMENT);
        JLabel testo2=new JLabel(Language.string(" in centesimi di secondo "));
        testo2.setAlignmentX(LEFT_ALIGNMENT);
        pannelloCampionamento.add(testo);
        pannelloCampionamento.add(testo2);
        pannelloCampionamento.add(Box.createRigidArea(new Dimension(0,20)));
        JPanel pannelloInterno=new JPanel();
        pannelloInterno.setLayout(new BoxLayout(pannelloInterno, BoxLayout.X_AXIS));
        // All four numeric fields share this format. It uses the US locale, no fraction digits and
        // no grouping, so getText gives plain digits that Integer.valueOf can parse: 1000 shows as
        // "1000" and not "1,000". Up to 10 integer digits are accepted, which can go past the int
        // range.
        NumberFormat TFormat=NumberFormat.getNumberInstance( Locale.US );
        TFormat.setMaximumIntegerDigits( 10 );
        TFormat.setMaximumFractionDigits(0);
        TFormat.setGroupingUsed(false);
        campionamento=new JFormattedTextField(TFormat);
        // The defaults (sampling 10, rpm 1, vel1 and vel2 4) all fall inside the ranges that
        // controllaValori enforces.
        campionamento.setValue(10);
        campionamento.setHorizontalAlignment(JTextField.TRAILING);
        campionamento.setAlignmentX(LEFT_ALIGNMENT);
        campionamento.setMinimumSize(new Dimension(80,20));
        campionamento.setPreferredSize(new Dimension(80,20));
        campionamento.setMaximumSize(new Dimension(80,20));
        pannelloInterno.setAlignmentX(LEFT_ALIGNMENT);
        pannelloInterno.add(Box.createRigidArea(new Dimension(50,0)));
        pannelloInterno.add(campionamento);
        pannelloCampionamento.add(pannelloInterno);
        pannelloCampionamento.add(Box.createRigidArea(new Dimension(0,80)));
        // impulsi
        pannelloImpulsi.add(Box.createRigidArea(new Dimension(0,5)));
        JPanel panel=new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        JLabel label=new JLabel(Language.string("Impulsi  RPM:"));
        rpmTF=new JFormattedTextField(TFormat); 
        rpmTF.setHorizontalAlignment(JTextField.TRAILING);
        rpmTF.setMaximumSize(new Dimension(60,20));
        rpmTF.setPreferredSize(new Dimension(60,20));
        rpmTF.setMinimumSize(new Dimension(60,20));
        rpmTF.setValue(1);
        label.setLabelFor(rpmTF);
        panel.add(Box.createRigidArea(new Dimension(10,10)));
        panel.add(label);
        panel.add(Box.createRigidArea(new Dimension(10,10)));
        panel.add(rpmTF);
        panel.add(Box.createRigidArea(new Dimension(10,10)));
        pannelloImpulsi.add(panel);
        pannelloImpulsi.add(Box.createRigidArea(new Dimension(0,25)));
        
        panel=new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        label=new JLabel(Language.string("Impulsi Vel1:"));
        vel1TF=new JFormattedTextField(TFormat);
        vel1TF.setHorizontalAlignment(JTextField.TRAILING);
        vel1TF.setMaximumSize(new Dimension(60,20));
        vel1TF.setPreferredSize(new Dimension(60,20));
        vel1TF.setMinimumSize(new Dimension(60,20));
        vel1TF.setValue(4);
        label.setLabelFor(vel1TF);
        panel.add(Box.createRigidArea(new Dimension(10,10)));
        panel.add(label);
        panel.add(Box.createRigidArea(new Dimension(10,10)));
        panel.add(vel1TF);
        panel.add(Box.createRigidArea(new Dimension(10,10)));
        pannelloImpulsi.add(panel);
        pannelloImpulsi.add(Box.createRigidArea(new Dimension(0,25)));
        
        panel=new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        label=new JLabel(Language.string("Impulsi Vel2:"));
        vel2TF=new JFormattedTextField(TFormat);
        vel2TF.setHorizontalAlignment(JTextField.TRAILING);
        vel2TF.setMaximumSize(new Dimension(60,20));
        vel2TF.setPreferredSize(new Dimension(60,20));
        vel2TF.setMinimumSize(new Dimension(60,20));
        vel2TF.setValue(4);
        label.setLabelFor(vel2TF);
        panel.add(Box.createRigidArea(new Dimension(10,10)));
        panel.add(label);
        panel.add(Box.createRigidArea(new Dimension(10,10)));
        panel.add(vel2TF);
        panel.add(Box.createRigidArea(new Dimension(10,10)));
        pannelloImpulsi.add(panel);
        pannelloImpulsi.add(Box.createRigidArea(new Dimension(0,42)));
        
        
        pannelloPrincipale.add(pannelloSopra,BorderLayout.CENTER);        
        // pack sizes the dialog from the preferred sizes above before it is made non-resizable.
        pack();
        setResizable(false);
    }
    
    /**
     * Checks no ranges: it only parses the field text, where empty or non-integer text throws
     * NumberFormatException. Each checkbox becomes 1 if selected and 0 otherwise. The HwDasy4
     * constructor takes rpm, vel1, vel2 and sampling time, then the gps, vel1, vel2, remote and
     * rpm flags, in that order.
     */
    public void scriviValori()
    {       
        int sGps=0;
        int sRpm=0;
        int sRemoto=0;
        int sVel1=0;
        int sVel2=0;
        int rpm=Integer.valueOf(rpmTF.getText());
        int vel1=Integer.valueOf(vel1TF.getText());
        int vel2=Integer.valueOf(vel2TF.getText());
        int tempo=Integer.valueOf(campionamento.getText());
        if(velGpsCB.isSelected())
            sGps=1;
        if(rpmCB.isSelected())
            sRpm=1;
        if(remotoCB.isSelected())
            sRemoto=1;
        if(vel1CB.isSelected())
            sVel1=1;
        if(vel2CB.isSelected())
            sVel2=1;
       
        HwDasy4 impostazioni=new HwDasy4(rpm,vel1,vel2,tempo,sGps,sVel1,sVel2,sRemoto,sRpm);
        // getInstance is called only for its side effect. Its return value is discarded before the
        // static field is assigned.
        DanasDataStructure.getInstance();
        DanasDataStructure.impostazioni=impostazioni; // aggiungo al model
    }

    /**
     * The accepted ranges are vel1 and vel2 from 1 to 100, rpm from 1 to 10, and sampling from 2
     * to 500, and at least one start checkbox must be selected. The null check comes first in each
     * test and short-circuits, so an empty field is rejected without parsing. For example, vel1
     * set to 150 fails the first test and returns false. Text beyond the int range makes
     * Integer.valueOf throw instead of returning.
     */
    public boolean controllaValori()
    {
        //se i valori sono irregolari ritorna false
        if((vel1TF.getValue()==null)||(Integer.valueOf(vel1TF.getText())>100)||(Integer.valueOf(vel1TF.getText())<1))
        {
            return(false);
        }
        else if((vel2TF.getValue()==null)||(Integer.valueOf(vel2TF.getText())>100)||(Integer.valueOf(vel2TF.getText())<1))
        {
            return(false);
        }
        else if((rpmTF.getValue()==null)||(Integer.valueOf(rpmTF.getText())>10)||(Integer.valueOf(rpmTF.getText())<1))
        {
            return(false);
        }
        else if ((campionamento.getValue()==null)||(Integer.valueOf(campionamento.getText())>500)||(Integer.valueOf(campionamento.getText())<2))
        {
            return(false);
        }
        else if (!velGpsCB.isSelected()&&!rpmCB.isSelected()&&!remotoCB.isSelected()&&!vel1CB.isSelected()&&!vel2CB.isSelected())
        {
            return(false);
        }
        
        return(true);
    }

    /** controllaValori, with a value too large for an int refused as out of range too. */
    boolean valoriValidi()
    {
        try { return controllaValori(); } catch (NumberFormatException e) { return false; }
    }
    /**
     * The three checks are separate ifs, but an event comes from only one button, so at most one
     * branch runs.
     */
    @Override
    public void actionPerformed(ActionEvent arg0)
    {
        if(arg0.getSource().equals(caricaSdB))//CARICA DA SD
        {
            // The current fields are stored before loading, so text that cannot be parsed throws
            // here and the load dialog never opens.
            scriviValori();
            SDLoadDialog.showLoadSDDialog(this,0, false);
            DanasDataStructure.getInstance();
            HwDasy4 impos=DanasDataStructure.impostazioni;

            // HwDasy4 indexes: 0 rpm, 1 vel1, 2 vel2, 3 sampling, then the start flags 4 gps,
            // 5 rpm, 6 remote, 7 vel1, 8 vel2.
            vel1TF.setValue(impos.getSetting(1));
            vel2TF.setValue(impos.getSetting(2));
            rpmTF.setValue(impos.getSetting(0));
            campionamento.setValue(impos.getSetting(3));
            
            // Any flag value other than 1 unchecks the box.
            if(impos.getSetting(4)==1)
                velGpsCB.setSelected(true);
            else
                velGpsCB.setSelected(false);
            
            if(impos.getSetting(5)==1)
                rpmCB.setSelected(true);
            else
                rpmCB.setSelected(false);
                
            if(impos.getSetting(7)==1)
                vel1CB.setSelected(true);
            else
                vel1CB.setSelected(false);
            
            if(impos.getSetting(8)==1)
                vel2CB.setSelected(true);
            else
                vel2CB.setSelected(false);
            
            if(impos.getSetting(6)==1)
                remotoCB.setSelected(true);
            else
                remotoCB.setSelected(false);
        }
        if(arg0.getSource().equals(scriviSdB)) //SCRIVI SU SD
        { 
            // valoriValidi catches the parse exception that controllaValori can throw, so an
            // oversized number shows this warning instead of failing the handler.
            if(!valoriValidi())
                JOptionPane.showMessageDialog(null, Language.string("Controllare i valori impostati: mancanti o fuori dai limiti"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
            else
            {       
                scriviValori();
                SDLoadDialog.showLoadSDDialog(this,1, false);
            }
        }
        // Cancel closes the dialog without storing the field values.
        if(arg0.getSource().equals(annullaB)) //ANNULLA
            dispose();
    }
    
    
    
    /**
     * Shows the dialog with no owner for standalone testing.
     */
    public static void main(String[] args)
    {
        SettingsDasy4 test=new SettingsDasy4(null);
        test.setVisible(true);
    }
}
