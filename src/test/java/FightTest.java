/*
 * Drives stage 0, and stage 3 for the blocks, through Play and checks Game's static state for
 * walkers, shots, cover, the close attack, the grace after a hit and the game's end. Each test
 * begins with Play.choose, which rebuilds the stage, while the MIDlet and its save stay shared
 * across tests. As used here, -4 walks the hero right, -5 fires and -2 takes cover.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class FightTest {

    /**
     * Compares exact classes, so subclasses are not counted.
     */
    static int count(Class type) {
        int n = 0;
        for (int i = 0; i < Game.sprites.size(); i++) {
            if (Game.sprites.elementAt(i).getClass() == type) {
                n++;
            }
        }
        return n;
    }

    /**
     * Gives the first walker in list order at world y, or null if none stands there.
     */
    static WalkerEnemy walkerAt(int y) {
        for (int i = 0; i < Game.sprites.size(); i++) {
            Object s = Game.sprites.elementAt(i);
            if (s instanceof WalkerEnemy && ((WalkerEnemy) s).worldY == y) {
                return (WalkerEnemy) s;
            }
        }
        return null;
    }

    // an enemy shot at the hero's head height, from 40 pixels to the right, as a walker fires it
    static void shootAtHero() {
        Game.sprites.insertSorted(new Bullet(Game.hero.worldX + 40, Game.hero.worldY + 16, 176, 220, -5, 0, 4, false, 0, 2));
    }

    @Test
    public void walkersStandOnSolidGroundAtEverySpawnPoint() throws Exception {
        Play.start();
        Play.choose("New game");
        Play.ticks(1);
        assertEquals(4, Game.tileMap.spawnCount);
        // startStage inserts one walker per spawn point. The tick run before lets each walker
        // update once before onGround is read.
        assertEquals(4, count(WalkerEnemy.class));
        for (int i = 0; i < Game.sprites.size(); i++) {
            if (Game.sprites.elementAt(i) instanceof WalkerEnemy) {
                WalkerEnemy w = (WalkerEnemy) Game.sprites.elementAt(i);
                assertTrue(w.onGround);
                assertTrue(w.worldY == 102 || w.worldY == 36); // the ground, or the platform
            }
        }
    }

    @Test
    public void walkerTurnsAtTheLedgesOfItsPlatform() throws Exception {
        Play.start();
        Play.choose("New game");
        WalkerEnemy w = walkerAt(36);
        int min = w.worldX;
        int max = w.worldX;
        int turns = 0;
        for (int t = 0; t < 300; t++) {
            int v = w.velocityX;
            Play.ticks(1);
            // The product of the old and new velocity is negative only when the direction flipped
            // during this tick.
            turns += v * w.velocityX < 0 ? 1 : 0;
            min = Math.min(min, w.worldX);
            max = Math.max(max, w.worldX);
        }
        assertTrue(turns >= 2);
        // With 22-pixel tiles the bounds are 288 and 440.
        assertTrue(min >= 14 * 22 - 20 && max <= 20 * 22); // platform columns 14..19
    }

    @Test
    public void shotWalkerFlashesAndIsRemovedForAHundred() throws Exception {
        Play.start();
        Play.choose("New game");
        final WalkerEnemy w = walkerAt(102);
        Play.press(-4);
        Play.press(-5);
        assertTrue(Play.until(() -> w.scored > 0, 200));
        Play.release(-4);
        Play.release(-5);
        assertEquals(12, w.frame);
        boolean flashed = false;
        for (int t = 0; t < 60 && Game.sprites.contains(w); t++) {
            Play.ticks(1);
            flashed |= w.hidden;
        }
        assertTrue(flashed);
        assertFalse(Game.sprites.contains(w));
        assertEquals(100, Game.score);
    }

    @Test
    public void fireWithAWalkerInReachMakesTheCloseAttack() throws Exception {
        Play.start();
        Play.choose("New game");
        Play.press(-4);
        assertTrue(Play.until(() -> Game.attackReady, 200));
        Play.release(-4);
        final WalkerEnemy w = walkerAt(102);
        // Game.update tests attackReady before clearing it, so the flag left by the last tick's
        // sprite updates is what this press sees. countdown goes to 10, drops to 9 at the tick's
        // end, and no Bullet is made.
        Play.press(-5);
        Play.ticks(1);
        Play.release(-5);
        assertTrue(Game.countdown > 0);
        assertEquals(19, Game.hero.frame);
        assertEquals(0, count(Bullet.class));
        assertTrue(w.scored > 0);
        assertTrue(Play.until(() -> !Game.sprites.contains(w), 60));
        assertEquals(100, Game.score);
    }

    @Test
    public void closeWalkerInStateTwoStartsTheGraceAndCostsAHundred() throws Exception {
        Play.start();
        Play.choose("New game");
        Game.score = 500;
        Play.press(-4);
        assertTrue(Play.until(() -> Game.score < 500, 400));
        Play.release(-4);
        assertEquals(400, Game.score);
        // Game.update copies hurtFlag into hero.hurt only at its start, so one more tick is run
        // before the grace is read.
        Play.ticks(1);
        assertTrue(Game.hero.hurt > 50);
    }

    @Test
    public void enemyShotCostsALifeAndTheHeroComesBackWhereItFell() throws Exception {
        Play.start();
        Play.choose("New game");
        int x = Game.hero.worldX;
        shootAtHero();
        // At 5 pixels a tick from 40 pixels away, the shot arrives well within 20 ticks.
        assertTrue(Play.until(() -> Game.lives == 2, 20));
        assertFalse(Game.heroAlive);
        Play.press(-4); // a dying hero does not walk
        Play.ticks(2);
        assertEquals(11, Game.hero.frame);
        assertEquals(x, Game.hero.worldX);
        shootAtHero(); // nor is it hit twice
        // hero.scored counts up from 1 each tick and clears once past 30, which sets hurt to 40.
        // These 31 ticks cover that and one more tick, leaving hurt at 39.
        Play.ticks(29);
        Play.release(-4);
        assertEquals(2, Game.lives);
        assertTrue(Game.heroAlive);
        assertEquals(0, Game.hero.scored);
        assertTrue(Game.hero.hurt > 0);
        shootAtHero(); // the grace lets shots pass
        Play.ticks(15);
        assertEquals(2, Game.lives);
    }

    @Test
    public void coverLetsShotsPass() throws Exception {
        Play.start();
        Play.choose("New game");
        Play.press(-2);
        shootAtHero();
        // Holding down sets hero.z to 1 and frame 17, and the hit checks skip both. The 20 ticks
        // carry the shot 100 pixels.
        Play.ticks(20);
        Play.release(-2);
        assertEquals(3, Game.lives);
        assertEquals(0, Game.hero.scored);
    }

    @Test
    public void lastLifeLostEndsTheGameWithTheScoreThenTheMenu() throws Exception {
        GameMIDlet midlet = Play.start();
        Play.choose("New game");
        Game.lives = 1;
        Game.score = 700;
        shootAtHero();
        // The game ends only when lives is 0 and hero.scored is back to 0, about 30 ticks after
        // the hit. Play.ticks stops once the Alert is current.
        Play.ticks(60);
        assertTrue(Play.current() instanceof Alert);
        assertEquals("Score 700", ((Alert) Play.current()).getString());
        assertEquals(null, Game.loop);
        // On game over the stage itself, 0 here, is saved as the level to continue from.
        assertEquals(0, midlet.save.currentLevel);
        assertEquals(700, midlet.save.highScores[1]);
        assertTrue(midlet.menu.getTitle().startsWith("High score "));
    }

    @Test
    public void blocksInStageThreeExplodeAfterThreeHits() throws Exception {
        Play.start();
        Play.choose("New game");
        // In stage 3 each event point becomes a Block in place of a ClawAttack.
        Game.startStage(3);
        assertEquals(3, count(Block.class));
        Play.press(-4);
        Play.press(-5);
        assertTrue(Play.until(() -> count(Block.class) == 2, 300));
        Play.release(-4);
        Play.release(-5);
        // Game.update turns effectParams into an Explosion after the sprite updates, so it is
        // already in effects when the Block is gone.
        assertEquals(1, Game.effects.size());
        assertTrue(Game.effects.elementAt(0) instanceof Explosion);
        assertTrue(Play.until(() -> Game.effects.size() == 0, 20)); // gone when its frames end
    }
}
