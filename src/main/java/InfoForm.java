/*
 * Shows one map object with its name as title and its info text, then starts a background fetch of
 * its picture from the map server and appends the image when the body arrives. Select hands the
 * object alone to the canvas and brings the canvas forward. Back puts the screen that opened the
 * form on show again. The form is the fetch's receiver, so the picture is appended whenever the
 * body arrives.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

/**
 * Tells about an object: its info, and its picture once fetched from the map server.
 */
public class InfoForm extends Form implements CommandListener, Receiver
{
    BrowserCanvas canvas;
    Index index;
    Location location;
    Displayable parent;

    /**
     * Builds the form and makes it current at once; parent is what Back returns to.
     */
    InfoForm(BrowserCanvas canvas, Index index, Location location, Displayable parent)
    {
        super(location.name);
        this.canvas = canvas;
        this.index = index;
        this.location = location;
        this.parent = parent;
        if (location.info != null) {
            append(location.info);
        }
        if (location.image != null) {
            // The image path is joined directly onto the server's base url, and the fetch runs on
            // its own thread, so the form shows before the picture.
            new InternetConnection(canvas.browser.url + location.image, this);
        }
        addCommand(MapBrowser.SELECT_CMD);
        addCommand(MapBrowser.BACK_CMD);
        setCommandListener(this);
        Display.getDisplay(canvas.browser).setCurrent(this);
    }

    /**
     * Called on the fetch thread with the whole body; only the first length bytes of data are
     * decoded.
     */
    public void received(String url, byte[] data, int length) {
        append(Image.createImage(data, 0, length));
    }

    public void failure(String url) {
        System.out.println("Failed to load image " + url);
    }

    /**
     * Select shows the object alone on the map; Back returns to parent.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == MapBrowser.SELECT_CMD) {
            // A one-element array makes this object the whole selection.
            canvas.setPositions(index, new Location[] { location });
            Display.getDisplay(canvas.browser).setCurrent(canvas);
        } else {
            Display.getDisplay(canvas.browser).setCurrent(parent);
        }
    }
}
