/*
 * Leaves an actor standing on the hero's start cell so each respawn dies again. After the first
 * two deaths it checks the respawn position, the screen and the invulnerability. Then it checks
 * the game-over screen with its 首页 key, the saved record, and the return home.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 7: an actor's touch kills the hero; it respawns three times, then the game is over. */
public class HurtTest {
    @Test
    public void diesRespawnsAndLosesTheGameOnTheThirdRespawn() throws Exception {
        Game.newGame();
        Object hero = Game.hero();
        // A standing actor on the hero's start cell touches it again after every respawn.
        Game.between(() -> Game.placeActor(2, 0, 4, 3));
        for (int life = 1; life <= 2; life++) {
            Game.await("the death", () -> Game.i(hero, "state") == 13, 3000);
            int lost = life;
            Game.await("the respawn", () -> Game.i("lives") == lost, 12000);
            // x 109 and y 130 are cell (4, 3) with placeHero's offsets: 3 * 35 + 4 and 4 * 35 -
            // 10.
            assertEquals(109, Game.i(hero, "x"));
            assertEquals(130, Game.i(hero, "y"));
            assertEquals(5, Game.i("screenState"));
            int invul = Game.i(hero, "invul");
            // Invulnerability is checked as a range because ticks may pass before it is read. It
            // must be above 20 and at most 30.
            assertEquals(true, invul > 20 && invul <= 30);
        }
        Game.await("the game-over screen", () -> Game.i("screenState") == 14, 20000);
        assertEquals("首页", ((Command) Game.get("rightCommand")).getLabel());
        RecordStore store = RecordStore.openRecordStore("Aimee", false);
        byte[] record = store.getRecord(1);
        assertEquals(1, record[0]);
        assertEquals(0, record[4]);
        Game.command("homeCommand");
        Game.title();
    }
}
