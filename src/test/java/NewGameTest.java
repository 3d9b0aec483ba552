/*
 * Starts a new game and checks level, stage, lives, score, the hero's start cell and the soft key.
 * It then reads lev1's map itself to show that each actor slot was filled from the map in reading
 * order and that the leftover slots are empty.
 */
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;

import org.junit.Test;

/** Job 3: 新游戏 on the title starts level 1 stage 1 from lev1's map. */
public class NewGameTest {
    @Test
    public void startsLevelOneFromItsMap() throws Exception {
        Game.newGame();
        assertEquals(1, Game.i("level"));
        assertEquals(1, Game.i("stage"));
        assertEquals(0, Game.i("lives"));
        assertEquals(0, Game.i("score"));
        Object hero = Game.hero();
        assertEquals(4, Game.i(hero, "row"));
        assertEquals(3, Game.i(hero, "col"));
        assertEquals("菜单", ((Command) Game.get("leftCommand")).getLabel());
        // Every actor of the map, in reading order, and empty slots after them.
        DataInputStream map = new DataInputStream(getClass().getResourceAsStream("/res/map/lev1.txt"));
        int slot = 0;
        // The map is 64 cells of two bytes, eight cells to a row: the first byte's low four bits
        // are the speed, the second byte's are the type, and type 13 means no actor.
        for (int cell = 0; cell < 64; cell++) {
            int first = map.readUnsignedByte();
            int type = map.readUnsignedByte() & 0xf;
            if (type != 13) {
                Object actor = Game.enemy(slot++);
                assertEquals(type, Game.i(actor, "type"));
                assertEquals(first & 0xf, Game.i(actor, "speed"));
                // Cell 12 is row 1, column 4, so angle is 4*35+3 = 143 and frame2 is 1*35+3 = 38.
                assertEquals(cell % 8 * 35 + 3, Game.i(actor, "angle"));
                assertEquals(cell / 8 * 35 + 3, Game.i(actor, "frame2"));
            }
        }
        for (; slot < 8; slot++) {
            assertEquals(13, Game.i(Game.enemy(slot), "type"));
        }
        // Music must start within 5 s of the new game.
        Game.await("the BGM", () -> Game.playerState(Game.get("bgmPlayer")) == Player.STARTED, 5000);
    }
}
