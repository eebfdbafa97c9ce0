/*
 * Walks the hero with the right and left keys and checks scrolling, and checks that holding down
 * gives cover, blocks firing and is undone on release.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WalkTest {

    @Test
    public void rightWalksTheHeroAndScrollsMapAndBackground() throws Exception {
        Play.start();
        Play.choose("New game");
        int x = Game.hero.worldX;
        Play.press(-4);
        Play.ticks(100);
        Play.release(-4);
        // A hundred ticks of right move 300, i.e. 3 per tick; the hero's posX stays at 75, so its
        // centre is at 88.
        assertEquals(x + 300, Game.hero.worldX);
        assertEquals(88, Game.hero.posX + 13); // centred
        // The map is offset by screen minus world position, and other sprites are drawn with the
        // same offset.
        assertEquals(Game.hero.posX - Game.hero.worldX, Game.tileMap.offsetX);
        assertTrue(Game.background.offsetX < 0);
        WalkerEnemy walker = null;
        for (int i = 0; i < Game.sprites.size(); i++) {
            if (Game.sprites.elementAt(i) instanceof WalkerEnemy) {
                walker = (WalkerEnemy) Game.sprites.elementAt(i);
            }
        }
        assertEquals(walker.worldX + Game.tileMap.offsetX, walker.posX);

        Play.press(-3);
        Play.ticks(10);
        Play.release(-3);
        // Ten ticks of left move back 30 at the same 3 per tick, and facing becomes 93.
        assertEquals(x + 270, Game.hero.worldX);
        assertEquals(93, Game.facing);
    }

    @Test
    public void downTakesCoverWithoutFiring() throws Exception {
        Play.start();
        Play.choose("New game");
        Play.press(-2);
        Play.press(-5); // and does not fire
        Play.ticks(12);
        Play.release(-5);
        assertTrue(Game.hero.inCover);
        // Cover sets z to 1; a tick after release it is back to 0.
        assertEquals(1, Game.hero.z);
        assertEquals(0, FightTest.count(Bullet.class));
        Play.release(-2);
        Play.ticks(1);
        assertFalse(Game.hero.inCover);
        assertEquals(0, Game.hero.z);
    }
}
