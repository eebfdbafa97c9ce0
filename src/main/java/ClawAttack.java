/*
 * Drives a hazard that sits at a world position and, on a timed pattern, extends a column of claw
 * segments downward in 16-pixel steps and then pulls them back. Each update resets the world
 * coordinates from originX/originY and lets clawMode choose to extend or retract when the frame
 * timer fires. It then records how far the head has dropped from baseY, applies velocity, and
 * derives the screen position from the hero's world and screen coordinates. Paint reads the
 * clawCount and clawOffsetY that update leaves behind, so update should run before paint. Touching
 * the hero in an eligible state costs a life.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ClawAttack extends Sprite {
    /**
     * Shared by every instance; loadClawImage must have run before the constructor, which passes
     * this image to setImage.
     */
    public static Image clawImage;
    public int worldX;
    public int worldY;
    public int originX;
    public int originY;
    /**
     * World Y at construction, never changed afterwards; clawOffsetY measures how far the head has
     * moved below it.
     */
    public int baseY;
    public int clawOffsetY;
    /**
     * Selects the timing: 2 to 4 split a 60-tick cycle into thirds, 5 to 8 split a 32-tick cycle
     * into halves, 9 uses a 40-tick cycle, and any other value never moves the claws.
     */
    public int clawMode;
    public int clawCount;
    public int pattern;
    /**
     * Caps the segment count; the constructor's value of 5 lets the head drop at most 80 pixels
     * below baseY.
     */
    public int maxClaws;

    public ClawAttack() {
    }

    public ClawAttack(int posX, int posY, int viewWidth, int viewHeight, int columns, int mode) {
        super(0, 1, 1, columns, posX, posY, 0, 0, 6, viewWidth, viewHeight, 0, 1);
        setImage(clawImage);
        this.originX = posX;
        this.originY = posY;
        this.baseY = posY;
        this.clawMode = mode;
        this.width = 14;
        this.maxClaws = 5;
        this.setPosition(this.originX, this.originY);
        // One hit box, inset 2 pixels across and 1 down, sized 10 by 15; update indexes these
        // arrays by frame.
        this.hitOffsetX = new int[1];
        this.hitOffsetY = new int[1];
        this.hitWidths = new int[1];
        this.hitHeights = new int[1];

        for (int i = 0; i < 1; ++i) {
            this.hitOffsetX[i] = 2;
            this.hitOffsetY[i] = 1;
            this.hitWidths[i] = 10;
            this.hitHeights[i] = 15;
        }

    }

    /**
     * Loads only on the first call, so later calls keep the first image.
     */
    public static void loadClawImage() throws IOException {
        if (clawImage == null) {
            clawImage = Image.createImage("/Claws.png");
        }
    }

    // Converts world coordinates to screen coordinates relative to the hero.
    private void setPosition(int worldX, int worldY) {
        int screenY;
        // Screen position is the hero's screen position plus the world difference, e.g. hero
        // worldY 300 and posY 104 with worldY 280 gives 104 - 20 = 84; both branches compute the
        // same sum.
        if (worldY >= Game.hero.worldY) {
            screenY = Game.hero.posY + (worldY - Game.hero.worldY);
        } else {
            screenY = Game.hero.posY - (Game.hero.worldY - worldY);
        }

        int screenX;
        if (worldX >= Game.hero.worldX) {
            screenX = Game.hero.posX + (worldX - Game.hero.worldX);
        } else {
            screenX = Game.hero.posX - (Game.hero.worldX - worldX);
        }

        this.originX = worldX;
        this.originY = worldY;
        this.posX = screenX;
        this.posY = screenY;
    }

    public final void paint(Graphics g) {
        // Segments are stacked from the base at posY - clawOffsetY in 16-pixel steps, e.g.
        // clawOffsetY 32 with two segments draws them at posY - 32 and posY - 16, filling the gap
        // above the head.
        if (this.clawCount > 0) {
            for (int i = 0; i < this.clawCount; i++) {
                if (this.posX + 4 + 4 < 176) {
                    // Drawing the image 14 pixels left of a 6-wide clip shows only image columns
                    // 14 to 19 for each segment.
                    g.setClip(this.posX + 4 + 4, this.posY + i * 16 - this.clawOffsetY, 6, 16);
                    g.drawImage(clawImage, this.posX + 4 + 4 - 14, this.posY + i * 16 - this.clawOffsetY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        if (this.posX + 4 < 176) {
            // The clip is width pixels wide (14, set in the constructor), so only the image's
            // first 14 columns show for the head.
            g.setClip(this.posX + 4, this.posY, this.width, this.height);
            g.drawImage(clawImage, this.posX + 4, this.posY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final int update() {
        // Returns 1 once health is zero or below and skips all movement; every other path returns
        // 0.
        if (this.health <= 0) {
            return 1;
        } else {
            // Starting from the origin lets extend and retract shift worldY, and the setPosition
            // call at the end writes the result back into originX/originY for the next update.
            this.worldX = this.originX;
            this.worldY = this.originY;

            // The claws change only when the timer reaches zero, once every frameDelay updates; a
            // frameDelay of 0 freezes them.
            if (this.frameDelay > 0 && --this.frameTimer <= 0) {
                this.frameTimer = this.frameDelay;
                if (this.clawMode <= 9) {
                    if (this.clawMode >= 2 && this.clawMode <= 4) {
                        // Mode 2 extends on ticks 0 to 19 and retracts otherwise; mode 3 extends
                        // on 20 to 39, retracts above 40 and does nothing below 20 or at exactly
                        // 40; mode 4 extends above 40, retracts below 20 and does nothing from 20
                        // to 40.
                        this.pattern = Game.tick % 60;
                        if (this.clawMode == 2) {
                            if (this.pattern < 20) {
                                this.extendClaws();
                            } else {
                                this.retractClaws();
                            }
                        } else if (this.clawMode == 3) {
                            if (this.pattern >= 20 && this.pattern < 40) {
                                this.extendClaws();
                            } else if (this.pattern > 40) {
                                this.retractClaws();
                            }
                        } else if (this.clawMode == 4) {
                            if (this.pattern > 40) {
                                this.extendClaws();
                            } else if (this.pattern < 20) {
                                this.retractClaws();
                            }
                        }
                    } else if (this.clawMode >= 5 && this.clawMode <= 8) {
                        this.pattern = Game.tick % 32;
                        // (clawMode - 5) / 2 % 2 is 0 for modes 5 and 6 and 1 for modes 7 and 8,
                        // so 5 and 6 extend in the first 16 ticks and retract in the last, while 7
                        // and 8 do the reverse.
                        if (this.pattern < 16 && (this.clawMode - 5) / 2 % 2 == 0
                                || this.pattern >= 16 && (this.clawMode - 5) / 2 % 2 == 1) {
                            this.extendClaws();
                        } else if (this.pattern < 16 && (this.clawMode - 5) / 2 % 2 == 1
                                || this.pattern >= 16 && (this.clawMode - 5) / 2 % 2 == 0) {
                            this.retractClaws();
                        }
                    } else if (this.clawMode > 8) {
                        if (Game.tick % 40 < 20) {
                            this.extendClaws();
                        } else {
                            this.retractClaws();
                        }
                    }

                    // E.g. baseY 100 after two extensions gives worldY 132 and clawOffsetY 32.
                    this.clawOffsetY = this.worldY - this.baseY;
                }
            }

            this.worldX += this.velocityX;
            this.worldY += this.velocityY;
            this.setPosition(this.worldX, this.worldY);
            // Overlap test between the claw's hit box and the hero's; no damage while the hero's
            // frame is 11, 17, 19 or 21, hurt is nonzero, shielded is set or scored is nonzero.
            if (Game.hero.posX < this.posX + this.hitWidths[this.frame]
                    && this.posX < Game.hero.posX + Game.hero.hitWidths[this.frame]
                    && Game.hero.posY < this.posY + this.hitHeights[this.frame]
                    && this.posY < Game.hero.posY + Game.hero.hitHeights[this.frame]
                    && Game.hero.frame != 11
                    && Game.hero.frame != 17
                    && Game.hero.frame != 19
                    && Game.hero.frame != 21
                    && Game.hero.hurt == 0
                    && !Game.hero.shielded
                    && Game.hero.scored == 0) {
                Game.lives--;
                // While scored stays nonzero this test cannot take another life.
                Game.hero.scored = 1;
                Game.hero.velocityX = 0;
                Game.hero.velocityY = 0;
                Game.shooting = false;
            }
            return 0;
        }
    }

    /**
     * Each extension moves the head 16 pixels down and stops at maxClaws; retractClaws mirrors
     * this and stops at zero.
     */
    private void extendClaws() {
        if (this.clawCount < this.maxClaws) {
            this.worldY += 16;
            ++this.clawCount;
        }
    }

    private void retractClaws() {
        if (this.clawCount > 0) {
            this.worldY -= 16;
            --this.clawCount;
        }
    }
}
