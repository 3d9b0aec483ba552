/*
 * Starts the MIDlet and watches screenState until the title, then checks the soft keys, the title
 * tune and the canvas on display. Last, it swaps in a Player proxy whose start always throws and
 * calls playMusic, to show that the game keeps running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import org.junit.Test;

/** Job 1: the emulator starts GameMIDlet, shows the logos, then the title. */
public class StartTest {
    @Test
    public void logosThenTitleWithSoftKeysAndTune() throws Exception {
        Game.start();
        List<Integer> seen = new ArrayList<>();
        Game.await("the title", () -> {
            int s = Game.i("screenState");
            // Only changes are added, so each screen appears once however many polls see it: 0 and
            // 15 before the title at 1.
            if (seen.isEmpty() || seen.get(seen.size() - 1) != s) {
                seen.add(s);
            }
            return s == 1;
        }, 30000);
        Game.title();
        assertEquals("[0, 15, 1]", seen.toString());
        assertEquals("选择", ((javax.microedition.lcdui.Command) Game.get("leftCommand")).getLabel());
        assertEquals("退出", ((javax.microedition.lcdui.Command) Game.get("rightCommand")).getLabel());
        Object tune = ((Object[]) Game.get("musicPlayers"))[0];
        Game.await("the title tune", () -> Game.playerState(tune) == Player.STARTED, 5000);
        assertTrue(Game.canvas == Game.display.getCurrent());
        // A tune the device refuses to start is given up, and the game goes on.
        Game.between(() -> {
            ((Object[]) Game.get("musicPlayers"))[0] = Proxy.newProxyInstance(Player.class.getClassLoader(),
                    new Class<?>[] { Player.class }, (player, method, args) -> {
                        // Every start call fails with MediaException, getState answers PREFETCHED
                        // and any other call answers null.
                        if (method.getName().equals("start")) {
                            throw new MediaException("refused");
                        }
                        return method.getName().equals("getState") ? Player.PREFETCHED : null;
                    });
            Game.call("playMusic", 0, 1, true);
        });
        // Two more ticks must pass, which shows the refused start did not halt the game loop.
        Game.waitTicks(2);
    }
}
