/*
 * Runs level 1 through a series of hazards, each set up inside between. They are a bullet under
 * the contact attack, then a bullet, a drop and a blast that kill, a timed trap, a step trap, a
 * roaming type-3 actor, and a drop on the scrolling level 3. dies waits for each death and revives
 * the hero by hand, so the next hazard starts from cell (4, 3) with no sprites and a plain tile.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** What hurts the hero besides an actor's touch, and what the contact attack changes. */
public class HurtRulesTest {
    private static Object sprite(int x, int y, int height, int frame, int type) throws Exception {
        Class<?> c = Game.load("Sprite");
        Class<?>[] ints = new Class<?>[10];
        java.util.Arrays.fill(ints, int.class);
        // Uses the public constructor taking ten ints. Only x, y, height, frame and type vary
        // here; the rest are fixed at 0, 4, 3, 1 and 0.
        Object sprite = c.getConstructor(ints).newInstance(x, y, 0, height, 4, 3, frame, 1, type, 0);
        Object list = Game.get("spriteList");
        list.getClass().getMethod("add", c).invoke(list, sprite);
        return sprite;
    }

    /** Waits for the hero's death, then puts it back alive on its start cell, with no sprites. */
    private static void dies(String what) throws Exception {
        Game.await(what, () -> Game.i(Game.hero(), "state") == 13, 6000);
        Game.between(() -> {
            Object list = Game.get("spriteList");
            list.getClass().getMethod("clear").invoke(list);
            Game.placeHero(4, 3, 0);
            Game.set(Game.hero(), "power", 0);
            // Tile x and w go back to 0 and 5, so a trap set on the hero's cell does not carry
            // into the next hazard.
            Game.set(Game.tile(4, 3), "x", 0);
            Game.set(Game.tile(4, 3), "w", 5);
        });
    }

    @Test
    public void bulletsDropsBlastsAndTraps() throws Exception {
        Game.newGame();
        Game.between(() -> Game.set(Game.enemy(0), "speed", 0));
        // With the contact attack, a bullet passes and a touching actor is defeated.
        Game.between(() -> {
            // ItemsTest shows the contact attack raises speed above 100, so 150 switches it on
            // directly.
            Game.set(Game.hero(), "speed", 150);
            sprite(109, 160, 6, 11, 0);
            Game.placeActor(2, 0, 4, 3);
        });
        Game.await("the actor defeated", () -> Game.i(Game.enemy(2), "state") == 5, 3000);
        Game.waitTicks(8);
        assertEquals(0, Game.i(Game.hero(), "state"));
        assertEquals(3, Game.i(Game.enemy(2), "score"));

        Game.between(() -> {
            // Speed 1 takes the contact attack away, so the same bullet now kills.
            Game.set(Game.hero(), "speed", 1);
            sprite(109, 160, 6, 11, 0);
        });
        dies("the bullet");
        Game.between(() -> sprite(109, 140, 0, 12, 0));
        dies("the drop");
        Game.between(() -> sprite(109, 140, 0, 17, 0));
        dies("the blast");
        // A timed trap kills from tick 100 of every 200.
        Game.between(() -> {
            Game.set(Game.tile(4, 3), "x", 1);
            // Starting frameCount at 90 makes the kill window open ten ticks later.
            Game.set("frameCount", 90);
        });
        Game.await("the trap to arm", () -> Game.i(Game.tile(4, 3), "w") == 4, 3000);
        assertEquals(true, Game.i("frameCount") >= 100);
        dies("the timed trap");
        // A step trap kills once the hero has stood on it for 31 ticks.
        Game.between(() -> Game.set(Game.tile(4, 3), "x", 2));
        // Waiting for z to reach 25 before the death shows the hero survives on the step trap
        // short of its limit.
        Game.await("the step", () -> Game.i(Game.tile(4, 3), "z") == 25, 5000);
        assertEquals(0, Game.i(Game.hero(), "state"));
        dies("the step trap");
        // Because dies revives the hero itself, none of these deaths went through the respawn, so
        // lives is still 0.
        assertEquals(0, Game.i("lives"));

        // A type-3 actor far from its anchor pauses once, then roams on from where it paused.
        Game.dice(2);
        Game.between(() -> {
            Object roamer = Game.placeActor(2, 3, 1, 6);
            Game.set(roamer, "speed", 1);
            Game.set(roamer, "state", 2);
            // 213 is also the actor's x from placeActor, 6 * 35 + 3. The final check shows the
            // roam carried it left of that.
            Game.set(roamer, "angle", 213);
            Game.set(roamer, "frame2", 38 - 210);
        });
        Game.await("the pause", () -> Game.i(Game.enemy(2), "state") == 6, 3000);
        Game.await("the roam", () -> Game.i(Game.enemy(2), "state") == 2, 3000);
        Game.waitTicks(3);
        assertEquals(2, Game.i(Game.enemy(2), "state"));
        assertEquals(true, Game.i(Game.enemy(2), "x") < 213);

        // On a scrolling stage a drop falls on down to the hero's start on row 7.
        Game.level(3, 1);
        Game.between(() -> {
            for (int slot = 0; slot < 3; slot++) {
                Game.set(Game.enemy(slot), "speed", 0);
            }
            sprite(4, 150, 4, 12, 0);
        });
        dies("the drop on a scrolling stage");
    }
}
