/*
 * Asks for the start of a name within one index. On Search it opens a list of matches, passing the
 * text lower-cased and this form as the list's parent. Back returns to the screen that opened the
 * form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Asks for the first letters of a name and lists the objects of the index whose names start
 * with them, in any case.
 */
public class SearchForm extends Form implements CommandListener
{
    BrowserCanvas canvas;
    Index index;
    Displayable parent;
    TextField text;

    SearchForm(BrowserCanvas canvas, Index index, Displayable parent)
    {
        super(index.name);
        this.canvas = canvas;
        this.index = index;
        this.parent = parent;
        // The typed length is capped by the list's MAX_LENGTH.
        text = new TextField(Locale.current.getResource("Name"), "", IndexList.MAX_LENGTH, TextField.ANY);
        append(text);
        addCommand(MapBrowser.SEARCH_CMD);
        addCommand(MapBrowser.BACK_CMD);
        setCommandListener(this);
        Display.getDisplay(canvas.browser).setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == MapBrowser.SEARCH_CMD) {
            new IndexList(canvas, index, text.getString().toLowerCase(), this);
        } else {
            Display.getDisplay(canvas.browser).setCurrent(parent);
        }
    }
}
