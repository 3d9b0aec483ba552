/*
 * Runs StringTable on a two-language test file: '*' header lines become the lang names, line ends
 * are stripped, and a language with fewer lines leaves the rest empty.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** StringTable's '*' header lines, CRLF line ends, and a language whose text ends early. */
public class StringTableRulesTest {
    private static final String FILE = "/two-languages.txt";

    @Test
    public void headersCrlfAndEarlyEnd() {
        StringTable table = new StringTable(FILE, 0);
        assertArrayEquals(new String[] { "English", "中文" }, table.lang);
        assertEquals("en0", table.lines[0]); // the mark after the headers is dropped
        assertEquals("en25", table.lines[25]);

        table.loadLang(1);
        assertEquals("语0", table.lines[0]);
        assertEquals("语9", table.lines[9]);
        assertEquals("", table.lines[10]);
        assertEquals("", table.lines[25]);
        // The loaded language, or a negative id, reloads nothing.
        table.lines[0] = "kept";
        table.loadLang(1);
        table.loadLang(-1);
        assertEquals("kept", table.lines[0]);
        table.loadLang(0);
        assertEquals("en1", table.lines[1]);
        assertEquals("en25", table.lines[25]);

        // Only a byte-order mark is dropped: a first load of another language keeps its first character.
        assertEquals("语0", new StringTable(FILE, 1).lines[0]);
    }
}
