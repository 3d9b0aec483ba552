/*
 * Opens the exit prompt from the title and checks that its soft keys read 是 and 否. Answering no
 * must close the prompt and put the left key back to 选择. The prompt is then opened again and
 * answered yes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 15: 退出 on the title asks; 否 returns to the menu, 是 saves and ends the MIDlet. */
public class ExitTest {
    private static String left() throws Exception {
        return ((Command) Game.get("leftCommand")).getLabel();
    }

    @Test
    public void promptNoThenYes() throws Exception {
        Game.start();
        Game.title();
        Game.command("quitCommand");
        assertTrue((Boolean) Game.get("exitPromptShown"));
        assertEquals("是", left());
        assertEquals("否", ((Command) Game.get("rightCommand")).getLabel());
        Game.command("noCommand");
        assertFalse((Boolean) Game.get("exitPromptShown"));
        assertEquals("选择", left());

        Game.command("quitCommand");
        Game.command("yesCommand");
        // A null static instance in GameMIDlet shows the MIDlet has ended, and the saved record
        // must be 16 bytes long.
        assertNull(Game.field(Game.load("GameMIDlet"), "instance").get(null));
        assertEquals(16, RecordStore.openRecordStore("Aimee", false).getRecord(1).length);
    }
}
