/*
 * Loads all 37 level-and-stage maps in one Game.between call by setting level and stage and
 * calling resetStage. For each map it checks that the hero starts on an open cell and that no
 * actor shares that cell.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Every level and stage loads its whole map, and the hero starts on a plain, open cell. */
public class MapsTest {
    @Test
    public void everyMapLoads() throws Exception {
        Game.newGame();
        Game.between(() -> {
            Object[][] grid = (Object[][]) Game.get("tileGrid");
            for (int level = 1; level <= 30; level++) {
                // Levels 5 and 10 have three stages, 15, 20 and 25 have two, and the rest have
                // one; level 30 fails level < 30, so it gets 1.
                int stages = level == 5 || level == 10 ? 3 : level % 5 == 0 && level < 30 ? 2 : 1;
                for (int stage = 1; stage <= stages; stage++) {
                    String where = "level " + level + " stage " + stage;
                    // The cell is cleared first so the assertNotNull below shows that resetStage
                    // refilled the grid's last cell and did not leave the previous map's tile
                    // there.
                    grid[7][7] = null;
                    Game.set("level", level);
                    Game.set("stage", stage);
                    Game.call("resetStage");
                    assertNotNull(where, grid[7][7]);
                    Object hero = Game.hero();
                    Object cell = Game.tile(Game.i(hero, "row"), Game.i(hero, "col"));
                    // Tile fields x and y both 0 is the plain, open cell the hero must start on.
                    assertEquals(where, 0, Game.i(cell, "x"));
                    assertEquals(where, 0, Game.i(cell, "y"));
                    for (int slot = 0; slot < 8; slot++) {
                        Object actor = Game.enemy(slot);
                        assertEquals(where, false, Game.i(actor, "type") != 13
                                && Game.i(actor, "row") == Game.i(hero, "row") && Game.i(actor, "col") == Game.i(hero, "col"));
                    }
                }
            }
        });
    }
}
