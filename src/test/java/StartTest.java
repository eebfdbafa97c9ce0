/*
 * Checks that the menu title shows a high score and that New game opens stage 0 with 3 lives, the
 * hero placed and the tick counter running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void menuThenNewGameOpensStageZero() throws Exception {
        GameMIDlet midlet = Play.start();
        assertTrue(midlet.menu.getTitle().startsWith("High score "));
        Play.choose("New game");
        assertSame(midlet.game, Play.current());
        assertEquals(0, Game.stage);
        assertEquals(3, Game.lives);
        assertTrue(Game.sprites.contains(Game.hero));
        int tick = Game.tick;
        Play.ticks(5);
        assertEquals(tick + 5, Game.tick);
    }
}
