/*
 * Feeds checkExitReached one hero position at a time and reads levelResult, pinning the inclusive
 * edges of a horizontal and a vertical exit bar and the settings that disable it. Everything runs
 * inside one between call, so the game's own ticks cannot move the hero or overwrite levelResult
 * between steps.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;

import org.junit.Test;

/** checkExitReached: where the hero touches a horizontal or a vertical exit bar. */
public class ExitBarTest {
    /** Returns levelResult after checkExitReached with the hero at x, y in the given state. */
    private static int touch(int x, int y, int state) throws Exception {
        Object hero = Game.hero();
        Game.set(hero, "x", x);
        Game.set(hero, "y", y);
        Game.set(hero, "state", state);
        // levelResult is reset to -1 first, so a 0 can only come from this call finding the hero
        // on the bar.
        Game.set("levelResult", -1);
        Game.call("checkExitReached");
        return Game.i("levelResult");
    }

    @Test
    public void barsAndTheirEdges() throws Exception {
        Game.start();
        Game.title();
        Game.between(() -> {
            Constructor<?> entity = Game.load("Entity").getDeclaredConstructors()[0];
            entity.setAccessible(true);
            // A fresh Entity built with (3, 1, 0) replaces the hero, so its other fields hold only
            // what that constructor gives them.
            Game.set("hero", entity.newInstance(3, 1, 0));
            // Horizontal bar at (175, 0): the hero's x from 152 to 210, its y from -40 to 0.
            Game.call("setExitBar", 175, 0, 4, 1, 1);
            assertEquals(0, touch(152, 0, 0));
            assertEquals(-1, touch(151, 0, 0));
            assertEquals(0, touch(210, -40, 0));
            assertEquals(-1, touch(211, 0, 0));
            // One pixel below the bar's lowest y of 0 misses, and so does one pixel above its top
            // at -40.
            assertEquals(-1, touch(180, 1, 0));
            assertEquals(-1, touch(180, -41, 0));
            assertEquals("a dying hero", -1, touch(180, 0, 13));
            // Vertical bar at (245, 105): x from 220 to 251, y from 67 to 121.
            Game.call("setExitBar", 245, 105, 5, 1, 1);
            assertEquals(0, touch(220, 67, 0));
            assertEquals(-1, touch(219, 67, 0));
            assertEquals(0, touch(251, 121, 0));
            assertEquals(-1, touch(252, 121, 0));
            assertEquals(-1, touch(230, 66, 0));
            assertEquals(-1, touch(230, 122, 0));
            // No bar: maxX 0, as setupStage leaves it on other levels, or flags not 1.
            Game.call("setExitBar", 245, 105, 5, 0, 1);
            assertEquals(-1, touch(230, 100, 0));
            Game.call("setExitBar", 245, 105, 5, 1, 0);
            assertEquals(-1, touch(230, 100, 0));
        });
    }
}
