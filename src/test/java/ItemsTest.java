/*
 * Drops each item kind on the hero's cell (4, 3) by fixing the dice draw, then waits for its
 * effect on the hero, the score, lives or tiles. drop runs inside between, so no game tick can use
 * the fixed draw before spawnPickup does.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 6: the hero touching a dropped item gets its effect. */
public class ItemsTest {
    private static void drop(int draw, int row, int col) throws Exception {
        Game.between(() -> {
            Game.dice(draw);
            Game.call("spawnPickup", row, col);
            // Afterwards every draw returns 50, so later random choices no longer repeat the draw
            // just used.
            Game.dice(50);
        });
    }

    @Test
    public void eachItemHasItsEffect() throws Exception {
        Game.newGame();
        Object hero = Game.hero();
        // The walking actor stands still, as a type that takes four hits, so that the
        // explosions below do not clear the level.
        Game.between(() -> {
            Game.set(Game.enemy(0), "speed", 0);
            Game.set(Game.enemy(0), "type", 9);
        });
        drop(6, 4, 3); // kind 4: the two-cell push
        Game.await("speed 2", () -> Game.i(hero, "speed") == 2, 3000);
        drop(2, 4, 3); // kind 2: the four-way push
        Game.await("speed 3", () -> Game.i(hero, "speed") == 3, 3000);
        drop(16, 4, 3); // kind 9: the contact attack, counting down
        Game.await("the contact attack", () -> Game.i(hero, "speed") > 100, 3000);
        drop(12, 4, 3); // kind 6: longer steps
        Game.await("step size 6", () -> Game.i(hero, "stepSize") == 6, 3000);
        drop(10, 4, 3); // kind 5: 100 points
        Game.await("100 points", () -> Game.i("score") == 100, 3000);
        assertEquals(3, Game.count(13));
        drop(14, 4, 3); // kind 7: 2000 points
        Game.await("2000 points", () -> Game.i("score") == 2100, 3000);
        drop(15, 4, 3); // kind 8: an extra life
        // lives goes from 0 to -1, so an extra life lowers the count rather than raising it.
        Game.await("the extra life", () -> Game.i("lives") == -1, 3000);

        // Kind 0: a square ring of pushes spreading outward from the hero's cell; it uncovers
        // the covered cell (4, 4).
        drop(0, 4, 3);
        Game.await("the first ring", () -> Game.i(Game.tile(3, 4), "w") == 0 && Game.i(Game.tile(4, 4), "y") == 0, 3000);
        Game.await("the second ring", () -> Game.i(Game.tile(2, 5), "w") == 0, 3000);
        Game.await("the end of the ring", () -> Game.i("explosionState") == 100, 8000);
        // Kind 1: a cross, which leaves the diagonal cells alone.
        drop(1, 4, 3);
        Game.await("the cross", () -> Game.i(Game.tile(4, 5), "w") == 3, 5000);
        Game.await("the end of the cross", () -> Game.i("explosionState") == 100, 8000);
        // Tile (3, 4) lies diagonal to the hero's cell, so the cross leaves its w at 5.
        assertEquals(5, Game.i(Game.tile(3, 4), "w"));

        // Kind 3: a bomb counts 3, 2, 1 and blasts the actor standing on its cell.
        Object actor = Game.enemy(2);
        // The actor stands on (2, 5), the same cell the bomb is dropped on.
        Game.between(() -> Game.placeActor(2, 0, 2, 5));
        drop(4, 2, 5);
        // sprites().get(1) is the second live sprite in list order, and its hp shows the count
        // starting at 3.
        Game.await("the 3", () -> Game.count(13) == 1 && Game.i(Game.sprites().get(1), "hp") == 3, 3000);
        Game.await("the blast", () -> Game.count(17) == 1, 6000);
        assertTrue(Game.count(3) == 0);
        Game.await("the actor blasted", () -> Game.i(actor, "state") == 5, 3000);
        // The blast leaves a score of 10 on the actor, against 3 for the contact attack in
        // HurtRulesTest.
        assertEquals(10, Game.i(actor, "score"));
    }
}
