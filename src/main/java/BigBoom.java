import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// BigBoom — timed bomb. Counts down from 99; when it runs out the hero loses a life.
// Filling its bar awards 800 points and ends the level.
public final class BigBoom extends Sprite {

    public static Image[] images;

    public int worldX;
    public int worldY;
    public int timer; // countdown number shown on the bomb
    public int progress; // fill bar display value
    public boolean done; // true once the bar has been filled

    public BigBoom() {
    }

    public BigBoom(int x, int y, int viewWidth, int viewHeight, int columns) {
        // frame 0, frame delay 1, no velocity, kind 13, mode 0, drawn from the frame array
        super(0, 1, 1, columns, x, y, 0, 0, 13, viewWidth, viewHeight, 0, 1);
        setFrames(images);
        worldX = x;
        worldY = y;
        timer = 99;
        progress = 0;
        done = false;
        setWorldPosition(worldX, worldY); // place the bomb relative to the hero
    }

    /**
     * Later calls do nothing once the array exists.
     */
    public static void loadImages() throws IOException {
        if (images == null) {
            images = new Image[1];
            images[0] = Image.createImage("/Bigboom.png");
        }
    }

    private void setWorldPosition(int targetX, int targetY) {
        // Screen position is the hero's screen position plus the world distance to the hero.
        // Example: hero world 500 at screen 80, target 530 gives 110. Both branches compute the
        // same value.
        int posY = targetY >= Game.hero.worldY ? Game.hero.posY + (targetY - Game.hero.worldY) : Game.hero.posY - (Game.hero.worldY - targetY);
        int posX = targetX >= Game.hero.worldX ? Game.hero.posX + (targetX - Game.hero.worldX) : Game.hero.posX - (Game.hero.worldX - targetX);

        worldX = targetX;
        worldY = targetY;
        super.posX = posX;
        super.posY = posY;
    }

    @Override
    public final void paint(Graphics g) {
        // draw bomb image + countdown number at viewport position (posX/posY)
        g.setClip(0, 0, 176, 176);
        g.drawImage(images[0], posX, posY, Graphics.TOP | Graphics.LEFT);
        // show countdown number until the bar has been filled
        if (!done)
            BitmapFont.drawString("" + timer, posX + 44, posY + 15, 2, 1);
        // fill bar
        g.setColor(120, 250, 120);
        // The fill width in pixels equals progress.
        g.fillRect(posX + 13, posY + 3, progress, 3);
        Game.drawMeter(posX + 13, posY + 3, 54, 3, 91);
    }

    @Override
    public final int update() {
        if (health <= 0)
            return 1; // remove
        // count down every 12 ticks
        if (Game.tick % 12 == 0 && timer > 0) {
            timer--;
        } else if (timer == 0 && !Game.transition) {
            // when expired and no transition is running, the hero loses a life
            Game.transition = true;
            Game.transitionTimer = 30;
            Game.lives--;
            Game.hero.scored = 1;
            Game.hero.velocityX = 0;
            Game.hero.velocityY = 0;
            Game.heroAlive = false;
            Game.effectParams = new int[]{worldX, worldY, 60, 90, 8};
        }
        // during transition: countdown and reset timer/progress
        if (Game.transition && Game.transitionTimer-- <= 0) {
            Game.transition = false;
            timer = 99;
            progress = 0;
        }
        // fill progress bar while the hero's inCover flag is set
        if (Game.hero.inCover && Game.tick % 4 == 0 && progress <= 62) {
            progress++;
        } else if (progress >= 62 && !done) {
            // bar full: award score and end the level
            done = true;
            Game.score += 800;
            if (Game.gameMode == 0)
                Game.levelComplete = true;
            else
                Game.levelComplete = false;
            // Bullets remove themselves once tick exceeds 7950.
            Game.tick = 7950; // trigger level-end logic
        } else if (!done && progress > 0 && Game.tick % 12 == 0) {
            // bar drains slowly otherwise
            progress--;
        }
        setWorldPosition(worldX + velocityX, worldY + velocityY);
        return 0;
    }
}
