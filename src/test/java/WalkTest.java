/*
 * Holds direction keys on level 1 and checks pixel and cell positions: a first press only turns
 * the hero, walking onto a covered cell uncovers it, and the board's edges and a wall stop it.
 * Last, it moves to scrolling level 3 to see cameraX follow the hero.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 4: a direction key turns the hero, then walks it; walls and edges stop it. */
public class WalkTest {
    @Test
    public void turnsWalksUncoversAndStops() throws Exception {
        Game.newGame();
        Object hero = Game.hero();
        Game.press(Game.RIGHT);
        // x still at 109 four ticks after the release shows that the turn, state 12, took no step.
        Game.await("the turn", () -> Game.i(hero, "state") == 12, 3000);
        Game.release(Game.RIGHT);
        Game.waitTicks(4);
        assertEquals("the first press only turns", 109, Game.i(hero, "x"));

        // The covered cell (4, 4) right of the start is uncovered by walking onto it.
        assertEquals(-1, Game.i(Game.tile(4, 4), "y"));
        // The cell's tile y of -1 must become 0 once the hero has walked onto it.
        Game.press(Game.RIGHT);
        Game.await("the walk onto (4, 4)", () -> Game.i(hero, "col") == 4, 5000);
        Game.await("the cover to slide away", () -> Game.i(Game.tile(4, 4), "y") == 0, 3000);
        Game.await("the right edge", () -> Game.i(hero, "x") == 256, 10000);
        // Holding for three more ticks shows that 256 is a limit the hero does not pass.
        Game.waitTicks(3);
        Game.release(Game.RIGHT);
        assertEquals("the board's edge", 256, Game.i(hero, "x"));

        Game.press(52);
        Game.await("the left edge of the fixed view", () -> Game.i(hero, "x") == 105, 12000);
        Game.waitTicks(3);
        Game.release(52);
        assertEquals(105, Game.i(hero, "x"));

        // The wall at (2, 3) stops the hero while its feet are still in row 3.
        Game.press(Game.UP);
        // y stops at 79 while the hero is still in row 3, below the wall.
        Game.await("the wall", () -> Game.i(hero, "y") == 79, 8000);
        Game.waitTicks(3);
        Game.release(Game.UP);
        assertEquals(79, Game.i(hero, "y"));
        assertEquals(3, Game.i(hero, "row"));

        // On a scrolling level the camera follows the hero.
        Game.level(3, 1);
        assertEquals(0, Game.i("cameraX"));
        Game.press(54);
        Game.await("the camera to follow", () -> Game.i("cameraX") > 0, 8000);
        Game.release(54);
        // Once it follows, the camera keeps the hero 70 pixels right of cameraX.
        assertTrue(Game.i(hero, "x") - Game.i("cameraX") == 70);
    }
}
