/*
 * Walks the pause menu opened by menuCommand: 返回 and 继续 resume play, 退出 saves and asks yes or no,
 * and 回主菜单 saves and reaches the title. Saves are checked through byte 8 of record 1, the low byte
 * of the score, which is why the scores set here stay small.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 11: 菜单 in play opens the pause menu; its choices and 返回. */
public class PauseMenuTest {
    private static void key(int key, int index) throws Exception {
        // Game.key is given the index that pauseMenuIndex should hold after the key.
        Game.key(key, "pauseMenuIndex", index);
    }

    private static void pause() throws Exception {
        Game.command("menuCommand");
        // Pausing stops the BGM, and a stopped Player is left in PREFETCHED.
        assertEquals(7, Game.i("screenState"));
        assertEquals(Player.PREFETCHED, Game.playerState(Game.get("bgmPlayer")));
    }

    private static String left() throws Exception {
        return ((Command) Game.get("leftCommand")).getLabel();
    }

    @Test
    public void choicesOfThePauseMenu() throws Exception {
        Game.newGame();
        pause();
        Game.command("backCommand");
        assertEquals(5, Game.i("screenState"));

        pause();
        key(Game.DOWN, 1);
        // Index 0 is 继续.
        key(Game.UP, 0);
        Game.press(Game.FIRE);
        Game.await("继续", () -> Game.i("screenState") == 5, 3000);
        Game.await("the BGM", () -> Game.playerState(Game.get("bgmPlayer")) == Player.STARTED, 3000);

        // 退出 saves and asks; 否 goes back to the menu.
        Game.between(() -> Game.set("score", 40));
        pause();
        // From index 0, UP wraps to 4, the 退出 entry.
        key(Game.UP, 4);
        Game.press(Game.FIRE);
        Game.await("the prompt", () -> "是".equals(left()), 3000);
        assertTrue((Boolean) Game.get("exitPromptShown"));
        assertEquals(40, RecordStore.openRecordStore("Aimee", false).getRecord(1)[8]);
        Game.command("noCommand");
        // 否 brings back the pause menu's 选择 soft key.
        assertEquals("选择", left());

        // 回主菜单 saves and goes to the title.
        Game.between(() -> Game.set("score", 50));
        // The menu is still at 4 after 否, so UP gives 3, which is 回主菜单.
        key(Game.UP, 3);
        Game.press(Game.FIRE);
        Game.title();
        assertEquals(50, RecordStore.openRecordStore("Aimee", false).getRecord(1)[8]);
    }
}
