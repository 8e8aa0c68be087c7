/*
 * Shows a title over a block of text, and any command, here only Back, returns to the given parent
 * screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class HelpForm extends Form implements CommandListener
{
    MapBrowser browser;
    Displayable parent;

    /**
     * It makes itself current as soon as it is built, so callers need not keep a reference.
     */
    HelpForm(MapBrowser mapBrowser, String title, String text, Displayable parent) 
    {
        super(title);
        browser = mapBrowser; 
        this.parent = parent;
        append(text);
        addCommand(MapBrowser.BACK_CMD);
        setCommandListener(this);
        Display.getDisplay(browser).setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        Display.getDisplay(browser).setCurrent(parent);
    }
}
