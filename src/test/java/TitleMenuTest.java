/*
 * Steps the title menu with 54 and 52, MIDP's codes for the 6 and 4 keys, and with Game.LEFT and
 * Game.RIGHT, expecting indexes 0 to 5 with wrapping at both ends.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2: left and right on the title walk the menu 0-5 and wrap both ways. */
public class TitleMenuTest {
    private static void key(int key, int expected) throws Exception {
        Game.key(key, "titleMenuIndex", expected);
    }

    @Test
    public void walksAndWraps() throws Exception {
        Game.start();
        Game.title();
        assertEquals(0, Game.i("titleMenuIndex"));
        for (int index = 1; index <= 5; index++) {
            key(54, index);
        }
        key(54, 0);
        key(52, 5);
        // From 5, LEFT must give 0, and from 0, RIGHT must give 5; each is a wrap.
        key(Game.LEFT, 0);
        key(Game.RIGHT, 5);
    }
}
