/*
 * Opens settings from the title and then from the pause menu, toggling musicOff each time. 返回
 * writes the flag to byte 12 of record 1 and returns to the screen that opened settings. The
 * screen states checked are 1 for the title, 2 for settings, 5 for play and 7 for the pause menu.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 12: 设置 toggles the music and 返回 saves it and goes back where settings was opened. */
public class SettingsTest {
    /**
     * Presses and releases with no wait, unlike Game.key, for keys whose effect the caller awaits.
     */
    private static void key(int key) {
        Game.press(key);
        Game.release(key);
    }

    @Test
    public void togglesSavesAndReturns() throws Exception {
        Game.start();
        Game.title();
        // 54, MIDP's code for the 6 key, steps the title menu to 1 and then to 2, the settings
        // entry.
        Game.key(54, "titleMenuIndex", 1);
        Game.key(54, "titleMenuIndex", 2);
        key(Game.FIRE);
        Game.await("the settings", () -> Game.i("screenState") == 2, 3000);
        Game.key(54, "musicOff", 1);
        Game.command("backCommand");
        assertEquals(1, Game.i("screenState"));
        assertEquals(1, RecordStore.openRecordStore("Aimee", false).getRecord(1)[12]);

        // With music off, play starts no BGM.
        Game.key(52, "titleMenuIndex", 1);
        Game.key(52, "titleMenuIndex", 0);
        key(Game.FIRE);
        Game.await("play", () -> Game.i("screenState") == 5 && (Boolean) Game.get("playing"), 5000);
        Game.waitTicks(5);
        // With music off the player is never started and stays PREFETCHED.
        assertEquals(Player.PREFETCHED, Game.playerState(Game.get("bgmPlayer")));

        // From the pause menu, 返回 goes back to the pause menu, and play keeps the lives lost.
        Game.between(() -> Game.set("lives", 1));
        Game.command("menuCommand");
        Game.key(Game.DOWN, "pauseMenuIndex", 1);
        key(Game.FIRE);
        Game.await("the settings", () -> Game.i("screenState") == 2, 3000);
        // LEFT toggles the flag back to 0.
        Game.key(Game.LEFT, "musicOff", 0);
        Game.command("backCommand");
        assertEquals(7, Game.i("screenState"));
        // The second 返回 leaves the pause menu for play, and the BGM starts because music is on
        // again.
        Game.command("backCommand");
        Game.await("the BGM", () -> Game.playerState(Game.get("bgmPlayer")) == Player.STARTED, 5000);
        assertEquals(1, Game.i("lives"));
    }
}
