/*
 * Walks the hero from its start at (4,3) to (1,5) with held keys, then taps FIRE so the push
 * shoves actor 1 off the top of the board. The shove scores 10 and drops an item sprite where the
 * actor stood.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 5: 5 or the centre key pushes the facing cell and shoves the actor on it. */
public class PushTest {
    @Test
    public void pushShovesTheActorOffTheBoardAndScores() throws Exception {
        Game.newGame();
        Object hero = Game.hero();
        Object actor = Game.enemy(1);
        // The other actor walks row 0; it stands still here so that only this one is shoved.
        Game.between(() -> Game.set(Game.enemy(0), "speed", 0));
        assertEquals(0, Game.i(actor, "row"));
        assertEquals(5, Game.i(actor, "col"));
        // Walk from the start (4, 3) to (1, 5), below the actor, facing up.
        Game.press(Game.RIGHT);
        Game.await("column 5", () -> Game.i(hero, "col") == 5, 10000);
        Game.release(Game.RIGHT);
        Game.press(Game.UP);
        Game.await("row 1", () -> Game.i(hero, "row") == 1, 10000);
        Game.release(Game.UP);
        Game.waitTicks(3);
        // Every draw below 17 drops an item: 6 is kind 4.
        Game.dice(6);
        Game.tap(Game.FIRE);
        Game.await("the shove off the board", () -> Game.i(actor, "state") == 5, 3000);
        // The pushed cell (0,5) has tile y 1.
        assertEquals(1, Game.i(Game.tile(0, 5), "y"));
        Game.await("the points", () -> Game.i("score") == 10, 3000);
        // The first sprite is the dropped item: kind 4 for draw 6, at the actor's last cell (0,5).
        Object item = Game.sprites().get(0);
        assertEquals(4, Game.i(item, "frame"));
        assertEquals(0, Game.i(item, "row"));
        assertEquals(5, Game.i(item, "col"));
    }
}
