/*
 * Lists the names of the browser's indices and opens the chosen one as an IndexList with an empty
 * prefix; Back, or a command with no item selected, returns to the map canvas.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class GroupList extends List implements CommandListener
{
    BrowserCanvas canvas;
    GroupList(BrowserCanvas canvas) 
    { 
        super(Locale.current.getResource("Index"), List.IMPLICIT);
        this.canvas = canvas;
        Vector indices = canvas.browser.indices;
        for (int i = 0, n = indices.size(); i < n; i++) { 
            Index indx = (Index)indices.elementAt(i);
            append(indx.name, null);
        }
        addCommand(MapBrowser.SELECT_CMD); 
        addCommand(MapBrowser.BACK_CMD);
        setCommandListener(this);
        Display.getDisplay(canvas.browser).setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        // In an IMPLICIT list, choosing an item fires List.SELECT_COMMAND, which also reaches this
        // branch; list positions match positions in indices because every index was appended in
        // order.
        if (c != MapBrowser.BACK_CMD) { 
            int i = getSelectedIndex();
            if (i >= 0) { 
                new IndexList(canvas, 
                              (Index)canvas.browser.indices.elementAt(i), 
                              "", 
                              this);
                return;
            }
        }
        Display.getDisplay(canvas.browser).setCurrent(canvas);
    }
}
