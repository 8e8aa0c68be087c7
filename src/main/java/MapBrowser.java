/*
 * Entry point of the map application. On the first start it reads the server address, city, level
 * count, zoom, tile size and map size from the application properties. It then loads the stored
 * settings and the bundled index file and creates the canvas that shows the map. The shared
 * Command objects live here, so every screen adds the same instances and listeners compare them by
 * identity. Other screens call error to show an alert and quit to end the application.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet: reads the map's properties, the settings and the indices, and opens the map.
 */
public class MapBrowser extends MIDlet
{
    /**
     * Each label comes from Locale. The command type (SCREEN, OK, BACK, HELP, EXIT) and the
     * priority guide where the device places the command, with lower numbers first.
     */
    static final Command SEARCH_CMD = new Command(Locale.current.getResource("Search"), Command.SCREEN, 1);
    static final Command SELECT_CMD = new Command(Locale.current.getResource("Select"), Command.OK, 1);
    static final Command BACK_CMD = new Command(Locale.current.getResource("Back"), Command.BACK, 1);
    static final Command ALL_CMD = new Command(Locale.current.getResource("All"), Command.SCREEN, 2);
    static final Command ZOOM_IN_CMD = new Command(Locale.current.getResource("Zoom in"), Command.SCREEN, 1);
    static final Command ZOOM_OUT_CMD = new Command(Locale.current.getResource("Zoom out"), Command.SCREEN, 2);
    static final Command NEXT_CMD = new Command(Locale.current.getResource("Next"), Command.SCREEN, 3);
    static final Command INFO_CMD = new Command(Locale.current.getResource("Info"), Command.SCREEN, 4);
    static final Command CLEAN_CMD = new Command(Locale.current.getResource("Clean"), Command.SCREEN, 5);
    static final Command INDEX_CMD = new Command(Locale.current.getResource("Index"), Command.SCREEN, 6);
    static final Command SETTINGS_CMD = new Command(Locale.current.getResource("Settings"), Command.SCREEN, 7);
    static final Command HELP_CMD = new Command(Locale.current.getResource("Help"), Command.HELP, 8);
    static final Command ABOUT_CMD = new Command(Locale.current.getResource("About"), Command.SCREEN, 9);
    static final Command QUIT_CMD = new Command(Locale.current.getResource("Quit"), Command.EXIT, 10);

    /**
     * Base address of the map server; a tile is at url + level + "/" + city + row + "_" + column
     * + ".png".
     */
    String url;
    String city;
    /**
     * Level 1 is the coarsest, levels the most detailed; zoom is the scale from one to the next.
     */
    int levels;
    int zoom;
    /**
     * Tile size, and the map's size at the most detailed level, in pixels.
     */
    int cell;
    int width;
    int height;
    Settings settings;
    Vector indices;
    BrowserCanvas canvas;

    /**
     * startApp runs again after each pause, so the null check on canvas limits loading to the
     * first start. A missing or non-numeric property makes parseInt throw NumberFormatException
     * out of this method.
     */
    protected void startApp() throws MIDletStateChangeException {
        if (canvas == null) {
            url = getAppProperty("url");
            city = getAppProperty("city");
            levels = Integer.parseInt(getAppProperty("levels"));
            zoom = Integer.parseInt(getAppProperty("zoom"));
            cell = Integer.parseInt(getAppProperty("cell"));
            width = Integer.parseInt(getAppProperty("width"));
            height = Integer.parseInt(getAppProperty("height"));
            try {
                settings = Settings.load();
                // The index file is read from the application's own resources. A failure in the
                // record store or in parsing is turned into a MIDletStateChangeException, which
                // refuses the start.
                indices = Index.load(getClass().getResourceAsStream("/indices.txt"));
            } catch (Exception e) {
                throw new MIDletStateChangeException(e.toString());
            }
            // Created last, so every field above is set when the canvas receives this midlet.
            canvas = new BrowserCanvas(this);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * The alert stays until the user dismisses it, after which the display moves to next.
     */
    void error(String message, Displayable next) {
        Alert alert = new Alert(null, message, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(this).setCurrent(alert, next);
    }

    /**
     * destroyApp is called first because the platform does not call it after notifyDestroyed.
     */
    void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
