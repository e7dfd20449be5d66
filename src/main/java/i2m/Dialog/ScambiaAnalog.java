/*
 * Rewrites a text file in place, reordering the comma-separated fields of each line that starts
 * with "$VALUE" and copying every other line unchanged. The constructor streams the source into a
 * temporary file, deletes the source, then uses copy to write the temporary file back under the
 * original name. scambiaStringa is static and can be used on a single line without touching any
 * file, as main does before running the file conversion picked in a file chooser.
 */
package i2m.Dialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ScambiaAnalog {
    InputStream in;
    PrintWriter outputStream = null; 
    public ScambiaAnalog(String fileName) throws IOException
    {
        BufferedReader inputStream = null;
    
        PrintWriter outputStream = null;
        
        // The temporary file is created in the system temp directory with a unique name, so
        // conversions running at the same time do not collide.
        File temporaneo=new File(File.createTempFile("danas_conv_", ".tmp").getAbsolutePath());
        File lettura=new File(fileName);
        try {
            inputStream =new BufferedReader(new FileReader(lettura));
            outputStream =new PrintWriter(new FileWriter(temporaneo));

            String l;
            while ((l = inputStream.readLine()) != null) {
                // The length check keeps substring(0, 6) from throwing on lines shorter than six
                // characters, which are passed through as they are.
                if(l.length()>5)
                    if(l.substring(0, 6).equals("$VALUE"))
                        l=scambiaStringa(l);
                outputStream.println(l);
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
        // The source is deleted only after both streams are closed, and the FileOutputStream in
        // copy recreates it from the temporary file.
        lettura.delete(); 
        copy(temporaneo, lettura);
    }

    /**
     * Needs at least 13 comma tokens (the header plus twelve fields), otherwise nextToken throws
     * NoSuchElementException. Tokens after the thirteenth are dropped. StringTokenizer skips empty
     * fields, so ",," would shift every later field. Example from main: for
     * "$VALUE,145559,253,194,1100,2794,4581,0.0,0.0,59.0,259.0,221.0,682.0,5,6" the result is
     * "$VALUE,145559,221.0,259.0,1100,2794,4581,0.0,0.0,253,59.0,682.0,194,".
     */
    public static String scambiaStringa(String line)
    {
        StringTokenizer st = new StringTokenizer(line,",");
        st.nextToken(); // salta l'intestazione $VALUE
        String tempo=st.nextToken();
        String an3=st.nextToken();
        String an4=st.nextToken();
        String vel1=st.nextToken();
        String vel2=st.nextToken();
        String rpm=st.nextToken();
        String nullo1=st.nextToken();
        String nullo2=st.nextToken();
        String an1=st.nextToken();
        String an2=st.nextToken();
        String an5=st.nextToken();
        String an6=st.nextToken();
        // Time, the two speeds, rpm and the two nullo fields stay in place. Only the six an fields
        // are permuted, and the line ends with a trailing comma.
        String out="$VALUE,"+tempo+","+an5+","+an2+","+vel1+","+vel2+","+rpm+","+nullo1+","+nullo2+","+an3+","+
        an1+","+an6+","+an4+","; //NON MODIFICARE
        return out;
    }
    /**
     * Copies in 1 KB chunks until read returns -1 at end of file.
     */
    void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
    /**
     * A manual test that prints one converted sample line and then converts the .txt file chosen
     * in the dialog.
     */
    public static void main(String[] args)  {
        System.out.println("Test conversione Dasy6");
        JFrame fr = new JFrame();
        String l=ScambiaAnalog.scambiaStringa("$VALUE,145559,253,194,1100,2794,4581,0.0,0.0,59.0,259.0,221.0,682.0,5,6");
        System.out.println(l);
        fr.setVisible(true);
        JFileChooser fileChooser=new JFileChooser();
        fileChooser.setFileFilter(new FileNameExtensionFilter("Sessioni","txt"));
        int res=fileChooser.showOpenDialog(fr);
        if(res==JFileChooser.APPROVE_OPTION)
        {
            File f=fileChooser.getSelectedFile();
            try {
                new ScambiaAnalog(f.getAbsolutePath());
                l=ScambiaAnalog.scambiaStringa("$VALUE,145559,253,194,1100,2794,4581,0.0,0.0,59.0,259.0,221.0,682.0,5,6");
                System.out.println(l);
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("conversione finita");
        }
    }
}
