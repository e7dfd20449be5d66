/*
 * A table cell renderer that treats row 0 and column 0 as headers, drawn in bold on white. Every
 * other cell is colored by the sign of its numeric string value when colora is on, or plain white
 * when it is off. Null cells are light gray, and selection turns any non-header cell yellow,
 * overriding the other colors.
 */
package i2m.Dialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 *  Renderer che colora le celle: verde se positive, rosso se negative, bianco se zero
 */
class StechioCellRendererObiettivo extends DefaultTableCellRenderer 
{
    private static final long serialVersionUID = 1L;
    Border unselectedBorder = null;
    Border selectedBorder = null;
    boolean isBordered = true;
    boolean colora=true;
    public StechioCellRendererObiettivo(boolean isBordered) 
    {
        this.isBordered = isBordered;
        setOpaque(true); //MUST do this for background to show up.
    }
    /**
     * Only the rendering of later cells changes. Cells already drawn keep their colors until the
     * table repaints.
     */
    public void setColora(boolean attiva)
    {
        colora=attiva;
    }
    @Override
    public Component getTableCellRendererComponent(JTable table, Object f, boolean isSelected, boolean hasFocus, int row,int column) 
    {
        // The super call sets text, font and colors from the table each time, so the bold font set
        // below does not carry over to other cells.
        Component original=super.getTableCellRendererComponent(table, f,isSelected, hasFocus, row, column);
        if((row!=0)&&(column!=0))
        {
            if (f==null)
                original.setBackground(Color.LIGHT_GRAY);
            else
            {
                if(colora)
                {
                    // Non-null values must be Strings that parse as a double. Any other type fails
                    // the cast, and text that does not parse throws NumberFormatException.
                    Double valore=Double.valueOf((String)f);
                    if(valore>0.0)
                        original.setBackground(Color.GREEN);
                    else
                        original.setBackground(Color.red);
                    // The zero test runs after the sign test and overrides it. -0.0 also equals
                    // 0.0, so it turns white. NaN fails both comparisons and stays red.
                    if(valore==0.0)
                        original.setBackground(Color.WHITE);    
                }
                else
                    original.setBackground(Color.WHITE); 
            }
            // Selection is checked last, so yellow wins over every other color.
            if(isSelected)
                original.setBackground(Color.yellow);
        }
        else
        {
            Font font = new Font("sansserif",Font.BOLD, 12);
            setFont(font);
            original.setBackground(Color.WHITE);
        }
        return(original);
    }
}
