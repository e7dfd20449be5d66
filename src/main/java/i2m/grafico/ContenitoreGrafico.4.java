package i2m.grafico;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.SincronizzatoreMappaGraficoVideo;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelListener;
import no.geosoft.cc.graphics.GScene;

public class ContenitoreGrafico extends JTabbedPane implements ActionListener,
    ChangeListener,
    TableModelListener,
    WindowListener {
  private DefaultListModel elencoGrafici;
  private ImageIcon iconaUp = new ImageIcon(getClass().getResource("/pix/go-up.png"));
  private ImageIcon iconaDn = new ImageIcon(getClass().getResource("/pix/go-down.png"));
  private JTextField minimoAsseX, massimoAsseX;
  private JTable table;
  private int numeroGrafici = 1;
  private JSplitPane splitGrafici;
  private boolean letturaDatiAssi = false;
  private SincronizzatoreGrafico sincro;
  private boolean modoSpazio = false;
  private SincronizzatoreMappaGraficoVideo multiSincro = null;
  private boolean sessioni = true;
  private DanasDataStructure dati = DanasDataStructure.getInstance();
  private Curva curvaDefault = null;
  private DefaultListModel listaSplit;
  private boolean forzaAssiAbilitato = false;

  /**
   * Moves the cursor between session time and lap time, keeping the same point in the data.
   * Entering session mode adds the old offset to the cursor and zeroes the offset. Entering lap
   * mode sets the offset to lap start minus session telemetry start and subtracts it from the
   * cursor. For example, a start of 120000 and a telemetry start of 20000 give an offset of
   * 100000, so a cursor at 150000 becomes 50000.
   */
  public void setModoVisualizzazione(boolean modo) {
    sessioni = modo;
    // Without a default session or a synchroniser there is nothing to move. sessioni is still
    // stored.
    if (dati.getDefaultSession() == null)
      return;
    if (multiSincro == null)
      return;
    if (sessioni) {
      curvaDefault = dati.getCurva(DanasDataStructureConstants.ValueType.VEL_GPS, dati.getDefaultSession().
                                        getSessionID());
      double offset = multiSincro.getOffsetVideo();
      double posizione = multiSincro.getPosizioneCursore();
      // The channel info is refreshed before the offset changes. Both calls come after
      // curvaDefault has been reassigned.
      aggiornaCanaliInfo();
      aggiornaCanaliInfoNew();
      multiSincro.setOffsetVideo(0);
      multiSincro.setPosizioneCursore(posizione + offset);
      multiSincro.setAggiornaPosizioneCursore(true);
    }
    if (dati.getDefaultLap() == null)
      return;
    if (!sessioni) {
      curvaDefault = dati.getCurvaLap(DanasDataStructureConstants.ValueType.VEL_GPS,
          dati.getDefaultLap().getSession().getSessionID(),
          dati.getDefaultLap().getLapID());
      double posizione = multiSincro.getPosizioneCursore();
      aggiornaCanaliInfo();
      aggiornaCanaliInfoNew();
      multiSincro.setOffsetVideo(dati.getDefaultLap().getStart() -
          dati.getDefaultLap().getSession().getStartTelemetryTime());
      double offset = multiSincro.getOffsetVideo();
      multiSincro.setPosizioneCursore(posizione - offset);
      multiSincro.setAggiornaPosizioneCursore(true);
    }
  }

  public void aggiornaCurvaDefault() {
    if (sessioni) {
      if (dati.getDefaultSession() == null)
        curvaDefault = null;
      else
        curvaDefault = dati.getCurva(DanasDataStructureConstants.ValueType.VEL_GPS, dati.getDefaultSession().
                                          getSessionID());
    }
    else {
      if (dati.getDefaultLap() == null)
        curvaDefault = null;
      else
        curvaDefault = dati.getCurvaLap(DanasDataStructureConstants.ValueType.VEL_GPS,
            dati.getDefaultLap().getSession().getSessionID(),
            dati.getDefaultLap().getLapID());
    }
  }

  public boolean getModoVisualizzazione() {
    return sessioni;
  }

  public void setAbilitaForzaAssi(boolean abilita) {
    forzaAssiAbilitato = abilita;
  }

  /**
   * Returns the pixel height of each chart for the current layout. For 2 charts and
   * altezzaPannello=400, it returns {187, 183}: hGrafico1 = (398 - 32) / 2 = 183 and hGrafico2 =
   * 400 - 30 - 183 = 187.
   */
  public int[] getAtltezzeGrafici(int altezzaPannello) {
    int numeroTotaleGrafici = 0;
    int campoAttuale = 0;
    int numeroGrafico = 0;
    int numTot = 1;
    int height = altezzaPannello, altezza[] = new int[1];
    if (numeroGrafici == 1) {
      numTot = 1;
      if (height > 29)
        altezza[0] = altezzaPannello - 29;
      else
        altezza[0] = altezzaPannello;
    }
    if (numeroGrafici == 2) {
      numTot = 2;
      splitGrafici.setDividerLocation( (getHeight() - 32) / 2);
      int hTabbed = altezzaPannello - 2;
      int hGrafico1 = (hTabbed - 32) / 2;
      // Non-positive heights on a very small panel are clamped to 10 pixels.
      if (hGrafico1 <= 0)
        hGrafico1 = 10;
      int hGrafico2 = altezzaPannello - 29 - 1 - hGrafico1;
      if (hGrafico2 <= 0)
        hGrafico2 = 10;
      altezza = new int[2];
      altezza[0] = hGrafico2;
      altezza[1] = hGrafico1;
    }
    if (numeroGrafici > 2) {
      // In multi mode the list holds 41 charts. Charts at index 2 and above map to table rows i -
      // 2, and there are 39 rows.
      numTot = 41;
      for (int i = 0; i < 39; i++)
        if ( (Boolean) table.getValueAt(i, 2) == true)
          numeroTotaleGrafici++;
      if (numeroTotaleGrafici == 0) {
        altezza = new int[1];
        altezza[0] = altezzaPannello - 29;
        return altezza;
      }
      altezza = new int[numeroTotaleGrafici];
      int hTabbed = altezzaPannello - 2;
      int hAltezza = hTabbed - 32 - 20;
      int hSingolo = hAltezza / numeroTotaleGrafici;
      int altezzaResidua = hAltezza;
      // The first chart absorbs the rounding remainder of the integer division, so the heights add
      // up to the panel height less its margins.
      int primaDimensione = (altezzaPannello - 29) -
          (altezzaResidua - hSingolo) - 1;
      for (int j = 0; j < listaSplit.size(); j++) {
        if (j == 0)
          altezza[j] = primaDimensione;
        else
          altezza[j] = hSingolo - 1;
        altezzaResidua -= hSingolo;
      }
      if (numeroTotaleGrafici > 1) {
        altezza[listaSplit.size()] = altezzaResidua;
      }
      return altezza;
    }
    return altezza;
  }

  /**
   * This is a one-shot refresh. It does nothing unless setAbilitaForzaAssi(true) has been called,
   * and it clears that flag itself at the step below.
   */
  public void forzaRefreshAssiY(int altezzaPannello, boolean forzaMulti) {
    if (forzaAssiAbilitato == false)
      return;
    boolean forzaSplit = true;
    int numeroTotaleGrafici = 0;
    int campoAttuale = 0;
    int numeroGrafico = 0;
    int numTot = 1;
    int height = altezzaPannello, altezza[] = new int[1];
    // A non-zero height in multi mode selects computed heights. Otherwise the heights are read
    // back from the current split panes.
    if (forzaMulti == true && altezzaPannello != 0)
      forzaSplit = false;
    // forzaMulti restricts the call to the multi layout (3 or more), and !forzaMulti restricts it
    // to the 1- and 2-chart layouts.
    if (forzaMulti == true)
      if (numeroGrafici < 3)
        return;
    if (forzaMulti == false)
      if (numeroGrafici > 2)
        return;
    if (numeroGrafici == 1) {
      numTot = 1;
    }
    if (numeroGrafici == 2) {
      numTot = 2;
      splitGrafici.setDividerLocation( (getHeight() - 32) / 2);
    }
    if (numeroGrafici > 2) {
      numTot = 41;
      // With no split panes there are no pane heights to read, so the call stops here.
      if (listaSplit.size() == 0)
        return;
      for (int i = 0; i < 39; i++)
        if ( (Boolean) table.getValueAt(i, 2) == true)
          numeroTotaleGrafici++;
      if (numeroTotaleGrafici == 0)
        return;
      altezza = new int[numeroTotaleGrafici];
      int hTabbed = altezzaPannello - 2;
      int hAltezza = hTabbed - 32 - 20;
      int hSingolo = hAltezza / numeroTotaleGrafici;
      int altezzaResidua = hAltezza;
      int primaDimensione = (altezzaPannello - 29) -
          (altezzaResidua - hSingolo) - 1;
      for (int j = 0; j < listaSplit.size(); j++) {
        if (j == 0)
          altezza[j] = primaDimensione;
        else
          altezza[j] = hSingolo - 1;
        altezzaResidua -= hSingolo;
      }
      if (numeroTotaleGrafici > 1) {
        altezza[listaSplit.size()] = altezzaResidua;
      }
    }
    forzaAssiAbilitato = false;
    for (int i = 0; i < numTot; i++) {
      Grafico2D g = (Grafico2D) elencoGrafici.elementAt(i);
      switch (numeroGrafici) {
        case 1:
          if (height > 29)
            height = altezzaPannello - 29;
          else
            height = altezzaPannello;
          break;
        case 2:
          int hTabbed = altezzaPannello - 2;
          int hGrafico1 = (hTabbed - 32) / 2;
          if (hGrafico1 <= 0)
            hGrafico1 = 10;
          int hGrafico2 = altezzaPannello - 29 - 1 - hGrafico1;
          if (hGrafico2 <= 0)
            hGrafico2 = 10;
          if (i == 0)
            height = hGrafico2;
          if (i == 1)
            height = hGrafico1;
          break;
        default:
          // The first two charts belong to the 1- and 2-chart layouts and are skipped in multi
          // mode.
          if (i < 2)
            continue;
          campoAttuale = i - 2;
          if ( (Boolean) table.getValueAt(campoAttuale, 2) != true)
            continue;
          numeroGrafico++;
          if (forzaSplit) {
            if (numeroGrafico == 1) {
              if (numeroTotaleGrafici == 1) {
                height = ( (JSplitPane) listaSplit.getElementAt(listaSplit.
                    size() - 1)).getBottomComponent().getHeight();
              }
              else
                height = ( (JSplitPane) listaSplit.getElementAt(listaSplit.
                    size() - 1)).getTopComponent().getHeight();
            }
            else
              height = ( (JSplitPane) listaSplit.getElementAt(listaSplit.size() -
                  numeroGrafico + 1)).getBottomComponent().getHeight();
          }
          else {
            // The computed heights are consumed in reverse order of visible rows.
            height = altezza[numeroTotaleGrafici - numeroGrafico];
          }
          break;
      }
      for (int numeroScena = 0; numeroScena < 39; numeroScena++) {
        if ( (Boolean) table.getValueAt(numeroScena, 2) == true) {
          g.setAsseY(Double.valueOf(getRealMin(numeroScena)).doubleValue(),
                     Double.valueOf(getRealMax(numeroScena)).doubleValue(),
                     numeroScena, height, true);
        }
      }
    }
  }

  public void fittaVerticale(boolean refresh) {
    double min = 0.0, max = 1.0;
    int numTot = 1;
    if (numeroGrafici == 1) {
      numTot = 1;
    }
    if (numeroGrafici == 2) {
      numTot = 2;
    }
    if (numeroGrafici > 2) {
      numTot = 41;
    }
    for (int i = 0; i < numTot; i++) {
      Grafico2D g = (Grafico2D) elencoGrafici.elementAt(i);
      for (int numeroScena = 0; numeroScena < 39; numeroScena++) {
        if ( (Boolean) table.getValueAt(numeroScena, 2) == true) {
          GScene s = g.getScene(numeroScena);
          for (int j = 0; j < s.getNChildren(); j++) {
            if (j == 0)
              max = ( (Curva) s.getChild(j)).getMax();
            if (j == 0)
              min = ( (Curva) s.getChild(j)).getMin();
            if ( ( (Curva) s.getChild(j)).getMax() > max)
              max = ( (Curva) s.getChild(j)).getMax();
            if ( ( (Curva) s.getChild(j)).getMin() < min)
              min = ( (Curva) s.getChild(j)).getMin();
          }
          // The padding is 5%. Max is padded after min has already widened the span. For example,
          // 0..100 becomes -5..105.25.
          min -= Math.abs(max - min) * 0.05;
          max += Math.abs(max - min) * 0.05;
          // A flat curve would give a zero-height axis, so it is opened to ±1 around its value.
          if (max == min) {
            max += 1;
            min -= 1;
          }
          double sopra = (Double) table.getValueAt(numeroScena, 12) / 100,
              sotto = (Double) table.getValueAt(numeroScena, 11) / 100;
          // Percentage offsets apply only in the single-chart layout. Otherwise the full axis is
          // used.
          if (numeroGrafici != 1) {
            sopra = 1;
            sotto = 0;
          }
          double realMin = (min * sopra - max * sotto) / (sopra - sotto),
              realMax = ( (max - min) + min * sopra - max * sotto) / (sopra -
              sotto);
          g.setAsseY(realMin, realMax, numeroScena, false);
          aggiornaValoriMinMax();
        }
      }
      if (refresh)
        g.refresh();
    }
  }

  public void fittaScenaVerticale(int numeroCanale, boolean refresh) {
    double min = 0.0, max = 1.0;
    Grafico2D g = getGraficoCampo(numeroCanale);
    GScene s = g.getScene(numeroCanale);
    for (int j = 0; j < s.getNChildren(); j++) {
      if (j == 0)
        max = ( (Curva) s.getChild(j)).getMax();
      if (j == 0)
        min = ( (Curva) s.getChild(j)).getMin();
      if ( ( (Curva) s.getChild(j)).getMax() > max)
        max = ( (Curva) s.getChild(j)).getMax();
      if ( ( (Curva) s.getChild(j)).getMin() < min)
        min = ( (Curva) s.getChild(j)).getMin();
    }
    // Same 5% padding and flat-curve rule as in fittaVerticale, but for a single channel's scene.
    min -= Math.abs(max - min) * 0.05;
    max += Math.abs(max - min) * 0.05;
    if (max == min) {
      max += 1;
      min -= 1;
    }
    int altezza = getHeight();

    int num = 0;
    for (int i = 0; i < 39; i++) {
      if ( (Boolean) table.getValueAt(i, 2) == true)
        num++;
    }
    // In the multi-chart layout the height is shared among the visible rows. If no row is visible,
    // the whole height is kept.
    if (numeroGrafici == 3) {
      if (num != 0)
        altezza = altezza / num;
    }
    else
      altezza = altezza / numeroGrafici;
    double sopra = (Double) table.getValueAt(numeroCanale, 12) / 100,
        sotto = (Double) table.getValueAt(numeroCanale, 11) / 100;
    if (numeroGrafici != 1) {
      sopra = 1;
      sotto = 0;
    }
    double realMin = (min * sopra - max * sotto) / (sopra - sotto),
        realMax = ( (max - min) + min * sopra - max * sotto) / (sopra - sotto);
    g.setAsseY(realMin, realMax, numeroCanale, altezza, false);
    aggiornaValoriMinMax();
    if (refresh)
      g.refresh();
  }

  /**
   * The X range is taken only from the first visible row's scene, running from 0 to its largest
   * time or distance. The method returns without changes when no row is visible.
   */
  public void fittaOrizzontale() {
    double max = 0.0;
    int numeroScena = 0;
    while ( (Boolean) table.getValueAt(numeroScena, 2) != true && numeroScena <
           39)
      if (++numeroScena == 39)
        return;
    GScene s = getGraficoCampo(numeroScena).getScene(numeroScena);
    for (int j = 0; j < s.getNChildren(); j++) {
      if (j == 0)
        max = ( (Curva) s.getChild(j)).getMax();
      if (modoSpazio) {
        if (j == 0)
          max = ( (Curva) s.getChild(j)).getMaxSpazio();
        if ( ( (Curva) s.getChild(j)).getMaxSpazio() > max)
          max = ( (Curva) s.getChild(j)).getMaxSpazio();
      }
      else {
        if (j == 0)
          max = ( (Curva) s.getChild(j)).getMaxTempo();
        if ( ( (Curva) s.getChild(j)).getMaxTempo() > max)
          max = ( (Curva) s.getChild(j)).getMaxTempo();
      }
    }
    int numTot = 1;
    if (numeroGrafici == 1) {
      numTot = 1;
    }
    if (numeroGrafici == 2) {
      numTot = 2;
    }
    if (numeroGrafici > 2) {
      numTot = 41;
    }
    for (int i = 0; i < numTot; i++) {
      ( (Grafico2D) elencoGrafici.elementAt(i)).setAllAsseX(0, max);
    }
    sincro.setMin(0);
    sincro.setMax(max);
    // Distance is shown with two decimals, and time is formatted through
    // Grafico2D.stampaSpazioTempo.
    if (modoSpazio) {
      minimoAsseX.setText(String.format("%.2f", sincro.getMin()));
      massimoAsseX.setText(String.format("%.2f", sincro.getMax()));
    }
    else {
      minimoAsseX.setText(Grafico2D.stampaSpazioTempo(sincro.getMin(), 0));
      massimoAsseX.setText(Grafico2D.stampaSpazioTempo(sincro.getMax(), 0));
    }
  }

  public boolean getModoSpazio() {
    return modoSpazio;
  }

  public SincronizzatoreGrafico getSincro() {
    return sincro;
  }

  /**
   * Caps the rows with axes shown (column 1) at four for the single chart. With two charts the cap
   * applies separately to the rows marked with the up icon and those marked with the down icon.
   * Rows beyond the cap are unchecked.
   */
  private void limitaAssi() {
    int numeroAssiSopra = 0, numeroAssiSotto = 0, numeroAssi = 0;
    letturaDatiAssi = true;
    for (int i = 0; i < 39; i++) {
      if ( (Boolean) table.getValueAt(i, 1) == true) {
        if (numeroGrafici == 1) {
          if (numeroAssi < 4)
            numeroAssi++;
          else
            table.setValueAt(false, i, 1);
        }
        if (numeroGrafici == 2) {
          if (table.getValueAt(i, 0).equals(iconaUp) && numeroAssiSopra < 4)
            numeroAssiSopra++;
          if (table.getValueAt(i, 0).equals(iconaDn) && numeroAssiSotto < 4)
            numeroAssiSotto++;
          if ( (table.getValueAt(i, 0).equals(iconaDn) && numeroAssiSotto >= 4) ||
              (table.getValueAt(i, 0).equals(iconaUp) && numeroAssiSopra >= 4))
            table.setValueAt(false, i, 1);
        }
      }
    }
    letturaDatiAssi = false;
  }

  /**
   * Converts "[-][[h:]m:]s[.fff]" into milliseconds. For example, "1:02.5" gives 500 + 2*1000 +
   * 1*60000 = 62500, and "-5" gives -5000.
   */
  public static double parseHumanTime(String time) {
    boolean negativo = false;
    time = time.trim();
    // Only a single leading minus is honoured. It negates the whole value, including the fraction.
    if (time.startsWith("-")) {
      negativo = true;
      time = time.substring(1);
    }
    long time_long = 0;

    // p is the index just past the dot, or 0 when there is no dot. That makes p > 0 exactly the
    // "has a fraction" case.
    int p = time.indexOf(".") + 1;
    if (p > 0) {
      String ms_str = time.substring(p);
      // Fraction digits are weighted 100, 10 and 1 in turn. From the fourth digit on m is 0, so
      // further digits are parsed but add nothing. Any non-digit throws NumberFormatException.
      int m = 100;
      for (int i = 0; i < ms_str.length(); i++) {
        int c = Integer.parseInt("" + ms_str.charAt(i));
        time_long += m * c;
        m /= 10;
      }
      time = time.substring(0, p - 1);
    }
    int hc = 0;
    // At most three colon-separated fields fit. A fourth field indexes past tks and throws.
    int[] tks = new int[3];
    StringTokenizer st = new StringTokenizer(time, ":");
    while (st.hasMoreTokens()) {
      tks[hc++] = Integer.parseInt(st.nextToken());
    }

    if (hc == 1)
      time_long += tks[0] * 1000;
    else if (hc == 2) {
      time_long += tks[1] * 1000;
      time_long += tks[0] * 60 * 1000;
    }
    else if (hc == 3) {
      time_long += tks[2] * 1000;
      time_long += tks[1] * 60 * 1000;
      time_long += tks[0] * 60 * 60 * 1000;
    }

    double timeDouble = time_long;

    if (negativo)
      return -timeDouble;
    else
      return timeDouble;
  }

  public void aggiungiSincronizzazione(SincronizzatoreMappaGraficoVideo multiSincro) {
    this.multiSincro = multiSincro;
    for (int i = 0; i < 41; i++)
      ( (Grafico2D) elencoGrafici.elementAt(i)).setSincronizzatoreMappaGraficoVideo(
          this.multiSincro);
    multiSincro.addChangeListener(this);
  }

  /**
   * Stops listening before the reference is dropped, then gives every chart null.
   */
  public void rimuoviSincronizzatore(SincronizzatoreMappaGraficoVideo multiSincro) {
    multiSincro.removeChangeListener(this);
    this.multiSincro = null;
    for (int i = 0; i < 41; i++)
      ( (Grafico2D) elencoGrafici.elementAt(i)).setSincronizzatoreMappaGraficoVideo(
          this.multiSincro);
  }

  /**
   * multiSincro must have been set through aggiungiSincronizzazione first, or this dereferences
   * null.
   */
  public void setMode(int mode) {
    this.multiSincro.setAggiornaPosizioneCursore(true);

    for (int i = 0; i < 41; i++) {
      ( (Grafico2D) elencoGrafici.elementAt(i)).setMode(mode);
    }
  }

  /**
   * All 41 charts receive the same mode in setMode, so reading chart 1 stands for all of them.
   */
  public int getMode() {
    return ( (Grafico2D) elencoGrafici.elementAt(1)).getMode();
  }

  public void addCursore2(boolean aggiungi) {
    for (int i = 0; i < 41; i++) {
      ( (Grafico2D) elencoGrafici.elementAt(i)).addCursore2(aggiungi);
    }
  }

  /**
   * Writes the visible part of each row's Y axis back into columns 9/10, rounded to two decimals
   * with Math.rint. letturaDatiAssi stays true only while these cells are being written.
   */
  public void aggiornaValoriMinMax() {
    letturaDatiAssi = true;
    for (int i = 0; i < 39; i++)
      if ( (Boolean) table.getValueAt(i, 2) == true) {
        Grafico2D g = getGraficoCampo(i);
        double[] asse = g.getAsseY(i), asseUtente = new double[2];
        if (numeroGrafici != 3) {
          // The forward mapping is min = axis start + span * column11 / 100. With the axis
          // -12.5..112.5 and 10%, this gives 0.
          asseUtente[0] = (asse[1] - asse[0]) *
              (Double) table.getValueAt(i, 11) / 100 + asse[0];
          asseUtente[1] = (asse[1] - asse[0]) *
              (Double) table.getValueAt(i, 12) / 100 + asse[0];
          double min = Math.rint(asseUtente[0] * 100) / 100;
          double max = Math.rint(asseUtente[1] * 100) / 100;
          table.setValueAt(min, i, 9);
          table.setValueAt(max, i, 10);
        }
        else {
          double min = Math.rint(asse[0] * 100) / 100;
          double max = Math.rint(asse[1] * 100) / 100;
          table.setValueAt(min, i, 9);
          table.setValueAt(max, i, 10);
        }
      }
    letturaDatiAssi = false;
  }


  /**
   * Inverts the mapping used by aggiornaValoriMinMax. Columns 9/10 hold the user min/max, which
   * must sit at fractions sotto/sopra (columns 11/12, in percent) of the real axis. For example,
   * min=0, max=100, sotto=0.1 and sopra=0.9 give a real max of (100 + 0 - 10) / 0.8 = 112.5.
   */
  private double getRealMax(int riga) {
    double max = (Double) table.getValueAt(riga, 10), min = (Double)
        table.getValueAt(riga, 9);
    double sopra = (Double) table.getValueAt(riga, 12) / 100, sotto = (Double)
        table.getValueAt(riga, 11) / 100;
    // Equal percentages would divide by zero, so sopra is nudged 10 points above sotto.
    if (sopra == sotto)
      sopra = sotto + 0.1;
    if (numeroGrafici == 3) {
      sopra = 1;
      sotto = 0;
    }
    return ( (max - min) + min * sopra - max * sotto) / (sopra - sotto);
  }

  /**
   * With the example min=0, max=100, sotto=0.1 and sopra=0.9, this returns (0 - 10) / 0.8 = -12.5.
   * The axis then spans -12.5..112.5, and 10% / 90% of it land on 0 / 100.
   */
  private double getRealMin(int riga) {
    double max = (Double) table.getValueAt(riga, 10), min = (Double)
        table.getValueAt(riga, 9);
    double sopra = (Double) table.getValueAt(riga, 12) / 100, sotto = (Double)
        table.getValueAt(riga, 11) / 100;
    if (sopra == sotto)
      sopra = sotto + 0.1;
    if (numeroGrafici == 3) {
      sopra = 1;
      sotto = 0;
    }
    return (min * sopra - max * sotto) / (sopra - sotto);
  }
}
