/*
 * Checks the map canvas through the emulated phone. It covers the first screen of tiles, moving
 * the focus and the view with keys, zooming one level at a time, pointer press and drag, the Help
 * and About pages, and quitting. Each input is followed by idle, so the canvas fields focusX,
 * focusY, x and y are asserted only after the tiles are drawn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MapTest
{
    @Test
    public void startShowsTheFirstScreenOfTiles() throws Exception {
        Phone phone = new Phone();
        assertSame(phone.canvas, phone.current());
        assertEquals(1, phone.canvas.level);
        // After the first paint, the tiles at 0,0 and 1,2 are cached.
        assertTrue(phone.canvas.getImage(0, 0) != null && phone.canvas.getImage(1, 2) != null);
        // the stand-in's tiles have a light grey border: column 1 starts at x 100
        assertEquals(0xC0C0C0, phone.pixel(100, 50));
        // Away from the border, the tile pixel at 50,50 is white.
        assertEquals(0xFFFFFF, phone.pixel(50, 50));
    }

    @Test
    public void keysMoveTheFocusAndScrollTheView() throws Exception {
        Phone phone = new Phone();
        BrowserCanvas canvas = phone.canvas;
        int focusX = canvas.focusX;
        phone.key(Canvas.KEY_NUM4);
        // Key 4 moves the focus left by 176, while the view's x stays 0.
        assertEquals(focusX - 176, canvas.focusX);
        assertEquals(0, canvas.x);
        phone.key(canvas.getKeyCode(Canvas.RIGHT));
        phone.key(Canvas.KEY_NUM9);
        // After Right and 9, the view has scrolled to 4*44, 4*55.
        assertEquals(4*44, canvas.x);
        assertEquals(4*55, canvas.y);
        phone.key(Canvas.KEY_STAR);
        phone.key(Canvas.KEY_STAR);
        int x = canvas.x;
        phone.key(Canvas.KEY_NUM6);
        // After two zoom-ins the map is at the most detailed level, where key 6 moves the view
        // itself by 44.
        assertEquals(x + 44, canvas.x);
    }

    @Test
    public void zoomGoesOneLevelAtATime() throws Exception {
        Phone phone = new Phone();
        BrowserCanvas canvas = phone.canvas;
        assertFalse(phone.offers(MapBrowser.ZOOM_OUT_CMD));
        int focusX = canvas.focusX;
        phone.command(MapBrowser.ZOOM_IN_CMD);
        assertEquals(2, canvas.level);
        // At level 2 the view's x equals the focus's earlier x, and the tile under the corner, in
        // 200-pixel steps, is loaded.
        assertEquals(focusX, canvas.x);
        assertTrue(canvas.getImage(canvas.x/200, canvas.y/200) != null);
        phone.key(Canvas.KEY_STAR);
        assertEquals(3, canvas.level);
        // Level 3 is the last, so Zoom in is withdrawn; # goes back one level.
        assertFalse(phone.offers(MapBrowser.ZOOM_IN_CMD));
        phone.key(Canvas.KEY_POUND);
        assertEquals(2, canvas.level);
        phone.command(MapBrowser.ZOOM_OUT_CMD);
        assertEquals(1, canvas.level);
        assertFalse(phone.offers(MapBrowser.ZOOM_OUT_CMD));
        assertTrue(phone.offers(MapBrowser.ZOOM_IN_CMD));
    }

    @Test
    public void pressMovesTheFocusAndDragMovesTheMap() throws Exception {
        Phone phone = new Phone();
        BrowserCanvas canvas = phone.canvas;
        // A press at 50,60 moves the focus to 200,240, and a drag to 30,40 moves the view to
        // 80,80. Calling idle lets the canvas repaint between the events.
        phone.access().pointerPressed(50, 60);
        phone.idle();
        assertEquals(200, canvas.focusX);
        assertEquals(240, canvas.focusY);
        phone.access().pointerDragged(30, 40);
        phone.idle();
        assertEquals(80, canvas.x);
        assertEquals(80, canvas.y);
    }

    @Test
    public void helpAndAboutShowTheirTextsAndGoBack() throws Exception {
        Phone phone = new Phone();
        phone.command(MapBrowser.HELP_CMD);
        Form help = (Form)phone.current();
        assertEquals("Help", help.getTitle());
        // The help page's first item is the HelpText resource itself.
        assertEquals(Locale.current.getResource("HelpText"), ((StringItem)help.get(0)).getText());
        phone.command(MapBrowser.BACK_CMD);
        assertSame(phone.canvas, phone.current());
        phone.command(MapBrowser.ABOUT_CMD);
        assertEquals("About", phone.current().getTitle());
        phone.command(MapBrowser.BACK_CMD);
        assertSame(phone.canvas, phone.current());
    }

    @Test
    public void quitEndsTheMidlet() throws Exception {
        Phone phone = new Phone();
        phone.command(MapBrowser.QUIT_CMD);
        // After Quit the emulator holds no context for the midlet, which shows that
        // notifyDestroyed took effect.
        assertNull(MIDletBridge.getMIDletContext(phone.midlet));
    }
}
