/*
 * Jumps to level 5 and follows its exit bars: placing the hero on a stage's bar cell starts the
 * next stage, and stage 3's bar leads through the transition to level 6. Then, on level 10 with
 * the countdown set to 3, reaching 0 must kill the hero and lead to screen state 14.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: a timed exit level runs a countdown; its exit bar leads to the next stage. */
public class TimedExitTest {
    @Test
    public void exitBarsLeadOnAndTheCountdownEndsTheGame() throws Exception {
        Game.newGame();
        Game.level(5, 1);
        assertTrue(Game.i("countdown") > 1000);
        // Falling below 1005 within 3 s shows the countdown is running.
        Game.await("the countdown to run", () -> Game.i("countdown") < 1005, 3000);
        Object bar = Game.get("exitBar");
        // minX 175 is column 5 times 35 pixels, and minY 0 is the top row.
        assertEquals(175, Game.i(bar, "minX"));
        assertEquals(0, Game.i(bar, "minY"));
        // Stage 1's exit bar, at the top of column 5, starts stage 2.
        Game.between(() -> Game.placeHero(0, 5, 0));
        Game.await("stage 2", () -> Game.i("stage") == 2, 3000);
        assertEquals(5, Game.i("screenState"));
        // Stage 2 starts the hero at (4,5).
        assertEquals(4, Game.i(Game.hero(), "row"));
        assertEquals(5, Game.i(Game.hero(), "col"));
        Game.between(() -> Game.placeHero(0, 5, 0));
        Game.await("stage 3", () -> Game.i("stage") == 3, 3000);
        assertEquals(1, Game.i("scrollMode"));
        assertTrue("the countdown runs on through the stages", Game.i("countdown") > 900);
        // Stage 3's bar is at the top of column 0, and leads to level 6.
        Game.between(() -> Game.placeHero(0, 0, 0));
        Game.await("the transition", () -> Game.i("screenState") == 13, 3000);
        Game.await("level 6 in play", () -> Game.i("screenState") == 5, 15000);
        assertEquals(6, Game.i("level"));
        // -1 is the countdown value of a level that runs none.
        assertEquals(-1, Game.i("countdown"));

        // The countdown reaching 0 kills the hero and ends the game.
        Game.level(10, 1);
        Game.between(() -> Game.set("countdown", 3));
        Game.await("the death", () -> Game.i(Game.hero(), "state") == 13, 3000);
        Game.await("the game-over screen", () -> Game.i("screenState") == 14, 15000);
    }
}
