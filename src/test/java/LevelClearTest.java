/*
 * Forces every actor of the level in play into state 5 and checks that play passes through screen
 * state 13 to the next level, with its score, soft key, new actors and music. clear() does the
 * forcing and records which frameCount values the transition showed, and TransitionTest reuses it
 * for its own level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.TreeSet;

import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;

import org.junit.Test;

/** Job 8: defeating every actor of a level leads through the transition to the next level. */
public class LevelClearTest {
    /** Defeats every actor of the level in play and returns the ticks the transition showed. */
    static TreeSet<Integer> clear() throws Exception {
        Game.between(() -> {
            for (int slot = 0; slot < 8; slot++) {
                // Type 13 marks an empty slot (NewGameTest expects it after the last actor), so
                // only real actors are set to state 5 with timer 0.
                if (Game.i(Game.enemy(slot), "type") != 13) {
                    Game.set(Game.enemy(slot), "state", 5);
                    Game.set(Game.enemy(slot), "timer", 0);
                }
            }
        });
        Game.await("the transition", () -> Game.i("screenState") == 13, 3000);
        TreeSet<Integer> ticks = new TreeSet<>();
        // Polls every 10 ms for as long as the transition lasts, and the set keeps each tick once,
        // so callers can ask whether a given tick such as 5 or 40 was reached.
        while (Game.i("screenState") == 13) {
            ticks.add(Game.i("frameCount"));
            Thread.sleep(10);
        }
        return ticks;
    }

    @Test
    public void clearingLevelOneLeadsToLevelTwo() throws Exception {
        Game.newGame();
        TreeSet<Integer> ticks = clear();
        assertEquals(2, Game.i("level"));
        // newGame starts the score at 0 (NewGameTest), so the 20 comes only from the level-1
        // actors forced down by clear().
        assertEquals(20, Game.i("score"));
        assertTrue("the banner", ticks.contains(5));
        assertTrue("level 2's intro text", ticks.contains(40));
        assertTrue("the level number", ticks.contains(80));
        assertEquals(5, Game.i("screenState"));
        assertEquals("菜单", ((Command) Game.get("leftCommand")).getLabel());
        // lev2's first actor is type 0 in row 0, column 4.
        assertEquals(0, Game.i(Game.enemy(0), "type"));
        // The pixel field angle holds column*35+3, so column 4 gives 143.
        assertEquals(4 * 35 + 3, Game.i(Game.enemy(0), "angle"));
        assertEquals(1, Game.i(Game.enemy(1), "type"));
        // The BGM player must reach STARTED within 3 s of level 2 starting.
        Game.await("the BGM", () -> Game.playerState(Game.get("bgmPlayer")) == Player.STARTED, 3000);
    }
}
