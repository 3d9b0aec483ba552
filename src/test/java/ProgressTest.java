/*
 * Calls saveProgress and loadProgress by reflection while the game shows its title, and checks the
 * 16-byte record of four little-endian ints: level, lives, score and musicOff. Each save stores
 * the best level reached, so a load restores that best level rather than the last level saved.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** saveProgress and loadProgress through record 1 of the store "Aimee". */
public class ProgressTest {
    /**
     * Sets the four fields that a save writes, in record order.
     */
    private static void state(int level, int lives, int score, int musicOff) throws Exception {
        Game.set("level", level);
        Game.set("lives", lives);
        Game.set("score", score);
        Game.set("musicOff", musicOff);
    }

    @Test
    public void saveAndLoad() throws Exception {
        Game.start();
        Game.title();
        Game.between(() -> {
            assertFalse("no store yet", (Boolean) Game.call("loadProgress"));
            // The first save creates the store and still answers false.
            state(3, 2, 300, 1);
            assertFalse((Boolean) Game.call("saveProgress"));
            // Score 300 is 0x12C, so bytes 8 and 9 are 0x2c and 1, while byte 0 holds level 3 and
            // byte 12 holds musicOff 1.
            byte[] record = RecordStore.openRecordStore("Aimee", false).getRecord(1);
            // The record holds 0 lives; the lives lost in play stay as they are.
            assertArrayEquals(new byte[] { 3, 0, 0, 0, 0, 0, 0, 0, 0x2c, 1, 0, 0, 1, 0, 0, 0 }, record);
            assertEquals(2, Game.i("lives"));
            // A lower level keeps the best level; a higher one replaces it.
            state(2, 1, 70000, 0);
            // This save answers true because the store now exists.
            assertTrue((Boolean) Game.call("saveProgress"));
            assertEquals(3, Game.i("bestLevel"));
            state(0, 2, 0, 1);
            assertTrue((Boolean) Game.call("loadProgress"));
            // The best level, 3, comes back even though 2 was saved last.
            assertEquals(3, Game.i("level"));
            assertEquals(0, Game.i("lives"));
            assertEquals(70000, Game.i("score"));
            assertEquals(0, Game.i("musicOff"));
            state(7, 0, 5, 0);
            Game.call("saveProgress");
            state(0, 0, 0, 0);
            Game.call("loadProgress");
            assertEquals(7, Game.i("level"));
            assertEquals(7, Game.i("bestLevel"));
            // A record shorter than 16 bytes throws out of loadProgress.
            RecordStore.openRecordStore("Aimee", false).setRecord(1, new byte[8], 0, 8);
            try {
                Game.call("loadProgress");
                throw new AssertionError("a short record loaded");
            } catch (InvocationTargetException e) {
                // Game.call reaches the method by reflection, so the index error arrives as the
                // cause of the wrapping exception.
                assertTrue(e.getCause() instanceof ArrayIndexOutOfBoundsException);
            }
        });
    }
}
