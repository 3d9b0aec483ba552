/*
 * Sets the saved fields during a new game, calls destroyApp(true) directly and decodes record 1 as
 * four little-endian ints.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 18: the host destroying the MIDlet saves record 1 of store "Aimee". */
public class SaveOnDestroyTest {
    private static int readInt(byte[] record, int at) {
        // The low three bytes are masked to 0..255 and the top byte is left signed, so it carries
        // the sign; 70000 is stored as 0x70, 0x11, 0x01, 0x00.
        return (record[at] & 0xff) | (record[at + 1] & 0xff) << 8 | (record[at + 2] & 0xff) << 16 | record[at + 3] << 24;
    }

    @Test
    public void destroySavesProgress() throws Exception {
        Game.newGame();
        Game.between(() -> {
            Game.set("level", 3);
            Game.set("score", 70000);
            Game.set("lives", 2);
            Game.set("musicOff", 1);
        });
        Game.access.destroyApp(true);
        byte[] record = RecordStore.openRecordStore("Aimee", false).getRecord(1);
        assertEquals(3, readInt(record, 0));
        // Lives are written as 0 whatever the field holds, here 2.
        assertEquals(0, readInt(record, 4));
        assertEquals(70000, readInt(record, 8));
        assertEquals(1, readInt(record, 12));
    }
}
