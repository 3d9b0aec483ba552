/*
 * Opens the about entry from the title menu and checks the form's title. The form's single text
 * item must be gameInfoText with each '|' turned into a line break. formBackCommand must then
 * bring back both the title and the canvas.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Job 14: 关于 shows the game's information; Back returns to the title. */
public class AboutTest {
    @Test
    public void aboutFormAndBack() throws Exception {
        Game.start();
        Game.title();
        Game.key(52, "titleMenuIndex", 5);
        Game.key(52, "titleMenuIndex", 4);
        Game.press(Game.FIRE);
        Game.await("the about form", () -> Game.display.getCurrent() instanceof Form, 3000);
        Form form = (Form) Game.display.getCurrent();
        assertEquals("关于", form.getTitle());
        assertEquals(((String) Game.get("gameInfoText")).replace('|', '\n'), ((StringItem) form.get(0)).getText());
        Game.command("formBackCommand");
        Game.title();
        Game.await("the canvas", () -> Game.display.getCurrent() == Game.canvas, 3000);
    }
}
