/*
 * Checks the info screen through the emulated phone. Opened from an index list, it shows the
 * object's text at once and its picture once fetched, and Select puts that object alone on the
 * map. Opened for the current point on the map, it is reached by Info, key 0 and Fire, and Back
 * returns to the map each time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class InfoTest
{
    @Test
    public void objectFromAListShowsItsInfoAndPicture() throws Exception {
        Phone phone = new Phone();
        phone.command(MapBrowser.INDEX_CMD);
        phone.choose(IndexTest.SIGHTS);
        phone.choose(1); // Castle, with info and image
        InfoForm form = (InfoForm)phone.current();
        assertEquals("Castle", form.getTitle());
        assertEquals("The old castle on the hill, open every day.", ((StringItem)form.get(0)).getText());
        // The picture arrives on the fetch thread, so the test polls up to 100 times every 50 ms
        // until a second item appears.
        for (int i = 0; i < 100 && form.size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(100, ((ImageItem)form.get(1)).getImage().getWidth());
        phone.command(MapBrowser.SELECT_CMD);
        assertSame(phone.canvas, phone.current());
        assertEquals(1, phone.canvas.selection.length);
        assertEquals("Castle", phone.canvas.selection[0].name);
    }

    @Test
    public void currentPointOpensItsInfoByInfoKeyZeroAndFire() throws Exception {
        Phone phone = new Phone();
        BrowserCanvas canvas = phone.canvas;
        IndexTest.showAllSights(phone);
        phone.key(Canvas.KEY_NUM5);
        phone.command(MapBrowser.INFO_CMD);
        assertEquals("Cathedral", phone.current().getTitle());
        phone.command(MapBrowser.BACK_CMD);
        assertSame(canvas, phone.current());
        phone.key(Canvas.KEY_NUM0);
        assertEquals("Cathedral", phone.current().getTitle());
        phone.command(MapBrowser.BACK_CMD);
        // Fire is sent as the key code the canvas maps to that game action, since Fire has no
        // fixed code.
        phone.key(canvas.getKeyCode(Canvas.FIRE));
        assertEquals("Cathedral", phone.current().getTitle());
    }
}
