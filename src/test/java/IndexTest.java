/*
 * Drives the application through the emulated phone to check the index screens. It covers going
 * down a group of lists and back, showing one object centred at the level where it fits, selecting
 * all points of an index, stepping through the selected points, cleaning the selection and
 * blinking. Object positions are map pixels at the most detailed level; marks at level 1 are
 * checked at those values divided by 4. The constants give the order of the top-level indices in
 * the bundled file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class IndexTest
{
    static final int SIGHTS = 0;
    static final int PARKS = 1;
    static final int TRANSPORT = 2;

    /**
     * Opens the Sights index and selects all its points, which leaves the map on show.
     */
    static void showAllSights(Phone phone) throws Exception {
        phone.command(MapBrowser.INDEX_CMD);
        phone.choose(SIGHTS);
        phone.command(MapBrowser.ALL_CMD);
    }

    @Test
    public void listsGoDownAGroupAndBack() throws Exception {
        Phone phone = new Phone();
        phone.command(MapBrowser.INDEX_CMD);
        List indices = (List)phone.current();
        // Transport is a group, so choosing it opens another list of indices rather than objects.
        assertEquals(3, indices.size());
        phone.choose(TRANSPORT);
        List transport = (List)phone.current();
        assertEquals("Transport", transport.getTitle());
        phone.choose(1);
        assertEquals("Stations", phone.current().getTitle());
        assertEquals("South Station", ((List)phone.current()).getString(1));
        // Each Back returns to the same screen object that was shown before, not a new one.
        phone.command(MapBrowser.BACK_CMD);
        assertSame(transport, phone.current());
        phone.command(MapBrowser.BACK_CMD);
        assertSame(indices, phone.current());
        phone.command(MapBrowser.BACK_CMD);
        assertSame(phone.canvas, phone.current());
    }

    @Test
    public void oneObjectIsShownCentredAtTheLevelWhereItFits() throws Exception {
        Phone phone = new Phone();
        BrowserCanvas canvas = phone.canvas;
        phone.command(MapBrowser.INDEX_CMD);
        phone.choose(SIGHTS);
        phone.choose(4); // Central Market, 560,760
        assertSame(canvas, phone.current());
        // With the default flag 2, the object is shown at level 3, and only zooming out is
        // offered.
        assertEquals(3, canvas.level);
        // The view's corner sits 88 and 110 pixels before the object, e.g. 560 - 88 = 472, so the
        // object lands at screen 88,110. The mark is looked for 5 pixels to the left of that
        // point.
        assertEquals(560 - 88, canvas.x);
        assertEquals(760 - 110, canvas.y);
        assertTrue(phone.marked(88 - 5, 110));
        assertTrue(phone.offers(MapBrowser.ZOOM_OUT_CMD));
        assertFalse(phone.offers(MapBrowser.ZOOM_IN_CMD));
        // a polyline wider than the map at level 1 is shown there
        phone.command(MapBrowser.INDEX_CMD);
        phone.choose(TRANSPORT);
        phone.choose(0);
        phone.choose(0); // Tram 1, through 900,600 and 1500,650
        assertEquals(1, canvas.level);
        // The mark is checked at 1000,608, on the segment from 900,600 to 1500,650: 600 +
        // 50*100/600 gives 608. The point is taken relative to the view's corner and divided by 4.
        assertTrue(phone.marked((1000 - canvas.x)/4, (608 - canvas.y)/4));
        assertFalse(phone.offers(MapBrowser.ZOOM_OUT_CMD));
        assertTrue(phone.offers(MapBrowser.ZOOM_IN_CMD));
        // without flag 2 the level stays
        phone.midlet.settings.flags = 0;
        phone.command(MapBrowser.INDEX_CMD);
        phone.choose(PARKS);
        phone.choose(0); // Castle Garden, 760,340 to 900,460
        // Without flag 2 the level stays 1, but the object is still centred. Its centre x 830 is
        // the midpoint of 760 and 900, and 88*4 turns 88 screen pixels at level 1 into map pixels.
        assertEquals(1, canvas.level);
        assertEquals(830 - 88*4, canvas.x);
        assertTrue(phone.marked((760 - canvas.x)/4, (400 - canvas.y)/4));
    }

    @Test
    public void allSelectsEveryPointListed() throws Exception {
        Phone phone = new Phone();
        showAllSights(phone);
        assertSame(phone.canvas, phone.current());
        // All five Sights objects become the selection, and Central Market is marked at 560/4,
        // 760/4.
        assertEquals(5, phone.canvas.selection.length);
        assertTrue(phone.marked(560/4, 760/4));
        assertTrue(phone.offers(MapBrowser.NEXT_CMD));
    }

    @Test
    public void nextCirclesTheSelectedPointsOnTheScreen() throws Exception {
        Phone phone = new Phone();
        phone.key(Canvas.KEY_NUM5);
        // With nothing selected or current, keys 5 and 0 show alerts instead of acting.
        assertEquals("No points selected", phone.alert());
        phone.key(Canvas.KEY_NUM0);
        assertEquals("No current point", phone.alert());
        showAllSights(phone);
        // Info is not offered right after All, only once a point has been made current.
        assertFalse(phone.offers(MapBrowser.INFO_CMD));
        // on the screen at level 1: Cathedral (3) and Central Market (4)
        phone.key(Canvas.KEY_NUM5);
        // Points 0 to 2 are off the screen and skipped. Next goes on to 4, and the following 5
        // wraps back to 3.
        assertEquals(3, phone.canvas.currSelection);
        // The circle is looked for 7 pixels up and left of the Cathedral's screen position 700/4,
        // 520/4.
        assertTrue(phone.marked(700/4 - 7, 520/4 - 7));
        phone.command(MapBrowser.NEXT_CMD);
        assertEquals(4, phone.canvas.currSelection);
        phone.key(Canvas.KEY_NUM5);
        assertEquals(3, phone.canvas.currSelection);
        assertTrue(phone.offers(MapBrowser.INFO_CMD));
    }

    @Test
    public void cleanRemovesTheSelection() throws Exception {
        Phone phone = new Phone();
        showAllSights(phone);
        phone.key(Canvas.KEY_NUM5);
        phone.command(MapBrowser.CLEAN_CMD);
        // Clean sets the selection to null rather than an empty array, and withdraws Clean, Next
        // and Info.
        assertNull(phone.canvas.selection);
        assertFalse(phone.marked(560/4, 760/4));
        assertFalse(phone.offers(MapBrowser.CLEAN_CMD));
        assertFalse(phone.offers(MapBrowser.NEXT_CMD));
        assertFalse(phone.offers(MapBrowser.INFO_CMD));
    }

    @Test
    public void selectionBlinksUntilCleaned() throws Exception {
        Phone phone = new Phone();
        BrowserCanvas canvas = phone.canvas;
        // Flags 4 turns on blinking alone. The colour is sampled, must differ 1.5 seconds later,
        // and must then hold still for 2.5 seconds after Clean.
        phone.midlet.settings.flags = 4;
        phone.command(MapBrowser.INDEX_CMD);
        phone.choose(SIGHTS);
        phone.choose(0);
        showAllSights(phone);
        int color = canvas.selectionColor;
        Thread.sleep(1500);
        assertNotEquals(color, canvas.selectionColor);
        phone.command(MapBrowser.CLEAN_CMD);
        color = canvas.selectionColor;
        Thread.sleep(2500);
        assertEquals(color, canvas.selectionColor);
    }
}
