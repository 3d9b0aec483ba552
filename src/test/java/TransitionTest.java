/*
 * Clears level 8 through LevelClearTest.clear and checks the transition's ticks: 29 is seen, 31 to
 * 49 never are, and 100 is.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.TreeSet;

import org.junit.Test;

/** The transition's ticks: a level with no intro text skips from tick 30 to 50. */
public class TransitionTest {
    @Test
    public void levelWithoutIntroSkipsTheText() throws Exception {
        Game.newGame();
        Game.level(8, 1);
        TreeSet<Integer> ticks = LevelClearTest.clear();
        assertEquals(9, Game.i("level"));
        assertTrue(ticks.contains(29));
        // subSet(31, 50) covers 31 to 49, so tick 50 itself may be seen.
        assertTrue(ticks.subSet(31, 50).isEmpty());
        assertTrue(ticks.contains(100));
        // Tick 30 loaded lev9: its first actor is type 7, on a scrolling board.
        assertEquals(7, Game.i(Game.enemy(0), "type"));
        assertEquals(1, Game.i("scrollMode"));
        assertEquals(-1, Game.i("levelResult"));
        assertEquals(5, Game.i("screenState"));
    }
}
