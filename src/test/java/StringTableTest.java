/*
 * Reads the game's own StringTable by reflection once the title shows, and checks its size, that
 * it has no headers, and which lines feed the UI. It then builds a second table through the
 * MIDlet's class loader and compares every line.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 19: the game's language file gives its 26 strings. */
public class StringTableTest {
    @Test
    public void languageFileOfTheGame() throws Exception {
        Game.start();
        Game.title();
        Object table = Game.get("textResource");
        String[] lines = (String[]) Game.field(table.getClass(), "lines").get(table);
        assertEquals(26, lines.length);
        // The game's file has no '*' headers, so the lang array is empty.
        assertEquals(0, ((String[]) Game.field(table.getClass(), "lang").get(table)).length);
        assertEquals("操作说明", lines[0].substring(0, 4));
        assertEquals(lines[23], ((javax.microedition.lcdui.Command) Game.get("formBackCommand")).getLabel());
        assertEquals(lines[20], Game.get("creditsText"));
        assertEquals("", lines[9]);
        // A table of its own, through the MIDlet's class loader, reads the same strings.
        Object own = Game.load("StringTable").getConstructor(String.class, int.class)
                .newInstance("/res/language/Aimee.txt", 0);
        own.getClass().getMethod("loadLang", int.class).invoke(own, 0);
        // Loading language 0 into a fresh table must give the running game's lines.
        assertArrayEquals(lines, (String[]) Game.field(own.getClass(), "lines").get(own));
    }
}
