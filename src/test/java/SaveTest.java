/*
 * Checks that a stage's end and direct saveProgress calls store the level and scores, read back
 * through a new SaveData, and that Continue resumes from them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveTest {

    @Test
    public void stageEndIsSavedAndContinueStartsThatStageWithThatScore() throws Exception {
        GameMIDlet midlet = Play.start();
        Play.choose("New game");
        Game.score = 5000;
        Play.press(-4);
        // Stage 0 has no boss, so the map's end brings the bomb.
        assertTrue(Play.until(() -> Game.armed, 1000)); // the bomb at the map's end
        Play.release(-4);
        Play.press(-2);
        assertTrue(Play.until(() -> Game.stage == 1, 600));
        Play.release(-2);
        int score = Game.score;
        SaveData saved = new SaveData();
        // The stage end saved stage + 1, here 1, and put the score in highScores[1].
        assertEquals(1, saved.currentLevel);
        assertEquals(score, saved.highScores[1]);
        assertTrue(saved.highScores[0] >= score);

        Play.press(-6); // the soft key: the menu
        assertEquals("High score " + saved.highScores[0], midlet.menu.getTitle());
        // Zeroed so that the score after Continue can only come from the save.
        Game.score = 0;
        Play.choose("Continue");
        assertEquals(1, Game.stage);
        assertEquals(score, Game.score);
    }

    @Test
    public void lowerScoreLeavesTheHighScore() throws Exception {
        GameMIDlet midlet = Play.start();
        midlet.save.saveProgress(9000, 2, 0, 0, 0, 3, 0, "");
        midlet.save.saveProgress(300, 3, 0, 0, 0, 3, 0, "");
        SaveData saved = new SaveData();
        // The later, lower score leaves highScores[0] as it was, yet replaces highScores[1] and
        // the level.
        assertEquals(9000, saved.highScores[0]);
        assertEquals(300, saved.highScores[1]);
        assertEquals(3, saved.currentLevel);
    }
}
