/*
 * Opens the help form three times: from the title menu, from the pause menu, and once more from
 * the pause menu to quit. help presses FIRE and checks that the form shows the first line of
 * textResource with each '|' turned into a line break. While the first form is up, the test also
 * measures the game thread's CPU time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Job 13: 帮助 shows the language file's help text; Back returns, OK quits. */
public class HelpTest {
    private static Form help() throws Exception {
        Game.press(Game.FIRE);
        Game.release(Game.FIRE);
        Game.await("the help form", () -> Game.display.getCurrent() instanceof Form, 3000);
        Form form = (Form) Game.display.getCurrent();
        assertEquals("帮助", form.getTitle());
        String text = ((String[]) Game.field(Game.get("textResource").getClass(), "lines")
                .get(Game.get("textResource")))[0];
        assertEquals(text.replace('|', '\n'), ((StringItem) form.get(0)).getText());
        return form;
    }

    @Test
    public void helpFromTheTitleAndThePauseMenu() throws Exception {
        Game.start();
        Game.title();
        for (int index = 1; index <= 3; index++) {
            Game.key(54, "titleMenuIndex", index);
        }
        help();
        // While the form is shown, the game's thread sleeps instead of spinning.
        ThreadMXBean cpu = ManagementFactory.getThreadMXBean();
        long id = ((Thread) Game.get("gameThread")).getId();
        long used = cpu.getThreadCpuTime(id);
        Thread.sleep(1000);
        // The thread may use less than 200,000,000 ns, that is 0.2 seconds of CPU, in one second
        // of wall time.
        assertTrue(cpu.getThreadCpuTime(id) - used < 200_000_000L);
        Game.command("formBackCommand");
        Game.title();
        Game.await("the canvas", () -> Game.display.getCurrent() == Game.canvas, 3000);

        // From the pause menu, Back returns to the pause menu.
        Game.between(() -> Game.set("titleMenuIndex", 0));
        Game.press(Game.FIRE);
        Game.await("play", () -> Game.i("screenState") == 5, 5000);
        Game.command("menuCommand");
        Game.key(Game.DOWN, "pauseMenuIndex", 1);
        Game.key(Game.DOWN, "pauseMenuIndex", 2);
        help();
        Game.command("formBackCommand");
        Game.await("the canvas", () -> Game.display.getCurrent() == Game.canvas, 3000);
        // Back from the pause-menu help leaves screenState at 7, not the title's 1.
        assertEquals(7, Game.i("screenState"));

        // OK quits the game.
        help();
        Game.command("formOkCommand");
        assertNull(Game.field(Game.load("GameMIDlet"), "instance").get(null));
    }
}
