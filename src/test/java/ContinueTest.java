/*
 * Checks the title's continue entry twice: first after saveProgress has stored level 5 with score
 * 1234, then after the record store is deleted. continueGame picks the entry and waits for play,
 * so each pass can read level, stage and score straight from the canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 16: 继续 resumes at the best level reached, stage 1, with the saved score. */
public class ContinueTest {
    private static void continueGame() throws Exception {
        Game.key(54, "titleMenuIndex", 1);
        Game.press(Game.FIRE);
        Game.await("play", () -> Game.i("screenState") == 5 && (Boolean) Game.get("playing"), 5000);
    }

    @Test
    public void continuesAtTheSavedLevelOrStartsANewGame() throws Exception {
        Game.start();
        Game.title();
        // A saved best level of 5 with its score, written by the game's own save.
        Game.between(() -> {
            Game.set("level", 5);
            Game.set("score", 1234);
            Game.call("saveProgress");
            Game.set("level", 0);
            Game.set("score", 0);
        });
        continueGame();
        assertEquals(5, Game.i("level"));
        assertEquals(1, Game.i("stage"));
        assertEquals(1234, Game.i("score"));
        int countdown = Game.i("countdown");
        // The countdown must be freshly set, above 900 and at most 1009. The next wait proves it
        // is running rather than frozen.
        assertTrue(countdown > 900 && countdown <= 1009);
        Game.await("the countdown to run", () -> Game.i("countdown") < countdown, 3000);

        // With no saved record, Continue is a new game.
        Game.command("menuCommand");
        Game.key(Game.UP, "pauseMenuIndex", 4);
        Game.key(Game.UP, "pauseMenuIndex", 3);
        Game.press(Game.FIRE);
        Game.title();
        // Deleting the store removes the saved record, so continue has nothing to load and must
        // start at level 1, stage 1, score 0.
        RecordStore.deleteRecordStore("Aimee");
        continueGame();
        assertEquals(1, Game.i("level"));
        assertEquals(1, Game.i("stage"));
        assertEquals(0, Game.i("score"));
    }
}
