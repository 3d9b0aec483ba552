/*
 * Sets up each push with placeHero and placeActor (slot, type, row, col) inside Game.between, then
 * taps FIRE and waits for the result. A tile's y field of 1 marks a pushed cell, and actor state 5
 * is a defeat, 7 a stun and 6 the pause after a one-cell shove. The cases run in order on one
 * board, so each setup moves the hero on from the last one.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The push's reach by speed, and what a shove does to an actor by where it lands. */
public class PushRulesTest {
    @Test
    public void reachStunAndShoveIntoOpenCell() throws Exception {
        Game.newGame();
        Object hero = Game.hero();
        Game.between(() -> {
            // Actor 0 would otherwise walk into the cells under test.
            Game.set(Game.enemy(0), "speed", 0);
            // Draws of 17 or more drop no item (PushTest), so 50 keeps items off the board.
            Game.dice(50); // no drop
            // Speed 2 reaches two cells: the actor two cells to the right goes off the board.
            Game.placeHero(2, 5, 12);
            Game.set(hero, "speed", 2);
            Game.placeActor(2, 0, 2, 7);
        });
        Game.tap(Game.FIRE);
        Game.await("the shove two cells away", () -> Game.i(Game.enemy(2), "state") == 5, 3000);
        // Both cells to the right of the hero are pushed, so the actor in the last column leaves
        // the board.
        assertEquals(1, Game.i(Game.tile(2, 6), "y"));
        assertEquals(1, Game.i(Game.tile(2, 7), "y"));

        // Speed 3 pushes the four neighbours, one cell each.
        Game.between(() -> {
            Game.placeHero(3, 5, 0);
            Game.set(hero, "speed", 3);
        });
        Game.tap(Game.FIRE);
        Game.await("the four pushes", () -> Game.i(Game.tile(2, 5), "y") == 1 && Game.i(Game.tile(4, 5), "y") == 1
                && Game.i(Game.tile(3, 4), "y") == 1 && Game.i(Game.tile(3, 6), "y") == 1, 3000);
        // (1,5) is two cells up, beyond a speed-3 push's reach of one cell.
        assertEquals(0, Game.i(Game.tile(1, 5), "y"));

        // A type-1 actor shoved into the wall at (2, 3) is stunned first, then defeated.
        Object tough = Game.enemy(3);
        Game.between(() -> {
            Game.placeHero(2, 5, 8);
            Game.set(hero, "speed", 1);
            Game.placeActor(3, 1, 2, 4);
        });
        Game.tap(Game.FIRE);
        Game.await("the stun", () -> Game.i(tough, "state") == 7, 3000);
        assertEquals(2, Game.i(tough, "row"));
        assertEquals(4, Game.i(tough, "col"));
        // The second tap waits until the stun is over and the hero's power is back to 0.
        Game.await("the stun to end", () -> Game.i(tough, "state") != 7 && Game.i(hero, "power") == 0, 3000);
        Game.tap(Game.FIRE);
        Game.await("the defeat", () -> Game.i(tough, "state") == 5, 3000);
        Game.waitTicks(3);
        // Three ticks later the actor must still be in state 5 and not stunned again.
        assertEquals(5, Game.i(tough, "state"));
        // 10 for the type-0 actor shoved off the board first, plus 20 for this type-1 actor.
        Game.await("the points of both", () -> Game.i("score") == 10 + 20, 3000);

        // A shove into an open cell moves the actor one cell and pauses it.
        Object actor = Game.enemy(4);
        Game.between(() -> {
            Game.placeHero(4, 6, 0);
            Game.placeActor(4, 0, 3, 6);
            Game.set(actor, "state", 0);
        });
        Game.tap(Game.FIRE);
        Game.await("the shove", () -> Game.i(actor, "row") == 2, 3000);
        assertEquals(6, Game.i(actor, "state"));
        // Row 2 gives the pixel y 2*35+3 = 73.
        assertEquals(2 * 35 + 3, Game.i(actor, "y"));
    }
}
