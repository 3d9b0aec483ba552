/*
 * Pauses the running game through the emulator's pauseApp on the event thread. It checks the wait
 * screen 16, its 确定 key, and that the background music falls back to PREFETCHED. Holding RIGHT
 * must not move the hero, and 确定 must restore play, the music and the 菜单 key.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;

import org.junit.Test;

/** Job 17: the host pausing the MIDlet shows the wait screen; 确定 returns to play. */
public class InterruptionTest {
    @Test
    public void pauseAndResume() throws Exception {
        Game.newGame();
        Game.await("the BGM", () -> Game.playerState(Game.get("bgmPlayer")) == Player.STARTED, 5000);
        Game.between(() -> Game.access.pauseApp());
        assertEquals(16, Game.i("screenState"));
        assertEquals("确定", ((Command) Game.get("okCommand")).getLabel());
        assertEquals(Player.PREFETCHED, Game.playerState(Game.get("bgmPlayer")));
        int x = Game.i(Game.hero(), "x");
        Game.hold(Game.RIGHT, 5);
        assertEquals("no play while paused", x, Game.i(Game.hero(), "x"));
        Game.command("okCommand");
        assertEquals(5, Game.i("screenState"));
        assertEquals(Player.STARTED, Game.playerState(Game.get("bgmPlayer")));
        assertEquals("菜单", ((Command) Game.get("leftCommand")).getLabel());
    }
}
