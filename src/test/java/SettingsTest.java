/*
 * Drives the settings form through a Phone and checks both outcomes. A valid change brings back
 * the same canvas, takes effect at once and is what Settings.load returns. A cache size of zero or
 * blank raises an alert, keeps the form open and leaves the stored flags unchanged.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SettingsTest
{
    @Test
    public void newFlagsCountAtOnceAndAllIsSavedForTheNextStart() throws Exception {
        Phone phone = new Phone();
        BrowserCanvas canvas = phone.canvas;
        phone.command(MapBrowser.SETTINGS_CMD);
        SettingsForm form = (SettingsForm)phone.current();
        // Defaults: the first box is off and the second is on.
        assertFalse(form.flags.isSelected(0));
        assertTrue(form.flags.isSelected(1));
        form.flags.setSelectedIndex(0, true);
        form.flags.setSelectedIndex(2, true);
        form.cacheSize.setString("20");
        phone.command(MapBrowser.SELECT_CMD);
        // The canvas that existed before the change comes back, not a new one.
        assertSame(canvas, phone.current());
        // the arrows scroll a quarter screen; the focus would take two presses to scroll it once
        phone.key(canvas.getKeyCode(Canvas.RIGHT));
        phone.key(canvas.getKeyCode(Canvas.RIGHT));
        // Two right presses must move x by 2*44*4 = 352, so each press moves it by 176.
        assertEquals(2*44*4, canvas.x);
        // what the next start loads (headless, the record store lasts as long as the emulator)
        Settings saved = Settings.load();
        // Box i is bit 1<<i: boxes 0, 1 and 2 give 1 | 2 | 4 = 7.
        assertEquals(1 | 2 | 4, saved.flags);
        assertEquals(20, saved.cacheSize);
    }

    @Test
    public void zeroOrEmptyCacheSizeIsRefused() throws Exception {
        Phone phone = new Phone();
        phone.command(MapBrowser.SETTINGS_CMD);
        SettingsForm form = (SettingsForm)phone.current();
        form.flags.setSelectedIndex(0, true);
        form.cacheSize.setString("0");
        phone.command(MapBrowser.SELECT_CMD);
        assertEquals("The number of tiles kept must be above zero", phone.alert());
        assertSame(form, phone.current());
        form.cacheSize.setString("");
        phone.command(MapBrowser.SELECT_CMD);
        // The alert for the empty string is read but its text isn't checked.
        phone.alert();
        assertSame(form, phone.current());
        // 2 means only the second box's bit is set, so box 0 was saved by neither refused attempt.
        assertEquals(2, Settings.load().flags);
    }
}
