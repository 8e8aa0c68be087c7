/*
 * Holds the user-visible texts in a table keyed by short names, in one shared instance that
 * commands and screens read through getResource. The table is built from a single array of
 * alternating keys and texts. Most keys are the English text itself. Long texts, such as the help
 * and about pages, and the settings labels use a separate short key.
 */
import java.util.Hashtable;

/**
 * The texts shown to the user, looked up by key; English only.
 */
public class Locale
{
    static final Locale current = new Locale(new String[] {
        "Index", "Index",
        "No items", "No items",
        "About", "About",
        "AboutText", "MapBrowser 1.0\nA city map for the phone, with indices of its objects.",
        "Help", "Help",
        "HelpText", "Arrows and 1-4, 6-9 move the focus rectangle, or the map at the most detailed level. "
            + "* or Zoom in shows the focus area closer, # or Zoom out goes back. "
            + "Press the screen to move the focus, drag it to move the map. "
            + "Index lists the map's objects to search and show on the map. "
            + "5 or Next circles the next selected point, 0 or Fire tells about it.",
        "No current point", "No current point",
        "No points selected", "No points selected",
        "Search", "Search",
        "Select", "Select",
        "Back", "Back",
        "All", "All",
        "Zoom in", "Zoom in",
        "Zoom out", "Zoom out",
        "Next", "Next",
        "Info", "Info",
        "Clean", "Clean",
        "Settings", "Settings",
        "Quit", "Quit",
        "Name", "Name starts with",
        "Scroll", "Arrows scroll the map",
        "Fit", "Show an object at its level",
        "Blink", "Blinking selection",
        "Cache size", "Tiles kept",
        "Wrong cache size", "The number of tiles kept must be above zero",
    });

    Hashtable resources = new Hashtable();

    /**
     * Takes entries in pairs: each even position is a key and the next position its text. An
     * odd-length array throws on its last key. A repeated key keeps its later text.
     */
    Locale(String[] texts) {
        for (int i = 0; i < texts.length; i += 2) {
            resources.put(texts[i], texts[i+1]);
        }
    }

    /**
     * Returns null for a key that is not in the table.
     */
    String getResource(String key) {
        return (String)resources.get(key);
    }
}
