/*
 * Lists the objects of one index whose lowercased names start with a prefix, and acts on the
 * chosen one. A group (type 0) opens a nested list, and other objects are shown on the map or in
 * an InfoForm. All shows every listed object at once, and Search opens a SearchForm for this
 * index.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class IndexList extends List implements CommandListener
{
    BrowserCanvas canvas;
    Index index;
    String prefix;
    Displayable parent;

    static final int MAX_LENGTH = 32;

    IndexList(BrowserCanvas canvas, Index index, String prefix, Displayable parent) 
    { 
        super(index.name, List.IMPLICIT);
        this.canvas = canvas;
        this.index = index;
        this.prefix = prefix;
        this.parent = parent;
        for (int i = 0; i < index.objects.length; i++) { 
            // Names are lowercased before the test, so the prefix must be lowercase to match; an
            // empty prefix keeps every object.
            if (index.objects[i].name.toLowerCase().startsWith(prefix)) { 
                append(index.objects[i].name, null);
            }
        }
        // With no matches the list is never shown, and the error is reported over parent instead.
        if (size() == 0) { 
            canvas.browser.error(Locale.current.getResource("No items"), parent);
        } else { 
            addCommand(MapBrowser.SEARCH_CMD); 
            addCommand(MapBrowser.SELECT_CMD); 
            addCommand(MapBrowser.BACK_CMD);
            if (index.type == 1) { 
                addCommand(MapBrowser.ALL_CMD); 
            }
            setCommandListener(this);
            Display.getDisplay(canvas.browser).setCurrent(this);
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == MapBrowser.SEARCH_CMD) { 
            new SearchForm(canvas, index, this);
        } else if (c == MapBrowser.ALL_CMD) { 
            // The array is sized by size() because the same filter built the list, so every
            // matching object fits exactly.
            Location[] loc = new Location[size()];
            int j = 0;
            for (int i = 0; i < index.objects.length; i++) {
                if (index.objects[i].name.toLowerCase().startsWith(prefix)) { 
                    loc[j++] = index.objects[i];
                }
            }
            canvas.setPositions(index, loc);
            Display.getDisplay(canvas.browser).setCurrent(canvas);
        } else if (c != MapBrowser.BACK_CMD) {
            int i = getSelectedIndex();
            if (i >= 0) { 
                // For example, prefix "b" over apple, banana and berry with i = 1: j 0 fails the
                // test, j 1 matches and i drops to 0, and j 2 matches and i drops to -1, so j
                // stops at berry.
                int j;
                // find the i-th object matching the prefix
                for (j = 0; !index.objects[j].name.toLowerCase().startsWith(prefix) || --i >= 0; j++);
                if (index.type == 0) {
                    new IndexList(canvas, (Index)index.objects[j], "", this);
                } else { 
                    // Objects with neither info nor image go straight to the map as a one-item
                    // selection; the others first show an InfoForm.
                    if (index.objects[j].info == null && index.objects[j].image == null) { 
                        canvas.setPositions(index, new Location[] { index.objects[j] });
                        Display.getDisplay(canvas.browser).setCurrent(canvas);
                    } else { 
                        new InfoForm(canvas, index, index.objects[j], this);
                    }
                }
                return;
            }
        } else {
            Display.getDisplay(canvas.browser).setCurrent(parent);
        }
    }
}
