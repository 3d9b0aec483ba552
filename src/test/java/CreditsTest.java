/*
 * Plays out the end of level 30. One push moves the ball up a row. Then, three times, the ball is
 * put back on cell (1, 3) and pushed through the type-11 actor, and the credits screen must
 * follow. The test then checks that the credits' lines match creditsText, that they scroll, and
 * that spacer lines paint without failing. Finally, leaving the credits must bring back the canvas
 * on the wait screen, and 确定 must lead to the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 10: on level 30 the ball hits the type-11 actor three times; the credits follow. */
public class CreditsTest {
    @Test
    public void ballDefeatsTheLastActorThenCredits() throws Exception {
        Game.newGame();
        Game.level(30, 1);
        Object ball = Game.get("cannonSprite");
        Object boss = Game.enemy(0);
        assertEquals(11, Game.i(boss, "type"));
        assertEquals(3, Game.i(ball, "row"));
        assertEquals(3, Game.i(ball, "col"));
        // The hero starts below the ball, facing up: a push rolls it one cell.
        Game.tap(Game.FIRE);
        Game.await("the ball to roll", () -> Game.i(ball, "row") == 2, 3000);
        assertEquals(0, Game.i(ball, "type"));

        // The actor stands over columns 5 and 6; a push left on the ball resting at (1, 3)
        // launches it rightwards along row 1, through the actor.
        Game.between(() -> {
            Game.set(boss, "speed", 0);
            // Speed 0 keeps the actor from walking off the ball's row between hits.
            Game.set(boss, "x", 180);
            Game.placeHero(1, 4, 8);
        });
        for (int hit = 1; hit <= 3; hit++) {
            // Each round starts only once the hero's power is back to 0 and the actor has left
            // state 7, the state the earlier hits leave it in.
            Game.await("the hero ready", () -> Game.i(Game.hero(), "power") == 0 && Game.i(boss, "state") != 7, 3000);
            Game.between(() -> {
                Game.set(ball, "row", 1);
                Game.set(ball, "col", 3);
                // The pixel position matches the cell with placeActor's offsets: 3 * 35 + 3 = 108
                // and 1 * 35 + 3 = 38.
                Game.set(ball, "x", 108);
                Game.set(ball, "y", 38);
                Game.set(ball, "type", 0);
            });
            Game.tap(Game.FIRE);
            int after = hit < 3 ? 7 : 5; // the first two hits only stun it
            Game.await("hit " + hit, () -> Game.i(boss, "state") == after, 3000);
        }
        Game.await("the credits", () -> Game.display.getCurrent().getClass().getName().equals("CreditsScreen"), 15000);
        Object credits = Game.display.getCurrent();
        // lines is a static field of the credits class, so it is read and later replaced with a
        // null receiver.
        String[] lines = (String[]) Game.field(credits.getClass(), "lines").get(null);
        assertEquals(((String) Game.get("creditsText")).split("\\|").length, lines.length);
        int scroll = Game.i(credits, "scrollY");
        Game.await("the scroll", () -> Game.i(credits, "scrollY") < scroll - 6, 3000);
        // Spacer lines of one space, or none, paint as spacing.
        Game.between(() -> {
            Game.field(credits.getClass(), "lines").set(null, new String[] { "a", " ", "", "  ", "b" });
            Method paint = credits.getClass().getDeclaredMethod("paint", Graphics.class);
            paint.setAccessible(true);
            // Painting into a 176 by 176 off-screen image on the event thread means any exception
            // from the odd lines fails the test through between.
            paint.invoke(credits, Image.createImage(176, 176).getGraphics());
        });
        Game.press(53);
        Game.await("the canvas", () -> Game.display.getCurrent() == Game.canvas, 5000);
        // The credits hid the canvas, which paused it: 确定 goes on to the title.
        Game.await("the wait screen", () -> Game.i("screenState") == 16, 3000);
        assertEquals(9, Game.i("savedScreen"));
        Game.command("okCommand");
        Game.title();
        assertTrue(Game.i("score") >= 1000);
    }
}
