package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

/**
 * Classe che gestisce le preferenze
 */
public class DanasPreferences {

    /**
     * All keys live in one user node for the i2m package, so every key string below shares a
     * single namespace. Two methods that build the same string read and write the same value.
     */
    private static Preferences prefs = Preferences.userNodeForPackage(DanasPreferences.class);

    /**
     * The directory keys below are passed as the tipo argument to setPrefDirectory and
     * getPrefDirectory. Changing a literal makes the directory saved under the old key
     * unreachable.
     */
    public static final String OPEN_SETTAGGI = "openSettaggi";
    public static final String SAVE_SETTAGGI = "saveSettaggi";
    public static final String OPEN_SESSIONI = "openSessioni";
    public static final String OPEN_VIDEO = "openVideo";
    public static final String OPEN_SETTAGGI_APRI = "openSettaggiOpen";
    public static final String LIBRERIA_CIRCUITI_IN = "libreriaCircuitiIn";
    public static final String LIBRERIA_CIRCUITI_OUT = "libreriaCircuitiOut";
    public static final String GOAL_DIRECTORY = "stechiodirectory";
    public static final String MAP_DIRECTORY = "mappadirectory";
    public static final String SAVE_MAP_DIRECTORY = "salvamappadirectory";
    public static final String DOWNLOAD_DIRECTORY = "downloaddirectory";
    // lunghezze dei filtri lette dalle preferenze da cacheValori
    public static int[] valoriFiltri = new int[36];

    // Nothing builds an instance at startup, so the stored filter lengths are loaded here.
    static {
        cacheValori();
    }

    /**
     * Creating an instance only refreshes the static filter cache. Every other member is static
     * and works without an instance.
     */
    public DanasPreferences() {
        // This reloads valoriFiltri so that getLunghezzaFiltro sees the stored values rather than
        // the all-zero initial array.
        cacheValori();
    }

    /**
     * imposta se scrivere i messaggi di debug
     *
     * @param debug
     */
    public static void setPrefDebug(boolean debug) {
        prefs.putBoolean("scriviDebug", debug);
        salva();
    }

    /**
     * indica se scrivere i messaggi di debug
     *
     * @return
     */
    public static boolean getPrefDebug() {
        return prefs.getBoolean("scriviDebug", false);
    }

    /**
     * indica se gli allarmi saranno da attivare in AND o in OR
     */
    public static void setPrefAndAllarmi(boolean and) {
        prefs.putBoolean("andAllarmi", and);
        salva();
    }

    /**
     * indica se gli allarmi sono da attivare in AND o in OR
     *
     * @return boolean
     */
    public static boolean getPrefAndAllarmi() {
        return prefs.getBoolean("andAllarmi", false);
    }

    /**
     * indica se dopo un download i dati vanno salvati
     */
    public static void setPrefSaveDownload(boolean save) {
        prefs.putBoolean("saveDownload", save);
        salva();
    }

    /**
     * indica se dopo un download i dati vanno salvati
     *
     * @return boolean
     */
    public static boolean getPrefSaveDownload() {
        return prefs.getBoolean("saveDownload", false);
    }

    /**
     * indica la soglia per l'allamrme acqua
     */
    public static void setPrefAllarmeAcqua(int valore) {
        prefs.putInt("valoreAllarmeAcqua", valore);
        salva();
    }

    /**
     * indica la soglia per l'allamrme acqua
     *
     * @return int
     */
    public static int getPrefAllarmeAcqua() {
        return prefs.getInt("valoreAllarmeAcqua", 110);
    }

    /**
     * indica la soglia per l'allamrme batteria
     */
    public static void setPrefAllarmeBatteria(float valore) {
        prefs.putFloat("valoreAllarmeBatteria", valore);
        salva();
    }

    /**
     * indica la soglia per l'allamrme batteria
     *
     * @return float
     */
    public static float getPrefAllarmeBatteria() {
        return prefs.getFloat("valoreAllarmeBatteria", 13f);
    }

    /**
     * Aggiorna il verso dell'allarme
     *
     * @param allarme numero dell'abllarme
     * @param verso 0 o 1, altri valori diventano 0
     */
    public static void setPrefversoAllarme(int allarme, int verso) {
        // Any verso outside 0..1 is stored as 0. For example, verso 2 or -1 saves 0, so readers
        // only ever see 0 or 1 from this setter.
        if (verso > 1 || verso < 0) {
            verso = 0;
        }
        // Each alarm number gets its own key. For example, alarm 3 uses "versoAlarme3"-style keys
        // built as "versoAllarme3".
        String chiave = "versoAllarme" + allarme;
        prefs.putInt(chiave, verso);
        salva();
    }

    /**
     * restituisce il verso dell'allarme
     *
     * @param allarme
     * @return
     */
    public static int getPrefVersoAllarme(int allarme) {
        String chiave = "versoAllarme" + allarme;

        return prefs.getInt(chiave, 0);
    }

    /**
     * Imposta il canale da usare per il confronto dell'allarme
     *
     * @param allarme numero dell'allarme
     * @param canale numero del canale
     */
    public static void setPrefCanaleAllarme(int allarme, int canale) {
        String chiave = "canaleAllarme" + allarme;
        prefs.putInt(chiave, canale);
        salva();
    }

    /**
     * Restituisce il numero del canale da usare per il confronto dell'allarme
     *
     * @return int
     */
    public static int getPrefCanaleAllarme(int allarme) {
        String chiave = "canaleAllarme" + allarme;

        return prefs.getInt(chiave, 0);

    }

    /**
     * imposta il valore di riferimento per l'allarme
     *
     * @param allarme numero dell'allarme
     * @param valore valore di riferimento
     */
    public static void setPrefValoreAllarme(int allarme, float valore) {
        String chiave = "valoreAllarme" + allarme;
        prefs.putFloat(chiave, valore);
        salva();
    }

    /**
     * Restituisce il valore di riferimento per l'allarme
     *
     *
     * @return float
     */
    public static float getPrefValoreAllarme(int allarme) {
        String chiave = "valoreAllarme" + allarme;

        return prefs.getFloat(chiave, 0);

    }

    /**
     * Imposta il nome dell'allarme
     *
     * @param allarme numero dell'allarme
     * @param nome stringa del nome dell'allarme
     */
    public static void setPrefNomeAllarme(int allarme, String nome) {
        String chiave = "nomeAllarme" + allarme;
        prefs.put(chiave, nome);
        salva();
    }

    /**
     * restiusce il nome dell'allarme
     *
     * @param allarme
     * @return String
     */
    public static String getPrefNomeAllarme(int allarme) {
        String chiave = "nomeAllarme" + allarme;

        // An alarm with no saved name reads as "alarm" followed by its number. For example, alarm
        // 2 reads "alarm2".
        return prefs.get(chiave, "alarm" + allarme);
    }

    /**
     * restituisce il nome del modo XY specificato
     *
     * @param modo numero XY
     * @return
     */
    public static String getOpzioniNomeXY(int modo) {

        String chiave = "opzioneNomeXY" + modo;

        // The default name is one-based while modo is zero-based. For example, modo 0 reads
        // "modo1" and modo 4 reads "modo5". getModoName, by contrast, uses modo unchanged.
        return prefs.get(chiave, "modo" + (modo + 1));
    }

    /**
     * salva il nome del modo XY specificato
     *
     * @param modo modo XY
     * @param s stringa del nome
     */
    public static void setOpzioniNomeXY(int modo, String s) {
        String chiave = "opzioneNomeXY" + modo;
        prefs.put(chiave, s);
        salva();
    }

    /**
     * restituisce lo stato di un box in base al numero del box
     *
     * @param numeroBox numero del box
     * @param modo modo XY
     * @return
     */
    public static boolean getOpzioniCheckXY(int numeroBox, int modo) {

        String chiave;
        // Keys for modo 0..9 concatenate the digits directly, and keys for modo 10 and up insert
        // "-". For example, modo 3, box 5 gives "opzioneCheckXY35", and modo 12, box 5 gives
        // "opzioneCheckXY12-5". Without the dash the second key would read "opzioneCheckXY125".
        // The setter at line 356 must build exactly the same string.
        if (modo < 10) {
            chiave = "opzioneCheckXY" + modo + numeroBox;
        } else {
            chiave = "opzioneCheckXY" + modo + "-" + numeroBox;
        }

        // Boxes 1, 2, 6, 7 and 8 start checked when nothing is stored. All other boxes start
        // unchecked.
        if (numeroBox == 1 || numeroBox == 2 || numeroBox == 6 || numeroBox == 7 || numeroBox == 8) {
            return prefs.getBoolean(chiave, true);
        } else {
            return prefs.getBoolean(chiave, false);
        }

    }

    /**
     * ritorna l'indice del canale scelto per il numero di canale indicato
     *
     * @param numeroCanale numero del canale
     * @param modo modo XY
     * @return
     */
    public static int getOpzioniCanaleXY(int numeroCanale, int modo) {
        String chiave;
        // The key layout matches setOpzioniCanaleXY. A change here must be mirrored there, or
        // saved choices are lost.
        if (modo < 10) {
            chiave = "opzioneCanaleXY" + modo + numeroCanale;
        } else {
            chiave = "opzioneCanaleXY" + modo + "-" + numeroCanale;
        }

        // Channel 4 defaults to index 3. All other channels default to index 0.
        if (numeroCanale == 4) {
            return prefs.getInt(chiave, 3);
        } else {
            return prefs.getInt(chiave, 0);
        }

    }

    /**
     * ritorna il valore di minimo per il canale nell'opzione specificata
     *
     * @param numeroCanale numero del canale
     * @param modo modo XY
     * @return
     */
    public static String getOpzioniMinimiXY(int numeroCanale, int modo) {
        String chiave;
        // The key layout matches setOpzioniMinimiXY. The value is kept as text, and "0" is
        // returned when nothing is stored.
        if (modo < 10) {
            chiave = "opzioneMinimiXY" + modo + numeroCanale;
        } else {
            chiave = "opzioneMinimiXY" + modo + "-" + numeroCanale;
        }
        return prefs.get(chiave, "0");
    }

    /**
     * ritorna il valore di massimo per il canale nel'opzione specificata
     *
     * @param numeroCanale
     * @param modo
     * @return
     */
    public static String getOpzioniMassimiXY(int numeroCanale, int modo) {
        String chiave;
        // The key layout matches setOpzioniMassimiXY. The value is kept as text, and "100" is
        // returned when nothing is stored.
        if (modo < 10) {
            chiave = "opzioneMassimiXY" + modo + numeroCanale;
        } else {
            chiave = "opzioneMassimiXY" + modo + "-" + numeroCanale;
        }
        return prefs.get(chiave, "100");
    }

    /**
     * imposta il colore dello soondo del plot XY
     *
     * @param modo
     * @param rgb
     */
    public static void setPrefColoreSfonfdoXY(int modo, int rgb) {
        // The key uses modo without the dash scheme because only one number is appended. For
        // example, modo 12 gives "coloreSfondoXY12".
        String chiave = "coloreSfondoXY" + modo;
        prefs.putInt(chiave, rgb);
        salva();
    }

    /**
     * Setta lo stato di un box
     *
     * @param numeroBox numero del box
     * @param modo del grafico XY
     * @param selected boolean
     *
     */
    public static void setOpzioniCheckXY(int numeroBox, int modo, boolean selected) {
        String chiave;
        // This must match getOpzioniCheckXY key for key. For example, modo 10, box 1 gives
        // "opzioneCheckXY10-1".
        if (modo < 10) {
            chiave = "opzioneCheckXY" + modo + numeroBox;
        } else {
            chiave = "opzioneCheckXY" + modo + "-" + numeroBox;
        }

        prefs.putBoolean(chiave, selected);
        salva();
    }

    /**
     * Salva la scelta di un canale
     *
     * @param numeroCanale numero del box
     * @param modo modo XY
     * @param index il canale da usare
     */
    public static void setOpzioniCanaleXY(int numeroCanale, int modo, int index) {
        String chiave;
        // This must match getOpzioniCanaleXY.
        if (modo < 10) {
            chiave = "opzioneCanaleXY" + modo + numeroCanale;
        } else {
            chiave = "opzioneCanaleXY" + modo + "-" + numeroCanale;
        }

        prefs.putInt(chiave, index);
        salva();
    }

    /**
     * salva il valore di minimo per l'asse specificato
     *
     * @param numeroCanale numero del canale
     * @param modo modo XY
     * @param min stringa del valore di minimo
     */
    public static void setOpzioniMinimiXY(int numeroCanale, int modo, String min) {
        String chiave;
        // This must match getOpzioniMinimiXY. The string is stored as given, with no numeric
        // check.
        if (modo < 10) {
            chiave = "opzioneMinimiXY" + modo + numeroCanale;
        } else {
            chiave = "opzioneMinimiXY" + modo + "-" + numeroCanale;
        }
        prefs.put(chiave, min);
        salva();
    }

    /**
     * salva il valode di massimo per l'asse specificato
     *
     * @param numeroCanale numero del canale
     * @param modo modo XY
     * @param s stringa del valore di massimo
     */
    public static void setOpzioniMassimiXY(int numeroCanale, int modo, String s) {
        String chiave;
        // This must match getOpzioniMassimiXY. The string is stored as given, with no numeric
        // check.
        if (modo < 10) {
            chiave = "opzioneMassimiXY" + modo + numeroCanale;
        } else {
            chiave = "opzioneMassimiXY" + modo + "-" + numeroCanale;
        }
        prefs.put(chiave, s);
        salva();
    }

    /**
     * restiusco il colore di sfondo del plot XY
     *
     * @param modo
     * @return
     */
    public static int getPrefColoreSfonfdoXY(int modo) {
        String chiave = "coloreSfondoXY" + modo;

        // The default is opaque black, that is, Color.BLACK.getRGB() with its alpha byte set.
        return prefs.getInt(chiave, Color.BLACK.getRGB());
    }

    /**
     * imposta la dimensione del carattere nella mappa
     *
     * @param size
     */
    public static void setPrefCaratteremappaSize(int size) {
        prefs.putInt("dimensioneCarattereMappa", size);
        salva();
    }

    /**
     * restituisce il numero del canale tps simulato
     *
     * @return
     */
    public static int getCanaleTpsSimulazione() {
        return prefs.getInt("tpsSimulato", 0);
    }

    /**
     * imposta il numero del canale tps simulato, limitato tra 0 e 7
     *
     * @param numero
     */
    public static void setCanateTpsSimulato(int numero) {
        // The stored channel is clamped to 0..7. For example, 9 saves 7 and -2 saves 0.
        int valore = numero;
        if (valore < 0) {
            valore = 0;
        }
        if (valore > 7) {
            valore = 7;
        }

        prefs.putInt("tpsSimulato", valore);
        salva();
    }

    /**
     * restituisce il numero del canale marce simulato
     *
     * @return
     */
    public static int getCanaleMarceSimulazione() {
        return prefs.getInt("marceSimulato", 0);
    }

    /**
     * imposta il numero del canale marce simulato, limitato tra 0 e 1
     *
     * @param numero
     */
    public static void setCanateMarceSimulato(int numero) {

        // The stored channel is clamped to 0..1. For example, 5 saves 1.
        int valore = numero;
        if (valore < 0) {
            valore = 0;
        }
        if (valore > 1) {
            valore = 1;
        }

        prefs.putInt("marceSimulato", valore);
        salva();
    }

    /**
     * dimensione del carattere nella mappa, predefinita 14
     *
     * @return
     */
    public static int getPrefCaratteremappaSize() {

        return prefs.getInt("dimensioneCarattereMappa", 14);

    }

    public static void setPrefSpessoreLineaMappa(int size) {
        prefs.putInt("dimensioneLineaMappa", size);
        salva();
    }

    /**
     * recupera il ritardo al visualizzatore video può essere positivo o
     * negativo
     *
     * @return
     */
    public static int getRitardoVideo() {

        // The delay may be negative, and the default of 0 means no shift.
        return prefs.getInt("ritardoVideo", 0);

    }

    public static void setRitardoVideo(int ritardo) {
        prefs.putInt("ritardoVideo", ritardo);
        salva();
    }

    /**
     * posizione x della finestra nel plot XY
     *
     * @return
     */
    public static int getPosizioneXXY() {

        return prefs.getInt("XXY", 0);

    }

    public static void setPosizioneXXY(int posizione) {
        prefs.putInt("XXY", posizione);
        salva();
    }

    /**
     * posizione y della finestra nel plot XY
     *
     * @return
     */
    public static int getPosizioneYXY() {

        return prefs.getInt("YXY", 0);

    }

    public static void setPosizioneYXY(int posizione) {
        prefs.putInt("YXY", posizione);
        salva();
    }

    /**
     * larghezza della finestra plot XY
     *
     * @return larghezza
     */
    public static int getlLarghezzaXY() {

        // The default XY window size is 650 by 650 when nothing has been saved.
        return prefs.getInt("larghezzaXY", 650);

    }

    public static void setLarghezzaXY(int larghezza) {
        prefs.putInt("larghezzaXY", larghezza);
        salva();
    }

    /**
     * altezza della finestra plot XY
     *
     * @return altezza
     */
    public static int getAltezzaXY() {

        return prefs.getInt("altezzaXY", 650);

    }

    public static void setAltezzaXY(int altezza) {
        prefs.putInt("altezzaXY", altezza);
        salva();
    }

    public static void setPrefXyVisibile(boolean visibile, int modo) {
        String chiave = "graficoXyVisibile" + modo;
        prefs.putBoolean(chiave, visibile);
        salva();
    }

    public static boolean getPrefXyVisibile(int modo) {
        String chiave = "graficoXyVisibile" + modo;
        return prefs.getBoolean(chiave, false);
    }

    public static void setPrefModoXy(int modoXy, int modo) {
        String chiave = "modoGraficoXy" + modo;
        prefs.putInt(chiave, modoXy);
        salva();
    }

    public static int getPrefModoXy(int modo) {
        String chiave = "modoGraficoXy" + modo;
        // The XY graph mode defaults to 1, not 0.
        return prefs.getInt(chiave, 1);
    }

    /**
     * recupera l'ultima posizione nota della mappa
     *
     * @return
     */
    public static int getPosizioneMappaX() {
        return prefs.getInt("mappaX", 0);
    }

    public static void setPosizioneMappaX(int posizione) {
        prefs.putInt("mappaX", posizione);
        salva();
    }

    /*
     recupera l'ultimo devive usato
     * @return 
     */
    public static int getUltimoDevice() {
        return prefs.getInt("ultimoDevice", 0);
    }

    /**
     * imposta l'ultimo device usato
     *
     * @param index
     */
    public static void setUltimoDevice(int index) {
        prefs.putInt("ultimoDevice", index);
        salva();
    }

    /**
     * recupera l'ultima posizione nota della mappa
     *
     * @return
     */
    public static int getPosizioneMappaY() {
        return prefs.getInt("mappaY", 0);
    }

    public static void setPosizioneMappaY(int posizione) {
        prefs.putInt("mappaY", posizione);
        salva();
    }

    /**
     * recupera la larghezza corretta della mappa
     *
     * @return
     */
    public static int getlLarghezzaMappa() {

        return prefs.getInt("mappaW", 300);

    }

    public static void setLarghezzaMappa(int larghezza) {
        prefs.putInt("mappaW", larghezza);
        salva();
    }

    /**
     * recupera l'altezza corretta della mappa
     *
     * @return
     */
    public static int getAltezzaMappa() {
        return prefs.getInt("mappaH", 300);
    }

    public static void setAltezzaMappa(int altezza) {
        prefs.putInt("mappaH", altezza);
        salva();
    }

    /**
     * recupera l'ultima posizione nota della tabella
     *
     * @return
     */
    public static int getPosizioneTabellaX() {
        return prefs.getInt("tabellaX", 0);
    }

    public static void setPosizioneTabellaX(int posizione) {
        prefs.putInt("tabellaX", posizione);
        salva();
    }

    /**
     * recupera l'ultima posizione nota della tabella
     *
     * @return
     */
    public static int getPosizioneTabellaY() {
        return prefs.getInt("tabellaY", 0);
    }

    public static void setPosizioneTabellaY(int posizione) {
        prefs.putInt("tabellaY", posizione);
        salva();
    }

    /**
     * recupera la larghezza corretta della tabella
     *
     * @return
     */
    public static int getlLarghezzaTabella() {

        return prefs.getInt("tabellaW", 400);

    }

    public static void setLarghezzaTabella(int larghezza) {
        prefs.putInt("tabellaW", larghezza);
        salva();
    }

    /**
     * recupera l'altezza corretta della tabella
     *
     * @return
     */
    public static int getAltezzaTabella() {
        return prefs.getInt("tabellaH", 300);
    }

    public static void setAltezzaTabella(int altezza) {
        prefs.putInt("tabellaH", altezza);
        salva();
    }

    /**
     * recupera l'ultima posizione della finestra dettagli
     *
     * @return
     */
    public static int getPosizioneDettagliX() {
        return prefs.getInt("dettagliX", 0);
    }

    public static void setPosizioneDettagliX(int posizione) {
        prefs.putInt("dettagliX", posizione);
        salva();
    }

    /**
     * recupera l'ultima posizione della finestra dettagli
     *
     * @return
     */
    public static int getPosizioneDettagliY() {
        // The key starts with an uppercase "D", unlike "dettagliX". Keys are case-sensitive, so
        // both spellings must be kept to read values saved before.
        return prefs.getInt("DettagliY", 0);
    }

    public static void setPosizioneDettagliY(int posizione) {
        prefs.putInt("DettagliY", posizione);
        salva();
    }

    /**
     * recupera l'ultima posizione della finestra stechiometrici
     *
     * @return
     */
    public static int getPosizioneStechioX() {
        return prefs.getInt("stechioX", 0);
    }

    public static void setPosizioneStechioX(int posizione) {
        prefs.putInt("stechioX", posizione);
        salva();
    }

    /**
     * recupera l'ultima posizione della finestra stechiometrici
     *
     * @return
     */
    public static int getPosizioneStechioY() {
        return prefs.getInt("stechioY", 0);
    }

    public static void setPosizioneStechioY(int posizione) {
        prefs.putInt("stechioY", posizione);
        salva();
    }

    /**
     * recupera l'ultima posizione della finestra info
     *
     * @return
     */
    public static int getPosizioneInfoX() {
        return prefs.getInt("infoX", 0);
    }

    public static void setPosizioneInfoX(int posizione) {
        prefs.putInt("infoX", posizione);
        salva();
    }

    /**
     * recupera l'ultima posizione della finestra info
     *
     * @return
     */
    public static int getPosizioneInfoY() {
        return prefs.getInt("infoY", 0);
    }

    public static void setPosizioneInfoY(int posizione) {
        prefs.putInt("infoY", posizione);
        salva();
    }

    /**
     * recupera l'ultima posizione della finestra info
     *
     * @return
     */
    public static int getPosizioneInfoSX() {
        return prefs.getInt("infoSX", 0);
    }

    public static void setPosizioneInfoSX(int posizione) {
        prefs.putInt("infoSX", posizione);
        salva();
    }

    /**
     * recupera l'ultima posizione della finestra info
     *
     * @return
     */
    public static int getPosizioneInfoSY() {
        return prefs.getInt("infoSY", 0);
    }

    public static void setPosizioneInfoSY(int posizione) {
        prefs.putInt("infoSY", posizione);
        salva();
    }

    /**
     * imposta la selezione della combo indicata
     *
     * @param numeroCombo
     * @param selezionato
     */
    public static void setOpzioneStechio(int numeroCombo, int selezionato) {

        String chiave = "stechio" + numeroCombo;
        prefs.putInt(chiave, selezionato);
        salva();
    }

    /**
     * recupera la selezione della combo indicata
     *
     * @param numeroCombo
     * @return
     */
    public static int getOpzioneStechio(int numeroCombo) {
        String chiave = "stechio" + numeroCombo;
        return prefs.getInt(chiave, 0);
    }

    /**
     * imposta il colore di sfondo
     *
     * @param modo vista da impostare
     * @param rgb valore del colore
     */
    public static void setOpzioneSfondo(int modo, int rgb) {
        String chiave = "sfondo" + modo;
        prefs.putInt(chiave, rgb);
        salva();
    }

    /**
     * restituisce il tipo di campionatura da utilzzare per la visuakizzazione
     * del grafico
     *
     * @param modo del grafico
     * @return
     */
    public static boolean getOpzioneCampionatura(int modo) {
        // The key is "decima" + modo, and true (decimation) is the default when nothing is stored.
        String chiave = "decima" + modo;
        return prefs.getBoolean(chiave, true);
    }

    /**
     * imposta il tipo di campionatura da utilizzare per la visualizzare il
     * grafico
     *
     * @param modo
     * @param decima true = decima
     */
    public static void setOpzioneCampionatura(int modo, boolean decima) {
        String chiave = "decima" + modo;
        prefs.putBoolean(chiave, decima);
        salva();
    }

    /**
     * imposta l'opzione apri prima
     *
     * @param aggiorna
     */
    public static void setOpzioneApriPrima(boolean aggiorna) {
        prefs.putBoolean("opzioneApriPrima", aggiorna);
        salva();
    }

    public static boolean getOpzioneApriPrima() {
        return prefs.getBoolean("opzioneApriPrima", true);
    }

    /**
     * imposta se il viewer vine aggiornton senza vincoli
     *
     * @param aggiorna
     */
    public static void setOpzioneAggiornaViewer(boolean aggiorna) {
        prefs.putBoolean("aggiornaViewerSempre", aggiorna);
        salva();
    }

    /**
     * restiutuisce lo stato di aggiornamento del vewer
     *
     * @return
     */
    public static boolean getOpzioneAggiornaViewer() {
        return prefs.getBoolean("aggiornaViewerSempre", false);
    }

    /**
     * Restitisce il colore sfondo
     *
     * @param modo della finestra di cui ottenere lo sfondo
     * @return
     */
    public static int getOpzioneSfondo(int modo) {
        String chiave = "sfondo" + modo;
        // The default is 0, which as an RGB int has alpha 0. It is not the opaque black returned
        // by the XY and map colour getters.
        return prefs.getInt(chiave, 0);
    }

    /**
     *
     * Setta un'opzione di visualizzazione del grafico
     *
     * @param colonna colonna dell'opzione
     * @param canale del grafico
     * @param modo numero del grafico
     * @param selezionato
     */
    public static void setOpzioniGrafico(int colonna, int canale, int modo, boolean selezionato) {
        String chiave;
        // This key layout is shared with getOpzioniGrafico. With modo 10 or more, every part is
        // separated by "-". For example, modo 2, channel 3, column 4 gives "opzione234", and modo
        // 11, channel 3, column 4 gives "opzione11-3-4".
        if (modo < 10) {
            chiave = "opzione" + modo + canale + colonna;
        } else {
            chiave = "opzione" + modo + "-" + canale + "-" + colonna;
        }

        prefs.putBoolean(chiave, selezionato);
        salva();

    }

    public static boolean getPreferenzaSimulazione(int modo) {
        String chiave = "preferenzaSimulazione" + modo;
        return prefs.getBoolean(chiave, false);
    }

    public static void setPreferenzaSimulazione(boolean attiva, int modo) {
        String chiave = "preferenzaSimulazione" + modo;
        prefs.putBoolean(chiave, attiva);
        salva();
    }

    public static int getOpzioneTipoSettaggi() {
        return prefs.getInt("opzione_tipo_settaggi", 0);
    }

    /**
     * restituisce l'opzione di apertura dei settaggi
     */
    public static boolean getOpzioneSettaggi() {
        return prefs.getBoolean("opzione_apertura_settaggi", false);
    }

    /**
     * restituisce lo stato della finestra info
     *
     * @return
     */
    public static boolean getInfoFuori() {
        return prefs.getBoolean("finestraInfoFuori", false);
    }

    public static boolean getInfoVisibile() {
        return prefs.getBoolean("finestraInfoVisibile", false);
    }

    public static void setInfoVisibile(boolean visibile) {
        // There is no salva call here, so the value is flushed only when the Preferences
        // implementation syncs on its own or when a later salva call flushes the node.
        prefs.putBoolean("finestraInfoVisibile", visibile);
    }

    public static void setInfoFuori(boolean fuori) {
        // There is no salva call here. The same flush rule as setInfoVisibile applies.
        prefs.putBoolean("finestraInfoFuori", fuori);
    }

    /**
     * restituisce la visibilita della finestra infoS
     *
     * @return
     */
    public static boolean getInfoSVisibile() {
        return prefs.getBoolean("finestraInfoSVisibile", false);
    }

    public static void setInfoSVisibile(boolean visibile) {
        // There is no salva call here. The same flush rule as setInfoVisibile applies.
        prefs.putBoolean("finestraInfoSVisibile", visibile);
    }

    public static void setOpzioneSettaggi(boolean selezionato) {
        // There is no salva call here. The same flush rule as setInfoVisibile applies.
        prefs.putBoolean("opzione_apertura_settaggi", selezionato);
    }

    /**
     * salva il tipo di settaggi
     *
     * @param tipo
     */
    public static void setOpzioneTipoSettaggi(int tipo) {
        // There is no salva call here. The same flush rule as setInfoVisibile applies.
        prefs.putInt("opzione_tipo_settaggi", tipo);
    }

    /**
     * Ottiene le opzioni di visualizzazione di un grafico
     *
     * @param colonna colonna dell'opzione
     * @param canale del grafico
     * @param modo numero del grafico
     * @return
     */
    public static boolean getOpzioniGrafico(int colonna, int canale, int modo) {
        String chiave;
        // This must build the same key as setOpzioniGrafico. Unset options read as false.
        if (modo < 10) {
            chiave = "opzione" + modo + canale + colonna;
        } else {
            chiave = "opzione" + modo + "-" + canale + "-" + colonna;
        }

        return prefs.getBoolean(chiave, false);
    }

    /**
     *
     * salva l'opzione della combobox selezionata per il grafico
     *
     *
     * @param canale del grafico
     * @param modo modo del grafico
     */
    public static void setOpzioniComboGrafico(int colonna, int canale, int modo, int valore) {
        String chiave;
        // The "2" prefix keeps combo keys apart from the boolean "opzione" keys, which use the
        // same modo, channel and column layout.
        if (modo < 10) {
            chiave = "2opzione" + modo + canale + colonna;
        } else {
            chiave = "2opzione" + modo + "-" + canale + "-" + colonna;
        }

        prefs.putInt(chiave, valore);
        salva();
    }

    /**
     *
     * recupera la selezione della combo box del grafico
     *
     *
     * @param canale del grafico
     * @param modo modo del grafico
     */
    public static int getOpzioniComboGrafico(int colonna, int canale, int modo) {
        String chiave;
        // This must build the same key as setOpzioniComboGrafico.
        if (modo < 10) {
            chiave = "2opzione" + modo + canale + colonna;
        } else {
            chiave = "2opzione" + modo + "-" + canale + "-" + colonna;
        }
        // Column 7 defaults to -1, and all other columns default to 0.
        if (colonna == 7) {
            return prefs.getInt(chiave, -1);
        } else {
            return prefs.getInt(chiave, 0);
        }
    }

    public static void setOpzioniAssiGrafico(int colonna, int canale, int modo, double valore) {
        String chiave;
        // The "AssiOpzione" keys use the same modo, channel and column layout as the other graph
        // options. This must match getOpzioniAssiGrafico.
        if (modo < 10) {
            chiave = "AssiOpzione" + modo + canale + colonna;
        } else {
            chiave = "AssiOpzione" + modo + "-" + canale + "-" + colonna;
        }

        prefs.putDouble(chiave, valore);
        salva();
    }

    /**
     * restituisce la formula math del modo e del numero
     *
     * @param modo
     * @param numero
     * @return
     */
    public static String getMathModo(int modo, int numero) {
        // This key always uses the dash, whatever modo is. For example, modo 3, number 1 gives
        // "MathModo3-1". An unset formula reads as the text "0".
        String chiave = "MathModo" + modo + "-" + numero;

        return prefs.get(chiave, "0");

    }

    public static void setMathModo(int modo, int numero, String formula) {
        String chiave = "MathModo" + modo + "-" + numero;

        // There is no salva call here. The same flush rule as setInfoVisibile applies.
        prefs.put(chiave, formula);

    }

    /**
     * usato per ottenere il nome del modo
     *
     * @param modo
     * @return nome del modo esempio Modo8
     */
    public static String getModoName(int modo) {

        String chiave = "ModoName" + modo;

        // The default uses modo as is. For example, modo 8 reads "Modo8".
        return prefs.get(chiave, "Modo" + modo);

    }

    public static void setModoName(int modo, String nome) {

        String chiave = "ModoName" + modo;

        // There is no salva call here. The same flush rule as setInfoVisibile applies.
        prefs.put(chiave, nome);

    }

    /**
     * recupera il nome della vriabile calcolata nel modo
     *
     * @param modo modo a cui desideri chiedere il nome della math
     * @param numero numero della math
     * @return ritorna il nome salvato oppure quello di default Math1 o Math2
     */
    public static String getMathName(int modo, int numero) {
        String chiave = "MathName" + modo + "-" + numero;
        // Only numero 1 defaults to "Math1". Every other numero, including 0 or 3, defaults to
        // "Math2".
        if (numero == 1) {
            return prefs.get(chiave, "Math1");
        } else {
            return prefs.get(chiave, "Math2");
        }
    }

    /**
     * setta il nome della vriabile calcolata nel modo
     *
     * @param modo
     * @param numero
     * @param nome
     */
    public static void setMathName(int modo, int numero, String nome) {
        String chiave = "MathName" + modo + "-" + numero;
        // There is no salva call here. The same flush rule as setInfoVisibile applies.
        prefs.put(chiave, nome);

    }

    /**
     * fornisce un export delle preferenze per farne un backup
     *
     * @param f file dove salvare
     */
    public static void esporta(File f) {

        // This writes this node and all of its child nodes to f in the Preferences XML format.
        // Failures are only printed, so the caller gets no signal that the export did not
        // complete.
        try {
            OutputStream osTree = new FileOutputStream(f);
            // If exportSubtree throws, the close call below is skipped.
            prefs.exportSubtree(osTree);
            osTree.close();
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
        } catch (BackingStoreException bsEx) {
            bsEx.printStackTrace();
        }
    }

    public static void importa(File f) {
        try {

            // Preferences.importPreferences places each entry by the node path written inside the
            // XML file, not necessarily into prefs. Failures are only printed. The filter cache is
            // not reloaded here.
            FileInputStream fis = new FileInputStream(f);
            Preferences.importPreferences(fis);
            // If importPreferences throws, the close call below is skipped.
            fis.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidPreferencesFormatException e) {
            e.printStackTrace();
        }

    }

    public static double getPreferenzeSimulazioni(int opzione) {
        String chiave = "simulazioni" + opzione;
        // Option 0 defaults to 0, and every other option defaults to 1.
        if (opzione == 0) {
            return prefs.getDouble(chiave, 0);
        }
        return prefs.getDouble(chiave, 1);

    }

    public static void setPreferenzeSimulazioni(int opzione, double valore) {
        String chiave = "simulazioni" + opzione;
        prefs.putDouble(chiave, valore);
        salva();
    }

    public static double getOpzioniAssiGrafico(int colonna, int canale, int modo) {
        String chiave;
        // This must match setOpzioniAssiGrafico.
        if (modo < 10) {
            chiave = "AssiOpzione" + modo + canale + colonna;
        } else {
            chiave = "AssiOpzione" + modo + "-" + canale + "-" + colonna;
        }

        // Columns 9 and 11 default to 0, column 10 defaults to 1000, column 12 defaults to 100,
        // and any other column defaults to 0.
        if (colonna == 9) {
            return prefs.getDouble(chiave, 0);
        }
        if (colonna == 10) {
            return prefs.getDouble(chiave, 1000);
        }

        if (colonna == 11) {
            return prefs.getDouble(chiave, 0);
        }
        if (colonna == 12) {
            return prefs.getDouble(chiave, 100);
        }

        return prefs.getDouble(chiave, 0);
    }

    public static void setMultiCanale(int index, int modo) {

        // There is no salva call here. The same flush rule as setInfoVisibile applies.
        prefs.putInt("MultiSelezionato" + modo, index);
    }

    public static int getMultiCanale(int modo) {
        return prefs.getInt("MultiSelezionato" + modo, 0);
    }

    /**
     * setta l'opzione del modo nella finestra
     *
     * @param opz
     * @param modo
     * @param selezionato
     */
    public static void setOpzioniGenerali(OpzioniGenerali opz, int modo, boolean selezionato) {

        String chiave;

        // The strings chosen here must stay identical to those in getOpzioniGenerali, or a saved
        // option reads back as its default.
        switch (opz) {
            case SINGLE:
                chiave = "single" + modo;
                break;
            case DOUBLLE:
                chiave = "double" + modo;
                break;
            case MULTI:
                chiave = "multi" + modo;
                break;
            case TEMPO_SPAZIO:
                chiave = "tempo" + modo;
                break;
            case DIVISI:
                chiave = "divisi" + modo;
                break;
            case ASSE_X:
                chiave = "asseX" + modo;
                break;
            case ASSE_Y:
                chiave = "asseY" + modo;
                break;
            case AUTOSCALING:
                chiave = "autoS" + modo;
                break;
            case GRIGLIA_H:
                chiave = "grigliaH" + modo;
                break;

            case GRIGLIA_V:
                chiave = "grigliaV" + modo;
                break;
            // SFONDO and MULTI_CH have no case of their own, so they share the single key "vuoto"
            // for every modo.
            default:
                chiave = "vuoto";
        }
        prefs.putBoolean(chiave, selezionato);
        salva();
    }

    public static boolean getOpzioniGenerali(OpzioniGenerali opz, int modo) {

        String chiave;

        // Each case returns its own default. SINGLE, AUTOSCALING, GRIGLIA_H and GRIGLIA_V start
        // true, and the rest start false.
        switch (opz) {
            case SINGLE:
                chiave = "single" + modo;
                return prefs.getBoolean(chiave, true);

            case DOUBLLE:
                chiave = "double" + modo;
                return prefs.getBoolean(chiave, false);

            case MULTI:
                chiave = "multi" + modo;
                return prefs.getBoolean(chiave, false);

            case TEMPO_SPAZIO:
                chiave = "tempo" + modo;
                return prefs.getBoolean(chiave, false);

            case DIVISI:
                chiave = "divisi" + modo;
                return prefs.getBoolean(chiave, false);

            case ASSE_X:
                chiave = "asseX" + modo;
                return prefs.getBoolean(chiave, false);

            case ASSE_Y:
                chiave = "asseY" + modo;
                return prefs.getBoolean(chiave, false);

            case AUTOSCALING:
                chiave = "autoS" + modo;
                return prefs.getBoolean(chiave, true);

            case GRIGLIA_H:
                chiave = "grigliaH" + modo;
                return prefs.getBoolean(chiave, true);

            case GRIGLIA_V:
                chiave = "grigliaV" + modo;
                return prefs.getBoolean(chiave, true);
            // SFONDO and MULTI_CH land here and read the shared "vuoto" key.
            default:
                chiave = "vuoto";
                return prefs.getBoolean(chiave, false);
        }

    }

    /**
     * The order of the constants matters only where something depends on ordinal(). The keys above
     * use the names given in the switch cases, not the ordinals.
     */
    public enum OpzioniGenerali {

        SINGLE, DOUBLLE, MULTI, TEMPO_SPAZIO, DIVISI, ASSE_X, ASSE_Y, AUTOSCALING, SFONDO, GRIGLIA_H, GRIGLIA_V, MULTI_CH;

    }

    /**
     * Stores the filter setting of one channel type and then reloads the cache. The value is the
     * selector that getLunghezzaFiltro(int, vt) turns into a frequency, with 0..6 as the
     * recognised values. Types not listed in the switch are ignored, but salva and cacheValori
     * still run.
     */
    public static void setLunghezzaFiltro(DanasDataStructureConstants.ValueType vt, int numeroPunti) {
        System.out.println("filtro");
        switch (vt) {
            case RPM:
                prefs.putInt("filtroRpm", numeroPunti);
                break;

            case SPEED1:
                prefs.putInt("filtroSpeed1", numeroPunti);
                break;

            case SPEED2:
                prefs.putInt("filtroSpeed2", numeroPunti);
                break;

            case ANALOG1:
                prefs.putInt("filtroAnalog1", numeroPunti);
                break;

            case ANALOG2:
                prefs.putInt("filtroAnalog2", numeroPunti);
                break;

            case ANALOG3:
                prefs.putInt("filtroAnalog3", numeroPunti);
                break;

            case ANALOG4:
                prefs.putInt("filtroAnalog4", numeroPunti);
                break;

            case ANALOG5:
                prefs.putInt("filtroAnalog5", numeroPunti);
                break;

            case ANALOG6:
                prefs.putInt("filtroAnalog6", numeroPunti);
                break;

            case ANALOG7:
                prefs.putInt("filtroAnalog7", numeroPunti);
                break;

            case ANALOG8:
                prefs.putInt("filtroAnalog8", numeroPunti);
                break;

            case dRPM:
                prefs.putInt("filtrodRpm", numeroPunti);
                break;

            case dSPEED1:
                prefs.putInt("filtrodSpeed1", numeroPunti);
                break;

            case dSPEED2:
                prefs.putInt("filtrodSpeed2", numeroPunti);
                break;

            case dANALOG1:
                prefs.putInt("filtrodAnalog1", numeroPunti);
                break;

            case dANALOG2:
                prefs.putInt("filtrodAnalog2", numeroPunti);
                break;

            case dANALOG3:
                prefs.putInt("filtrodAnalog3", numeroPunti);
                break;

            case dANALOG4:
                prefs.putInt("filtrodAnalog4", numeroPunti);
                break;

            case dANALOG5:
                prefs.putInt("filtrodAnalog5", numeroPunti);
                break;

            case dANALOG6:
                prefs.putInt("filtrodAnalog6", numeroPunti);
                break;

            case dANALOG7:
                prefs.putInt("filtrodAnalog7", numeroPunti);
                break;

            case dANALOG8:
                prefs.putInt("filtrodAnalog8", numeroPunti);
                break;
            case GEARS:
                prefs.putInt("filtroGears", numeroPunti);
                break;
            case R_GEARS:
                // The key is spelled "filtroRGearsa". cacheValori reads the same spelling, so both
                // must change together.
                prefs.putInt("filtroRGearsa", numeroPunti);
                break;
            case MATH1:
                prefs.putInt("filtroMath1", numeroPunti);
                break;
            case MATH2:
                prefs.putInt("filtroMath2", numeroPunti);
                break;
            case MULTI:
                prefs.putInt("filtroMulti", numeroPunti);
                break;
            case MULTI2:
                prefs.putInt("filtroMulti2", numeroPunti);
                break;
            case MULTI3:
                prefs.putInt("filtroMulti3", numeroPunti);
                break;
            case MULTI4:
                prefs.putInt("filtroMulti4", numeroPunti);
                break;
            case MULTI5:
                prefs.putInt("filtroMulti5", numeroPunti);
                break;
            case MULTI6:
                prefs.putInt("filtroMulti6", numeroPunti);
                break;
            case MULTI7:
                prefs.putInt("filtroMulti7", numeroPunti);
                break;
            case MULTI8:
                prefs.putInt("filtroMulti8", numeroPunti);
                break;
            case MULTI9:
                prefs.putInt("filtroMulti9", numeroPunti);
                break;
            case MULTI10:
                prefs.putInt("filtroMulti10", numeroPunti);
                break;
            default:
                break;
        }

        // The flush comes first, so that the cache reload below and later reads both see the new
        // value.
        salva();
        // Without this reload, getLunghezzaFiltro(vt) would keep returning the old value.
        cacheValori();
    }

    /**
     * viene usata per caricare i dati dalle preferences in modo da far si che
     * non se debba andare a leggere tuttle le volte
     */
    public static void cacheValori() {

        // The index order here does not follow the switch order of the setter. Speed1 is 0, Speed2
        // is 1 and Rpm is 2, and the d-variants follow the same pattern at 11..13.
        // getLunghezzaFiltro(vt) relies on this exact mapping, so both places must change
        // together.
        valoriFiltri[0] = prefs.getInt("filtroSpeed1", 0);
        valoriFiltri[1] = prefs.getInt("filtroSpeed2", 0);
        valoriFiltri[2] = prefs.getInt("filtroRpm", 0);

        valoriFiltri[3] = prefs.getInt("filtroAnalog1", 0);
        valoriFiltri[4] = prefs.getInt("filtroAnalog2", 0);
        valoriFiltri[5] = prefs.getInt("filtroAnalog3", 0);
        valoriFiltri[6] = prefs.getInt("filtroAnalog4", 0);
        valoriFiltri[7] = prefs.getInt("filtroAnalog5", 0);
        valoriFiltri[8] = prefs.getInt("filtroAnalog6", 0);
        valoriFiltri[9] = prefs.getInt("filtroAnalog7", 0);
        valoriFiltri[10] = prefs.getInt("filtroAnalog8", 0);

        valoriFiltri[11] = prefs.getInt("filtrodSpeed1", 0);
        valoriFiltri[12] = prefs.getInt("filtrodSpeed2", 0);
        valoriFiltri[13] = prefs.getInt("filtrodRpm", 0);

        valoriFiltri[14] = prefs.getInt("filtrodAnalog1", 0);
        valoriFiltri[15] = prefs.getInt("filtrodAnalog2", 0);
        valoriFiltri[16] = prefs.getInt("filtrodAnalog3", 0);
        valoriFiltri[17] = prefs.getInt("filtrodAnalog4", 0);
        valoriFiltri[18] = prefs.getInt("filtrodAnalog5", 0);
        valoriFiltri[19] = prefs.getInt("filtrodAnalog6", 0);
        valoriFiltri[20] = prefs.getInt("filtrodAnalog7", 0);
        valoriFiltri[21] = prefs.getInt("filtrodAnalog8", 0);

        valoriFiltri[22] = prefs.getInt("filtroGears", 0);
        valoriFiltri[23] = prefs.getInt("filtroRGearsa", 0);

        valoriFiltri[24] = prefs.getInt("filtroMath1", 0);
        valoriFiltri[25] = prefs.getInt("filtroMath2", 0);

        valoriFiltri[26] = prefs.getInt("filtroMulti", 0);
        valoriFiltri[27] = prefs.getInt("filtroMulti2", 0);
        valoriFiltri[28] = prefs.getInt("filtroMulti3", 0);
        valoriFiltri[29] = prefs.getInt("filtroMulti4", 0);
        valoriFiltri[30] = prefs.getInt("filtroMulti5", 0);
        valoriFiltri[31] = prefs.getInt("filtroMulti6", 0);
        valoriFiltri[32] = prefs.getInt("filtroMulti7", 0);
        valoriFiltri[33] = prefs.getInt("filtroMulti8", 0);
        valoriFiltri[34] = prefs.getInt("filtroMulti9", 0);
        valoriFiltri[35] = prefs.getInt("filtroMulti10", 0);
    }

    public static int getLunghezzaFiltro(DanasDataStructureConstants.ValueType vt) {
        // Each case returns the slot filled by cacheValori for that key. For example, RPM is slot
        // 2 and dRPM is slot 13. Types without a slot return 0.
        switch (vt) {
            case RPM:
                return valoriFiltri[2];

            case SPEED1:
                return valoriFiltri[0];

            case SPEED2:
                return valoriFiltri[1];

            case ANALOG1:
                return valoriFiltri[3];

            case ANALOG2:
                return valoriFiltri[4];

            case ANALOG3:
                return valoriFiltri[5];

            case ANALOG4:
                return valoriFiltri[6];

            case ANALOG5:
                return valoriFiltri[7];

            case ANALOG6:
                return valoriFiltri[8];

            case ANALOG7:
                return valoriFiltri[9];

            case ANALOG8:
                return valoriFiltri[10];

            case dRPM:
                return valoriFiltri[13];

            case dSPEED1:
                return valoriFiltri[11];

            case dSPEED2:
                return valoriFiltri[12];

            case dANALOG1:
                return valoriFiltri[14];

            case dANALOG2:
                return valoriFiltri[15];

            case dANALOG3:
                return valoriFiltri[16];

            case dANALOG4:
                return valoriFiltri[17];

            case dANALOG5:
                return valoriFiltri[18];

            case dANALOG6:
                return valoriFiltri[19];

            case dANALOG7:
                return valoriFiltri[20];

            case dANALOG8:
                return valoriFiltri[21];

            case GEARS:
                return valoriFiltri[22];

            case R_GEARS:
                return valoriFiltri[23];

            case MATH1:
                return valoriFiltri[24];

            case MATH2:
                return valoriFiltri[25];
            case MULTI:
                return valoriFiltri[26];
            case MULTI2:
                return valoriFiltri[27];
            case MULTI3:
                return valoriFiltri[28];
            case MULTI4:
                return valoriFiltri[29];
            case MULTI5:
                return valoriFiltri[30];
            case MULTI6:
                return valoriFiltri[31];
            case MULTI7:
                return valoriFiltri[32];
            case MULTI8:
                return valoriFiltri[33];
            case MULTI9:
                return valoriFiltri[34];
            case MULTI10:
                return valoriFiltri[35];


            default:
                return 0;

        }

    }

    /**
     * @param centesimi centesimi correnti, 0 viene trattato come 1
     * @param vt valore canale corrente
     * @return numero di punti del filtro, sempre dispari
     */
    public static int getLunghezzaFiltro(int centesimi, DanasDataStructureConstants.ValueType vt) {
        // 50 is used only when the stored selector is outside 0..6.
        int frequenza = 50;
        int dato = 0;

        dato = getLunghezzaFiltro(vt);
        // The stored selector maps to a frequency: 0→100, 1→20, 2→10, 3→7, 4→5, 5→2, 6→1.
        switch (dato) { // si riprende la tipologia di frequenza usata
            case 0:
                frequenza = 100;
                break;
            case 1:
                frequenza = 20;
                break;
            case 2:
                frequenza = 10;
                break;
            case 3:
                frequenza = 7;
                break;
            case 4:
                frequenza = 5;
                break;
            case 5:
                frequenza = 2;
                break;
            case 6:
                frequenza = 1;
                break;
        }

        // Zero is replaced by 1 so that the division below never divides by zero.
        if (centesimi == 0) {
            centesimi = 1;
        }
        int numeroPunti = 1;
        // The result is (100 / frequenza) / (2 · centesimi), truncated. For example, with
        // frequency 1 and centesimi 1 it is 100/2 = 50. With frequency 1 and centesimi 5 it is
        // 100/10 = 10. With frequency 100 and centesimi 1 it is 1/2 = 0.5, which truncates to 0.
        numeroPunti = (int) (((1d / frequenza * 100) / (2.0 * centesimi)));

        // An even count is raised by one so the filter window has a centre point. For example, 50
        // becomes 51, 10 becomes 11 and 0 becomes 1.
        if (numeroPunti % 2 == 0) {
            numeroPunti++;
        }
        return numeroPunti;

    }

    /**
     * restiute lo spessore linea della mappa
     *
     * @return
     */
    public static int getPrefSpessoreLineaMappa() {

        return prefs.getInt("dimensioneLineaMappa", 2);

    }

    /**
     * imposta il colore dello sfondo della mappa
     *
     * @param rgb
     */
    public static void setPrefColoreSfonfdoMappa(int rgb) {
        prefs.putInt("coloreSfondoMappa", rgb);
        salva();
    }

    public static int getPrefColoreSfonfdoMappa() {
        // The default is opaque black, as with the XY background.
        return prefs.getInt("coloreSfondoMappa", Color.BLACK.getRGB());
    }

    /**
     * imposta il colore del testo della mappa
     *
     * @param rgb
     */
    public static void setPrefColoreTestoMappa(int rgb) {
        prefs.putInt("coloreTestoMappa", rgb);
        salva();
    }

    public static int getPrefColoreTestoMappa() {
        return prefs.getInt("coloreTestoMappa", Color.WHITE.getRGB());
    }

    /**
     * imposta la dimensione del traguardo
     *
     * @param size
     */
    public static void setPrefDimensioneTraguardo(int size) {
        prefs.putInt("dimensioneTraguardo", size);
        salva();
    }

    /**
     * indica l'offset del GPS
     *
     * @return
     */
    public static int getPrefOffsetGPS() {
        // The key contains a space. It must be written the same way in the setter.
        return (prefs.getInt("offset GPS", 0));
    }

    public static void setPrefOffsetGPS(int offset) {
        prefs.putInt("offset GPS", offset);
        salva();
    }

    /**
     * restuisce la dimensionje del traguardo
     *
     * @return
     */
    public static int getPrefsetPrefDimensioneTraguardo() {
        // The target size defaults to 70 when nothing has been saved.
        return prefs.getInt("dimensioneTraguardo", 70);
    }

    /**
     * imposta il minimo per la legenda della mappa
     *
     * @param min
     */
    public static void setPrefMinimoLegenda(float min) {
        prefs.putFloat("minimoLegendaMappa", min);
        salva();
    }

    /**
     * Restituisce il minimo per la legenda della mappa
     *
     * @return
     */
    public static float getPrefMinimoLegenda() {
        return prefs.getFloat("minimoLegendaMappa", 0);
    }

    /**
     * imposta il massimo per la legenda della mappa
     *
     * @param max
     */
    public static void setPrefMassimoLegenda(float max) {
        prefs.putFloat("massimoLegendaMappa", max);
        salva();
    }

    /**
     * Restituisce il massimo per la legenda della mappa
     *
     * @return
     */
    public static float getPrefMassimoLegenda() {
        // The legend defaults to the range 0..1023 when nothing has been saved.
        return prefs.getFloat("massimoLegendaMappa", 1023);
    }

    public static void setPrefVisibleLegenda(boolean visible) {
        prefs.putBoolean("legendaMappaVisibile", visible);
        salva();
    }

    public static boolean getPrefVisibleLegenda() {
        return prefs.getBoolean("legendaMappaVisibile", true);
    }

    /**
     * determina la visibilita dalla mappa
     *
     * @param visible
     */
    public static void setPrefVisibleMappa(boolean visible) {
        prefs.putBoolean("mappaVisibile", visible);
        salva();
    }

    /**
     * mappa visibile
     *
     * @return
     */
    public static boolean getPrefVisibleMappa() {
        return prefs.getBoolean("mappaVisibile", true);
    }

    /**
     * indica al principio di visualizzare le icone a video oppure no
     *
     * @param visible
     */
    public static void setPrefVisibleIcone(boolean visible) {
        prefs.putBoolean("IconeVisibili", visible);
        salva();
    }

    /**
     * indica se l'allarme dell'acqua debba suonare o meno
     *
     * @return
     */
    public static boolean getPrefWaterAlarm() {
        return prefs.getBoolean("waterAlarm", true);
    }

    /**
     * indica se l'allarme dell'acqua debba suonare o meno
     *
     * @param selezionata
     *
     */
    public static void setPrefWaterAlarm(boolean selezionata) {
        prefs.putBoolean("waterAlarm", selezionata);
        salva();
    }

    /**
     * indica se il primo allarme debba suonare o meno
     *
     * @return
     */
    public static boolean getPrefAlarm1() {
        return prefs.getBoolean("attivoAlarm1", true);
    }

    public static void setPrefAlarm1(boolean selezionata) {
        prefs.putBoolean("attivoAlarm1", selezionata);
        salva();
    }

    /**
     * indica se il secondo allarme debba suonare o meno
     *
     * @return
     */
    public static boolean getPrefAlarm2() {
        return prefs.getBoolean("attivoAlarm2", true);
    }

    public static void setPrefAlarm2(boolean selezionata) {
        prefs.putBoolean("attivoAlarm2", selezionata);
        salva();
    }

    /**
     * indica se l'allarme della tensione batteria debba suonare o meno
     *
     * @return
     */
    public static boolean getPrefBatteryAlarm() {
        return prefs.getBoolean("batteryAlarm", true);
    }

    public static void setPrefBatteryAlarm(boolean selezionata) {
        prefs.putBoolean("batteryAlarm", selezionata);
        salva();
    }

    /**
     * indica se al principio del programa le icone debbano essere visibili
     *
     * @return
     */
    public static boolean getPrefVisibleIcone() {
        return prefs.getBoolean("IconeVisibili", true);
    }

    /**
     * determina la visibilita della barra di stato
     *
     * @param visible
     */
    public static void setPrefVisibleBarraStato(boolean visible) {
        prefs.putBoolean("barraStato", visible);
        salva();
    }

    /**
     * barra di stato visibile
     *
     * @return
     */
    public static boolean getPrefVisibleBarraStato() {
        return prefs.getBoolean("barraStato", true);
    }

    /**
     * tasti giri uniti
     *
     * @param visible
     */
    public static void setPrefTastiGiriUniti(boolean visible) {
        prefs.putBoolean("tastiGiriUniti", visible);
        salva();
    }

    /**
     * tasti giri uniti
     *
     * @return
     */
    public static boolean getPrefTastiGiriUniti() {
        return prefs.getBoolean("tastiGiriUniti", false);
    }

    /**
     * mappa in finestra separato
     *
     * @param visible
     */
    public static void setPrefMappaFuori(boolean visible) {
        prefs.putBoolean("mappaFuori", visible);
        salva();
    }

    /**
     * mappa Esterna
     *
     * @return
     */
    public static boolean getPrefMappaFuori() {
        return prefs.getBoolean("mappaFuori", false);
    }

    //tabella
    /**
     * determina la visibilita della tabella
     *
     * @param visible
     */
    public static void setPrefVisibleTabella(boolean visible) {
        prefs.putBoolean("TabellaVisibile", visible);
        salva();
    }

    /**
     * tabella visibile
     *
     * @return
     */
    public static boolean getPrefVisibleTabella() {
        return prefs.getBoolean("TabellaVisibile", true);
    }

    /**
     * tabella in finestra separata
     *
     * @param visible
     */
    public static void setPrefTabellaFuori(boolean visible) {
        prefs.putBoolean("tabellaFuori", visible);
        salva();
    }

    /**
     * tabella Esterna
     *
     * @return
     */
    public static boolean getPrefTabellaFuori() {
        return prefs.getBoolean("tabellaFuori", false);
    }

    /**
     * gestione del video
     *
     * @param visible
     */
    public static void setPrefVisibleVideo(boolean visible) {
        prefs.putBoolean("videoVisibile", visible);
        salva();
    }

    /**
     * indica se il video sia visibile
     *
     * @return
     */
    public static boolean getPrefVisibleVideo() {
        return prefs.getBoolean("videoVisibile", false);
    }

    /**
     * indica se il video debba cercare il traguardo
     *
     * @param visible
     */
    public static void setPrefTrovaTraguardi(boolean visible) {
        prefs.putBoolean("trovaTraguardi", visible);
        salva();
    }

    /**
     * indica se il video debba cercare il traguardo
     *
     * @return
     */
    public static boolean getPrefTrovaTraguardi() {
        return prefs.getBoolean("trovaTraguardi", false);
    }

    /**
     * indica la posizione dello split orizzontale
     *
     * @param size
     */
    public static void setPrefSxDxSize(int size) {
        prefs.putInt("posizioneSplitOrizzontale", size);
        salva();
    }

    /**
     * restituisce la posizione dello split orizzontale
     *
     * @return
     */
    public static int getPrefSxDxSize() {
        return prefs.getInt("posizioneSplitOrizzontale", 400);
    }

    /**
     * indica la posizione dello split verticale
     *
     * @param size
     */
    public static void setPrefSuGiuSize(int size) {
        prefs.putInt("posizioneSplitVerticale", size);
        salva();
    }

    /**
     * indica la posizione dello split verticale
     *
     * @return
     */
    public static int getPrefSuGiuSize() {
        return prefs.getInt("posizioneSplitVerticale", 400);
    }

    /**
     * indica la larghezza del main
     *
     * @param size
     */
    public static void setPrefWidth(int size) {
        prefs.putInt("larghezzaMain", size);
        salva();
    }

    public static int getPrefWidth() {
        return prefs.getInt("larghezzaMain", 1024);
    }

    /**
     * indica l'altezza del main
     *
     * @param size
     */
    public static void setPrefHeight(int size) {
        prefs.putInt("altezzaMain", size);
        salva();
    }

    public static int getPrefHeight() {
        return prefs.getInt("altezzaMain", 768);
    }

    /**
     * imposta la cartella default
     *
     * @param tipo chiave della cartella
     * @param path percorso della cartella
     */
    public static void setPrefDirectory(String tipo, String path) {
        // tipo is the key itself, normally one of the directory constants at the top. Any other
        // string creates a separate key.
        prefs.put(tipo, path);
        salva();
    }

    /**
     * restituisce la cartella default
     *
     * @param tipo chiave della cartella
     */
    public static String getPrefDirectory(String tipo) {
        // Returns null when no directory has been saved for tipo. Callers must handle null.
        return prefs.get(tipo, null);
    }

    /**
     * indica linguaggio delle preferenze
     *
     * @param lang
     */
    public static void setPrefLanguage(String lang) {
        prefs.put("language", lang);
        salva();
    }

    public static String getPrefLanguage() {
        // Language defaults to "it" when nothing has been saved.
        return prefs.get("language", "it");
    }

    /**
     * indica la porta COM
     *
     * @param porta
     */
    public static void setPrefCom(String porta) {
        prefs.put("portaCom", porta);
        salva();
    }

    public static String getPrefCom() {
        // Returns null when no port has been saved.
        return prefs.get("portaCom", null);
    }

    public static void setVideoWidth(double width) {
        prefs.putDouble("videoWidth", width);
        salva();
    }

    /**
     * indica la larghezza della finestra del video
     *
     * @return
     */
    public static double getVideoWidth() {
        // A width or height of 0 is the default when nothing has been saved.
        return prefs.getDouble("videoWidth", 0);
    }

    /**
     * indica l'altezza della finestra del video
     *
     * @param height
     */
    public static void setVideoHeight(double height) {
        prefs.putDouble("videoHeight", height);
        salva();
    }

    public static double getVideoHeight() {
        return prefs.getDouble("videoHeight", 0);
    }

    /**
     * imposta la velocita del video
     *
     * @param rate
     */
    public static void setVideoRate(float rate) {
        prefs.putFloat("videoRate", rate);
        salva();
    }

    public static float getVideoRate() {
        return prefs.getFloat("videoRate", 1);
    }

    /**
     * indica LOOP ABILITATO
     *
     * @param loop
     */
    public static void setVideoLoop(boolean loop) {
        prefs.putBoolean("videoLoop", loop);
        salva();
    }

    public static boolean getVideoLoop() {
        return prefs.getBoolean("videoLoop", true);
    }

    /**
     * indica se il video usa la dimensione originale
     *
     * @param dimOriginale
     */
    public static void setVideoOriginal(boolean dimOriginale) {
        prefs.putBoolean("videoOriginal", dimOriginale);
        salva();
    }

    public static boolean getVideoOriginal() {
        return prefs.getBoolean("videoOriginal", true);
    }

    public static void resetAll() {
        try {
            // clear removes only the keys of this node, not those of child nodes. The cache in
            // valoriFiltri keeps its old values until cacheValori runs.
            prefs.clear();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes all pending changes of the node to the backing store. A BackingStoreException is
     * swallowed, so a setter returns normally even if nothing was persisted.
     */
    private static void salva() {
        try {
            prefs.flush();
        } catch (BackingStoreException e) {
        }
    }
}
