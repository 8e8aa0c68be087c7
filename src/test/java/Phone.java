import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MapBrowser in MicroEmulator, headless, against the map server stand-in of stubs/, and
 * acts as its user: keys, pointer and commands go in as the phone hands them on.
 */
class Phone
{
    static final int PORT = 8090;
    static Process server;

    MapBrowser midlet;
    BrowserCanvas canvas;

    Phone() throws Exception {
        // The server is started once per JVM, and only when nothing listens on the port yet, so a
        // server that is already running is reused.
        if (server == null && !listening()) {
            // Runs the source file with the java of the JVM running the tests, given the port and
            // "100".
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/MapServer.java",
                                        Integer.toString(PORT), "100")
                .redirectErrorStream(true).redirectOutput(new File("target/mapserver.log")).start();
            // The server is stopped when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        }
        // Waits up to 30 s for the server to listen.
        for (int i = 0; i < 300 && !listening(); i++) {
            Thread.sleep(100);
        }
        // With the system class loader, the MIDlet's classes are the tests' own, so commands such
        // as MapBrowser.INDEX_CMD are the same objects on both sides.
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "MapBrowser.jad", "MapBrowser"});
        midlet = (MapBrowser)MIDletBridge.getCurrentMIDlet();
        // Waits up to 10 s for startApp to build the canvas and show it.
        for (int i = 0; i < 100 && (midlet.canvas == null || current() != midlet.canvas); i++) {
            Thread.sleep(100);
        }
        canvas = midlet.canvas;
        // Tests start only once the first screen of tiles has been drawn.
        idle();
    }

    static boolean listening() {
        // A successful connect means the server listens. The socket is closed again at once.
        try (Socket socket = new Socket("localhost", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Waits until the map has drawn every tile on the screen.
     */
    void idle() throws InterruptedException {
        Thread.sleep(50);
        canvas.serviceRepaints();
        // The tiles must finish within 10 s, or the test fails.
        for (int i = 0; i < 200 && canvas.busy; i++) {
            Thread.sleep(50);
        }
        assertTrue("tiles still loading", !canvas.busy);
    }

    /**
     * The map as it paints now, its pixels row by row.
     */
    int[] screen() {
        int width = canvas.getWidth();
        Image screen = Image.createImage(width, canvas.getHeight());
        // Paints into an image of its own rather than reading the display.
        canvas.paint(screen.getGraphics());
        int[] rgb = new int[width*canvas.getHeight()];
        screen.getRGB(rgb, 0, width, 0, 0, width, canvas.getHeight());
        return rgb;
    }

    int pixel(int x, int y) {
        // The mask drops the alpha byte.
        return screen()[y*canvas.getWidth() + x] & 0xFFFFFF;
    }

    /**
     * Whether the selection's colour is painted on the map at x, y or within two pixels of it.
     */
    boolean marked(int x, int y) {
        int[] screen = screen();
        for (int i = -2; i <= 2; i++) {
            for (int j = -2; j <= 2; j++) {
                // Points closer than two pixels to the screen's edge fall outside the array.
                if ((screen[(y + j)*canvas.getWidth() + x + i] & 0xFFFFFF) == BrowserCanvas.SELECTION_COLOR) {
                    return true;
                }
            }
        }
        return false;
    }

    Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    void key(int keyCode) throws InterruptedException {
        access().keyPressed(keyCode);
        access().keyReleased(keyCode);
        idle();
    }

    boolean offers(Command c) throws Exception {
        // getCommands is not public, so it is reached by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        return ((Vector)commands.invoke(current())).contains(c);
    }

    /**
     * Gives a command that the screen on show offers.
     */
    void command(Command c) throws Exception {
        // Fails rather than send a command the screen on show does not offer.
        assertTrue(c.getLabel() + " offered", offers(c));
        access().commandAction(c, current());
        idle();
    }

    /**
     * Chooses item i of the list on show.
     */
    void choose(int i) throws Exception {
        List list = (List)current();
        list.setSelectedIndex(i, true);
        // SELECT_COMMAND is what an implicit list hands on when an item is chosen.
        access().commandAction(List.SELECT_COMMAND, list);
        idle();
    }

    /**
     * Text of the alert on show, which is then dismissed.
     */
    String alert() throws Exception {
        Alert alert = (Alert)current();
        access().commandAction(Alert.DISMISS_COMMAND, alert);
        // The alert goes away later, so this waits up to 5 s for it.
        for (int i = 0; i < 100 && current() == alert; i++) {
            Thread.sleep(50);
        }
        return alert.getString();
    }
}
