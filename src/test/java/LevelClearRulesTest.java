/*
 * Fills all eight enemy slots and calls checkLevelClear directly. It returns 0 once no slot blocks
 * the clear and -1 otherwise.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;

import org.junit.Test;

/** checkLevelClear: empty slots and defeats long enough ago; type 11 takes 72 ticks. */
public class LevelClearRulesTest {
    private static Object actor(int type, int state, int timer) throws Exception {
        Constructor<?> make = Game.load("Actor").getDeclaredConstructor();
        make.setAccessible(true);
        Object actor = make.newInstance();
        Game.set(actor, "type", type);
        Game.set(actor, "state", state);
        Game.set(actor, "timer", timer);
        return actor;
    }

    private static int clear(Object... actors) throws Exception {
        Object[] enemies = (Object[]) Game.get("enemies");
        for (int slot = 0; slot < 8; slot++) {
            // Unused slots get a type-13 actor in state 0, which the empty call shows counts as
            // empty.
            enemies[slot] = slot < actors.length ? actors[slot] : actor(13, 0, 0);
        }
        return (Integer) Game.call("checkLevelClear");
    }

    @Test
    public void timersOfDefeats() throws Exception {
        Game.start();
        Game.title();
        Game.between(() -> {
            assertEquals(0, clear());
            assertEquals(-1, clear(actor(0, 0, 0)));
            assertEquals(-1, clear(actor(0, 7, 0)));
            assertEquals(-1, clear(actor(0, 5, 5)));
            // A defeat in state 5 counts once its timer reaches 6; at 5 it still blocks.
            assertEquals(0, clear(actor(0, 5, 6)));
            // One actor in state 6 is enough to block, even beside a finished defeat.
            assertEquals(-1, clear(actor(3, 5, 6), actor(4, 6, 0)));
            assertEquals(-1, clear(actor(11, 5, 71)));
            // Type 11 needs timer 72 instead of 6.
            assertEquals(0, clear(actor(11, 5, 72), actor(9, 5, 100)));
        });
    }
}
