/*
 * Drives a search through a Phone and checks its two outcomes: matching names are listed and each
 * one opens, or an alert appears when nothing matches. The shared helper goes from the index to
 * the sights entry, opens the search form, types the letters and runs the search.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class SearchTest
{
    static SearchForm search(Phone phone, String letters) throws Exception {
        phone.command(MapBrowser.INDEX_CMD);
        phone.choose(IndexTest.SIGHTS);
        // SEARCH_CMD is issued twice: here it opens the form, and after the letters are set it
        // runs the search.
        phone.command(MapBrowser.SEARCH_CMD);
        SearchForm form = (SearchForm)phone.current();
        form.text.setString(letters);
        phone.command(MapBrowser.SEARCH_CMD);
        return form;
    }

    @Test
    public void listsTheObjectsWhoseNamesStartWithTheLetters() throws Exception {
        Phone phone = new Phone();
        // "cA" differs in case from both names, so the test expects matching to ignore case and to
        // keep Castle before Cathedral.
        search(phone, "cA");
        List found = (List)phone.current();
        assertEquals(2, found.size());
        assertEquals("Castle", found.getString(0));
        assertEquals("Cathedral", found.getString(1));
        phone.choose(1);
        assertEquals("Cathedral", phone.current().getTitle());
    }

    @Test
    public void noMatchAlertsOverTheForm() throws Exception {
        Phone phone = new Phone();
        SearchForm form = search(phone, "Cz");
        assertEquals("No items", phone.alert());
        // The alert leaves the same form current rather than a results list.
        assertSame(form, phone.current());
    }
}
