/*
 * Drives the game through Play with simulated key presses and single ticks, checking stage
 * endings: boss fights, the stage-one bomb, the claws of stage 4 and the stage time limit. Every
 * test shares the static Game state, so each one begins again with Play.start and a new game.
 * walkToTheFight brings a chosen stage to its fight; shootDownTheBoss then fires until the boss is
 * gone and checks the reward. Key codes as used here: -4 right, -3 left, -2 down (cover), -5 fire.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class StageTest {

    /**
     * Returns the first BigBoom among the sprites, or null when there is none; callers read its
     * fields directly, so the stage must have placed one.
     */
    static BigBoom bomb() {
        for (int i = 0; i < Game.sprites.size(); i++) {
            if (Game.sprites.elementAt(i) instanceof BigBoom) {
                return (BigBoom) Game.sprites.elementAt(i);
            }
        }
        return null;
    }

    // walks to the map's end; the fight starts there
    static void walkToTheFight(int stage) throws Exception {
        Play.start();
        Play.choose("New game");
        Game.startStage(stage);
        // Ninety-nine lives keep hits taken on the long walk from ending the game before the
        // fight.
        Game.lives = 99;
        Play.press(-4);
        // Game.armed marks that the walk has reached the fight; up to 1000 ticks are allowed.
        assertTrue(Play.until(() -> Game.armed, 1000));
        Play.release(-4);
    }

    // back to the screen's left edge, then fire to the right
    static void fireFromTheLeftEdge() {
        // Thirty ticks of left reach the edge, and one tick of right turns the hero to face the
        // boss before fire is held.
        Play.press(-3);
        Play.ticks(30);
        Play.release(-3);
        Play.press(-4);
        Play.ticks(1);
        Play.release(-4);
        // Fire is left held on return; each caller releases it once its own condition is met.
        Play.press(-5);
    }

    // fires at the boss until it falls
    static void shootDownTheBoss(int stage) throws Exception {
        Boss boss = Game.boss;
        assertTrue(Game.sprites.contains(boss));
        // When the fight opens, the game is paused, the boss is set to attack and gameMode matches
        // the stage number.
        assertTrue(Game.bossFight && Game.paused && boss.shouldAttack);
        assertEquals(stage, Game.gameMode);
        fireFromTheLeftEdge();
        assertTrue(Play.until(() -> boss.deadTicks > 40, 2000));
        Play.release(-5);
        int score = Game.score;
        // One more tick removes the dead boss and pays 1000 plus 400 per stage, e.g. 1400 on stage
        // 1 and 3000 on stage 5.
        Play.ticks(1);
        assertFalse(Game.sprites.contains(boss));
        assertEquals(score + 1000 + stage * 400, Game.score);
    }

    @Test
    public void bossOneFallsLeavesItsBombAndTheDefusedBombEndsTheStage() throws Exception {
        walkToTheFight(1);
        shootDownTheBoss(1);
        // On stage 1 the boss's fall does not end the stage; its bomb does.
        assertEquals(1, Game.stage);
        int score = Game.score;
        BigBoom bomb = bomb();
        assertEquals(Game.boss.x, bomb.worldX);
        assertFalse(Game.bossFight);
        // Holding down defuses the bomb, which pays 800 and saves level 2 as the current level.
        Play.press(-2);
        assertTrue(Play.until(() -> Game.stage == 2, 600));
        Play.release(-2);
        assertEquals(score + 800, Game.score);
        assertEquals(2, Play.midlet.save.currentLevel);
    }

    @Test
    public void bossTwoShotDownEndsTheStageAfterItsPause() throws Exception {
        walkToTheFight(2);
        shootDownTheBoss(2);
        // Stage 2 ends by itself: levelComplete is set and the stage number changes only between
        // 150 and 160 ticks later.
        assertTrue(Game.levelComplete);
        assertFalse(Game.stageActive);
        assertFalse(Game.paused);
        Play.ticks(150); // 8000 ms
        assertEquals(2, Game.stage);
        Play.ticks(10);
        assertEquals(3, Game.stage);
        assertEquals(3, Play.midlet.save.currentLevel);
    }

    @Test
    public void bossThreeChangesPhaseAtEighteenThenFalls() throws Exception {
        walkToTheFight(3);
        Boss boss = Game.boss;
        fireFromTheLeftEdge();
        assertTrue(Play.until(() -> boss.active, 2000));
        Play.release(-5);
        // Held fire stops once the boss is active again, at 18 health or less and in a state below
        // 2, with one effect showing.
        assertTrue(boss.health <= 18);
        assertTrue(boss.state < 2);
        assertEquals(1, Game.effects.size());
        Play.ticks(1);
        assertEquals(0, boss.hitOffsetY[0]); // the hit box moves to the body
        Play.press(-5);
        // After the phase change the same firing brings stage 4.
        assertTrue(Play.until(() -> Game.stage == 4, 2000));
        Play.release(-5);
    }

    @Test
    public void bossFiveShotDownWinsTheGame() throws Exception {
        walkToTheFight(5);
        shootDownTheBoss(5);
        Play.ticks(170);
        assertTrue(Play.current() instanceof Alert);
        assertEquals("You win", ((Alert) Play.current()).getTitle());
        // A won game stores -1 as the saved level.
        assertEquals(-1, Play.midlet.save.currentLevel);
    }

    @Test
    public void bossBodyAndBeamHitTheHeroOutOfCover() throws Exception {
        walkToTheFight(3);
        // Waits for the hero to be free of hurt and scored so the contact hit costs a life.
        assertTrue(Play.until(() -> Game.hero.hurt == 0 && Game.hero.scored == 0, 60));
        final int lives = Game.lives;
        Play.press(-4); // into boss 3
        assertTrue(Play.until(() -> Game.lives < lives, 30));
        Play.release(-4);
        // The hit came with the hero's right side past the boss's first hit box.
        assertTrue(Game.hero.posX + Game.hero.width > Game.boss.posX + Game.boss.hitOffsetX[0]);

        // Second part: stage 1's beam reaches the hero only out of cover.
        walkToTheFight(1);
        final int before = Game.lives;
        Play.press(-3); // to the left edge, then in cover until the beam shines
        Play.ticks(30);
        Play.release(-3);
        Play.press(-2);
        // In cover nothing is lost up to boss state 132; after leaving cover a life goes.
        assertTrue(Play.until(() -> Game.boss.state == 132, 400));
        assertEquals(before, Game.lives);
        Play.release(-2);
        assertTrue(Play.until(() -> Game.lives < before, 30));
        assertTrue(Game.boss.hitBox[2] > 0);
        assertTrue(Game.boss.hitBox[0] < Game.hero.posX + Game.hero.width);
    }

    @Test
    public void clawHitsTheHeroWalkingUnderIt() throws Exception {
        Play.start();
        Play.choose("New game");
        Game.startStage(4);
        // Stage 4 holds six map events, and each claw's clawMode lies from 2 to 9.
        assertEquals(6, Game.tileMap.eventCount);
        ClawAttack claw = null;
        for (int i = 0; i < Game.sprites.size(); i++) {
            if (Game.sprites.elementAt(i) instanceof ClawAttack) {
                claw = (ClawAttack) Game.sprites.elementAt(i);
                assertTrue(claw.clawMode >= 2 && claw.clawMode <= 9);
            }
        }
        Play.press(-4);
        // A new game has 3 lives, so any loss drops below 3.
        assertTrue(Play.until(() -> Game.lives < 3, 300));
        Play.release(-4);
        boolean under = false; // an extended claw over the hero
        for (int i = 0; i < Game.sprites.size(); i++) {
            if (Game.sprites.elementAt(i) instanceof ClawAttack) {
                claw = (ClawAttack) Game.sprites.elementAt(i);
                under |= claw.clawCount > 0 && Math.abs(claw.posX - Game.hero.posX) < Game.hero.width;
            }
        }
        assertTrue(under);
        // No bullets exist, so the lost life came from a claw.
        assertEquals(0, FightTest.count(Bullet.class));
    }

    @Test
    public void bombRunsOutCostsALifeAndStartsAgain() throws Exception {
        walkToTheFight(0);
        final BigBoom bomb = bomb();
        // The bomb starts at 99 and counts down to 0 within 1300 ticks.
        assertEquals(99, bomb.timer);
        assertTrue(Play.until(() -> bomb.timer == 0, 1300));
        int lives = Game.lives;
        // The tick after it reaches 0 costs a life, marks the hero scored and starts a transition;
        // the timer returns to 99 and stage 0 begins again.
        Play.ticks(1);
        assertEquals(lives - 1, Game.lives);
        assertTrue(Game.hero.scored > 0);
        assertTrue(Game.transition);
        assertTrue(Play.until(() -> bomb.timer == 99, 40));
        assertEquals(0, Game.stage);
    }

    @Test
    public void stageThatRunsOutStartsAgain() throws Exception {
        Play.start();
        Play.choose("New game");
        Game.startStage(2);
        Play.press(-4);
        Play.ticks(20);
        Play.release(-4);
        // Sets the tick just short of the time limit, so one more tick restarts stage 2 with the
        // hero at worldX 20 and the tick counter back near zero.
        Game.tick = 7950;
        Play.ticks(1);
        assertEquals(2, Game.stage);
        assertEquals(20, Game.hero.worldX);
        assertTrue(Game.tick < 2);
    }
}
