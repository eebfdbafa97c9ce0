import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game — the play screen: the state every sprite reads and writes, the per-tick loop,
// painting, keys, stage set-up and stage end.
public final class Game extends Canvas implements Runnable {

    // per stage: its gameState, and its boss's place on the last screen (x 0: no boss, a bomb)
    public static final int[] STATES = {2, 0, 2, 3, 5, 4};
    /**
     * A boss stands BOSS_X pixels into the last 176-wide screen: stage 2's boss is at mapWidth -
     * 56.
     */
    public static final int[] BOSS_X = {0, 160, 120, 116, 0, 110};
    public static final int[] BOSS_Y = {0, 0, 118, 122, 0, 68};
    public static final byte[] SOLID = {1, 2, 3};
    /**
     * A tick is 50 ms. run sleeps this long, and nextTimer counts down by it, so 8000 ms lasts 160
     * ticks.
     */
    public static final int TICK_MS = 50;

    public static Random random = new Random();
    public static Graphics g; // the canvas's current Graphics
    public static Thread loop;

    public static HeroSprite hero;
    public static Boss boss;
    public static TileMap tileMap;
    public static Background background;
    public static Image[] tileImages;
    public static SpriteList sprites;
    public static SpriteList bullets; // the same list as sprites
    public static DepthList effects;
    public static int[] effectParams; // {x, y, w, h, columns} of the next explosion

    public static byte[] palette;
    public static byte[] attackData;
    public static byte[] walkData;
    public static byte[] walkPalette;

    public static int stage;
    public static int stageWidth;
    public static int gameState;
    public static int gameMode;
    public static int tick;
    public static int score;
    public static int lives;
    public static int facing; // 93 = facing left
    public static int countdown; // ticks left of the close attack
    public static int hurtTimer;
    public static int nextTimer; // ms before the next stage
    public static int transitionTimer;
    public static boolean heroAlive;
    public static boolean stageActive;
    public static boolean levelComplete;
    public static boolean paused; // the camera stops for a fight
    public static boolean bossFight;
    public static boolean armed; // the boss or the bomb has come
    public static boolean shooting;
    public static boolean attackPressed;
    public static boolean attackReady;
    public static boolean hurtFlag;
    public static boolean transition;
    public static boolean left;
    public static boolean right;
    public static boolean down;
    public static boolean fire;

    public GameMIDlet midlet;
    public Command menuCommand = new Command("Menu", Command.BACK, 1);

    public Game(GameMIDlet midlet) throws IOException {
        this.midlet = midlet;
        setFullScreenMode(true);
        addCommand(menuCommand);
        setCommandListener(midlet);
        palette = PngWriter.readResourceBytes("/Palette.p");
        Explosion.loadExplosionImage();
        ClawAttack.loadClawImage();
        WalkerEnemy.loadFrames();
        BigBoom.loadImages();
        Bullet.loadImages();
        HeroSprite.picture = Image.createImage("/Hero.png");
        Block.picture = Image.createImage("/Block.png");
        Image strip = Image.createImage("/Tiles.png");
        // The strip holds 22 x 22 tiles side by side: 220 pixels wide gives 10 images, and a
        // partial tile is dropped.
        tileImages = new Image[strip.getWidth() / 22];
        for (int i = 0; i < tileImages.length; i++) {
            tileImages[i] = Image.createImage(strip, i * 22, 0, 22, 22, 0);
        }
        TileMap back = new TileMap(8, 8, tileImages, 22, 22, 0, 0, PngWriter.readResourceBytes("/Back.d"), 176, 176, 0);
        background = new Background(176, 176, 176, 220, back, true);
        background.tileScale = 2;
    }

    // a new game, or a continued one, from stage s with the given score
    public void start(int s, int points) {
        score = points;
        lives = 3;
        // Keys still held from the menu would otherwise keep the hero walking or firing.
        left = right = down = fire = false;
        startStage(s);
        Display.getDisplay(midlet).setCurrent(this);
        // run keeps going only while loop is its own thread, so a new thread here ends any older
        // loop.
        loop = new Thread(this);
        loop.start();
    }

    public static void startStage(int s) {
        stage = s;
        // s must be 0..5, the length of STATES, BOSS_X and BOSS_Y.
        gameState = STATES[s];
        gameMode = 0;
        tick = 0;
        nextTimer = 0;
        countdown = 0;
        facing = 0;
        stageActive = heroAlive = true;
        levelComplete = paused = bossFight = armed = transition = false;
        // Drops an explosion still queued from the last stage.
        effectParams = null;
        byte[] tiles = PngWriter.readResourceBytes("/Map" + s + ".d");
        // Maps are 10 tiles high, so the byte count sets the width: 1000 bytes give 100 columns.
        tileMap = new TileMap(tiles.length / 10, 10, tileImages, 22, 22, 0, 40, tiles, 176, 220, 0);
        tileMap.solidTiles = SOLID;
        // the first paint collects the spawn and event points
        tileMap.paint(Image.createImage(176, 220).getGraphics());
        hero = new HeroSprite(20, 102);
        // A new list drops every sprite of the stage before, bullets included.
        sprites = bullets = new SpriteList();
        effects = new DepthList();
        sprites.insertSorted(hero);
        boss = null;
        try {
            Boss.loadImages();
        } catch (IOException e) {
        }
        // With no boss, the bomb comes at the map's end instead.
        if (BOSS_X[s] > 0) {
            boss = new Boss(tileMap.mapWidth - 176 + BOSS_X[s], BOSS_Y[s], 176, 220, 0, 0, 1);
        }
        for (int i = 0; i < tileMap.spawnCount; i++) {
            sprites.insertSorted(new WalkerEnemy(tileMap.spawnPoints[i], 0, tileMap.mapWidth, tileMap.mapHeight, 1));
        }
        for (int i = 0; i < tileMap.eventCount; i++) {
            int[] p = tileMap.eventPoints[i];
            // Stage 3 puts a block on each event point. Other stages put claws there, with modes
            // cycling 2..9.
            sprites.insertSorted(s == 3 ? new Block(p[0], p[1]) : new ClawAttack(p[0], p[1], 176, 220, 2, 2 + i % 8));
        }
        // Places the camera and the hero's screen position before the first tick.
        scrollTo();
    }

    // the camera follows the hero unless a fight holds it
    public static void scrollTo() {
        if (!paused) {
            tileMap.centerOn(hero.worldX + 13, hero.worldY);
        }
        tileMap.scroll(false);
        // Screen position is world position plus offsetX. Sprites take theirs from hero.posX -
        // hero.worldX.
        hero.posX = hero.worldX + tileMap.offsetX;
        hero.posY = hero.worldY + tileMap.offsetY;
        background.scroll(hero.worldX + 13, hero.worldY, hero.posX + 13, hero.posY);
    }

    // one tick of play
    public void update() {
        // The fire rate is counted from tick, so tick must grow by one each update.
        tick++;
        // The flag is raised during sprites.update and applied here, so the grace starts one tick
        // after the hit.
        if (hurtFlag) {
            hurtFlag = false;
            hero.hurt = hurtTimer;
        }
        if (hero.hurt > 0) {
            hero.hurt--;
        }
        // scored counts from 1 after a hit. The hero stays where it fell, then gets 40 ticks of
        // grace.
        if (hero.scored > 0) {
            // hit: the dying frame, then back where it fell with a grace
            hero.frame = 11;
            // From 1 to 31 takes 30 ticks.
            if (++hero.scored > 30) {
                hero.scored = 0;
                heroAlive = true;
                hero.hurt = 40;
            }
        } else {
            // in cover the hero does not fire
            hero.inCover = down;
            // z 1 also makes the boss's beam miss.
            hero.z = down ? 1 : 0;
            if (left) {
                facing = 93;
                hero.worldX -= 3;
            }
            if (right) {
                facing = 0;
                hero.worldX += 3;
            }
            // the map's ends, or in a fight the screen, hold the hero
            int min = paused ? -tileMap.offsetX : 0;
            int max = (paused ? 176 - tileMap.offsetX : tileMap.mapWidth) - hero.width;
            hero.worldX = Math.max(min, Math.min(max, hero.worldX));
            attackPressed = shooting = fire && !down;
            // The close attack comes before bullets, and no bullet leaves while its 10 ticks run.
            if (shooting && attackReady && countdown == 0) {
                countdown = 10;
            } else if (shooting && countdown == 0 && tick % 6 == 0) {
                sprites.insertSorted(new Bullet(facing == 93 ? hero.worldX - 10 : hero.worldX + 28, hero.worldY + 26, 176, 220,
                        facing == 93 ? -8 : 8, 0, 4, true, 0, 2));
            }
            // Frame priority: close attack, then cover, then grace, then facing.
            hero.frame = countdown > 0 ? 19 : down ? 17 : hero.hurt > 0 ? 21 : facing == 93 ? 1 : 0;
        }
        if (countdown > 0) {
            countdown--;
        }
        hero.shielded = hero.hurt > 0;
        // Hidden on two ticks of every four: hurt 39 and 38 hide, 37 and 36 show.
        hero.hidden = hero.hurt % 4 > 1; // blinks through the grace
        scrollTo();
        // attackReady holds for one tick only. It must be set again during sprites.update to count
        // on the next tick.
        attackReady = false;

        // at the map's end the boss fight starts, or the bomb comes
        if (!armed && tileMap.offsetX + tileMap.mapWidth <= 176) {
            armed = true;
            if (boss != null) {
                sprites.insertSorted(boss);
                bossFight = paused = boss.shouldAttack = true;
                gameMode = stage;
            } else {
                sprites.insertSorted(new BigBoom(tileMap.mapWidth - 120, 128, 176, 220, 1));
            }
        }

        sprites.update();
        // Backwards, so removing an element does not skip the one after it.
        for (int i = effects.size() - 1; i >= 0; i--) {
            if (((Sprite) effects.elementAt(i)).update() == 1) {
                effects.removeElementAt(i);
            }
        }
        // Added after the effects update, so a new explosion is first updated next tick.
        if (effectParams != null) {
            effects.insertSorted(new Explosion(effectParams[0], effectParams[1], effectParams[2], effectParams[3], effectParams[4]));
            effectParams = null;
        }

        // the boss's beam hits the hero as a bullet does
        int[] box = boss != null ? boss.hitBox : new int[4];
        // The box is in screen coordinates, as posX is. hitWidths needs the frame below 22.
        if (box[2] > 0 && hero.scored == 0 && hero.z == 0
                && hero.frame != 11 && hero.frame != 17 && hero.frame != 19 && hero.frame != 21
                && box[0] < hero.posX + hero.hitWidths[hero.frame] && hero.posX < box[0] + box[2]
                && box[1] < hero.posY + hero.hitHeights[hero.frame] && hero.posY < box[1] + box[3]) {
            lives--;
            hero.scored = 1;
            heroAlive = false;
        }

        // 7950 ticks is about 397 s. A stage that runs out starts again, keeping score and lives.
        if (!stageActive || tick > 7950) {
            if (levelComplete) {
                // The pause before the next stage counts in ms, 50 per tick.
                nextTimer -= TICK_MS;
                if (nextTimer <= 0) {
                    // saved: the stage to continue from, none once the game is won
                    midlet.save.saveProgress(score, stage < 5 ? stage + 1 : -1, 0, tick, 0, midlet.save.difficulty, 0, "");
                    if (stage < 5) {
                        startStage(stage + 1);
                    } else {
                        end("You win");
                    }
                }
            } else if (!stageActive) {
                // boss 1 leaves its bomb where it fell; the stage goes on
                stageActive = true;
                bossFight = false;
                gameMode = 0;
                // Reads boss.x, so it expects this stage to have a boss.
                sprites.insertSorted(new BigBoom(boss.x, 128, 176, 220, 1));
            } else {
                startStage(stage);
            }
        }
        // Waits until scored is 0, so the last dying frame plays out before game over.
        if (lives <= 0 && hero.scored == 0) {
            midlet.save.saveProgress(score, stage, 0, tick, 0, midlet.save.difficulty, 0, "");
            end("Game over");
        }
    }

    // the game has ended: the score shows, then the menu
    public void end(String title) {
        // The run loop ends after its current tick.
        loop = null;
        midlet.showMenu(new Alert(title, "Score " + score, null, AlertType.INFO));
    }

    public void run() {
        while (loop == Thread.currentThread()) {
            update();
            repaint();
            // Paint finishes before the next update changes the state.
            serviceRepaints();
            try {
                Thread.sleep(TICK_MS);
            } catch (InterruptedException e) {
            }
        }
    }

    public void paint(Graphics gr) {
        g = gr;
        // Sprites may leave their own clip, so the full screen is set first.
        gr.setClip(0, 0, 176, 220);
        gr.setColor(0);
        gr.fillRect(0, 0, 176, 220);
        background.paint(gr);
        tileMap.paint(gr);
        sprites.drawAll(gr);
        effects.drawAll(gr);
        // the HUD under the ground: score at the left, lives at the right
        gr.setClip(0, 0, 176, 220);
        gr.setColor(0);
        // Covers rows 180..219 under the ground.
        gr.fillRect(0, 180, 176, 40);
        BitmapFont.drawString("" + score, 4, 192, 3, 2);
        BitmapFont.drawString("" + lives, 160, 192, 3, 2);
    }

    // a meter's frame around w x h at x, y, in grey level v
    public static void drawMeter(int x, int y, int w, int h, int v) {
        g.setColor(v, v, v);
        // Frames the area from x - 1 to x + w, one pixel outside each side.
        g.drawRect(x - 1, y - 1, w + 1, h + 1);
    }

    protected void keyPressed(int keyCode) {
        // in full screen the soft keys come here, in place of the Menu command
        if (keyCode == -6 || keyCode == -7) {
            midlet.commandAction(menuCommand, this);
        }
        setKey(getGameAction(keyCode), true);
    }

    protected void keyReleased(int keyCode) {
        setKey(getGameAction(keyCode), false);
    }

    private void setKey(int action, boolean held) {
        if (action == LEFT) {
            left = held;
        } else if (action == RIGHT) {
            right = held;
        } else if (action == DOWN) {
            down = held;
        } else if (action == FIRE) {
            fire = held;
        }
    }
}
