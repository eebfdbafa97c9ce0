/*
 * Plays a short explosion animation at a world position, keeping its screen position tied to the
 * hero's by the same world-to-screen offset. Each update advances the animation frame on the frame
 * timer, reports 1 when the frame index reaches 3, then moves by velocity and recomputes screen
 * coordinates.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Explosion extends Sprite {
    /**
     * Shared image; loadExplosionImage must run before an instance is constructed.
     */
    public static Image explosionImage;
    public int worldX;
    public int worldY;
    public int frameCount;

    public Explosion() {
    }

    public Explosion(int posX, int posY, int viewWidth, int viewHeight, int columns) {
        super(0, 1, 5, columns, posX, posY, 0, 0, 2, viewWidth, viewHeight, 0, 2);
        setImage(explosionImage);
        this.worldX = posX;
        this.worldY = posY;
        this.setPosition(this.worldX, this.worldY);
    }

    public static void loadExplosionImage() throws IOException {
        if (explosionImage == null) {
            explosionImage = Image.createImage("/Explode1.png");
        }
    }

    // Converts world coordinates to screen coordinates relative to the hero.
    private void setPosition(int worldX, int worldY) {
        int screenY = this.posY;
        int screenX;
        // Both branches give the hero's screen Y plus the vertical world difference.
        if (Game.hero.posY == 104) {
            if (worldY >= Game.hero.worldY) {
                screenY = Game.hero.posY + (worldY - Game.hero.worldY);
            } else if (Game.hero.worldY > worldY) {
                screenY = Game.hero.posY - (Game.hero.worldY - worldY);
            }
        } else if (worldY >= Game.hero.worldY) {
            screenY = Game.hero.posY + (worldY - Game.hero.worldY);
        } else {
            screenY = Game.hero.posY - (Game.hero.worldY - worldY);
        }

        if (worldX >= Game.hero.worldX) {
            screenX = Game.hero.posX + (worldX - Game.hero.worldX);
        } else {
            screenX = Game.hero.posX - (Game.hero.worldX - worldX);
        }

        this.worldX = worldX;
        this.worldY = worldY;
        this.posX = screenX;
        this.posY = screenY;
    }

    public final int update() {
        int finished = 0;
        // Wraps to 0 after passing 5000, so the counter never grows without bound.
        if (++this.frameCount > 5000) {
            this.frameCount = 0;
        }

        if (this.frameDelay > 0 && --this.frameTimer <= 0) {
            this.frameTimer = this.frameDelay;
            // The frame advances once every frameDelay updates; update returns 1 on the call that
            // makes it 3 and 0 otherwise.
            if (++this.frame == 3) {
                finished = 1;
            }
        }

        // setPosition stores the moved coordinates back into worldX/worldY, so velocity
        // accumulates across updates.
        this.setPosition(this.worldX + this.velocityX, this.worldY + this.velocityY);
        return finished;
    }
}
