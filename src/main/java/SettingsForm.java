/*
 * Shows the stored flags as a multiple-choice group and the cache size as a numeric field, both
 * read from the midlet's settings. On Select it checks the size, rebuilds the flags from the
 * checked boxes, stores the size, saves to the record store and returns to the map. Back returns
 * without changing anything. A bad size or a failed save shows an error alert and keeps this form
 * on screen.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Edits the settings: the flags count at once, the cache size from the next start.
 */
public class SettingsForm extends Form implements CommandListener
{
    /**
     * Labels of the flags 1, 2 and 4, in that order.
     */
    static final String[] FLAGS = { "Scroll", "Fit", "Blink" };

    BrowserCanvas canvas;
    ChoiceGroup flags;
    TextField cacheSize;

    SettingsForm(BrowserCanvas canvas)
    {
        super(Locale.current.getResource("Settings"));
        this.canvas = canvas;
        Settings settings = canvas.browser.settings;
        flags = new ChoiceGroup(null, Choice.MULTIPLE);
        // Box i stands for bit 1 << i, so the boxes map to flags 1, 2 and 4. For example, flags 6
        // = 2 + 4 checks Fit and Blink.
        for (int i = 0; i < FLAGS.length; i++) {
            flags.append(Locale.current.getResource(FLAGS[i]), null);
            flags.setSelectedIndex(i, (settings.flags & (1 << i)) != 0);
        }
        append(flags);
        cacheSize = new TextField(Locale.current.getResource("Cache size"),
                                  Integer.toString(settings.cacheSize), 4, TextField.NUMERIC);
        append(cacheSize);
        addCommand(MapBrowser.SELECT_CMD);
        addCommand(MapBrowser.BACK_CMD);
        setCommandListener(this);
        Display.getDisplay(canvas.browser).setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == MapBrowser.SELECT_CMD) {
            int size;
            try {
                // An empty field fails to parse and becomes 0, so it takes the same error path as
                // a zero or negative size.
                size = Integer.parseInt(cacheSize.getString());
            } catch (NumberFormatException e) {
                size = 0;
            }
            if (size <= 0) {
                canvas.browser.error(Locale.current.getResource("Wrong cache size"), this);
                return;
            }
            Settings settings = canvas.browser.settings;
            // The flags are rebuilt from zero, so any bit other than the three listed is cleared.
            settings.flags = 0;
            for (int i = 0; i < FLAGS.length; i++) {
                if (flags.isSelected(i)) {
                    settings.flags |= 1 << i;
                }
            }
            settings.cacheSize = size;
            // The new values are already in the shared settings object when save runs, so they
            // stay in use for this session even if saving fails.
            try {
                settings.save();
            } catch (Exception e) {
                canvas.browser.error(e.toString(), this);
                return;
            }
        }
        Display.getDisplay(canvas.browser).setCurrent(canvas);
    }
}
