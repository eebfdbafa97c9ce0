import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet extends Sprite {

    public static Image[] images;
    public int worldX;
    public int worldY;
    public int type;   // determines which velocity pattern to apply
    public int variant; // image index used in sprite-sheet mode
    public int targetX; // homing lock position X (set mid-flight)
    public int targetY; // homing lock position Y
    public int ticks;  // tick counter used to trigger pattern phase changes
    public int drawX;   // computed draw x for sprite-sheet mode

    public Bullet() {
    }

    public Bullet(int x, int y, int viewWidth, int viewHeight, int velX, int velY, int columns, boolean friendly, int type, int drawMode) {
        // frame 0, frame delay 2, the given columns, spawn (x,y), vel (velX,velY),
        // kind 4, view viewWidth x viewHeight, mode 3
        super(0, 1, 2, columns, x, y, velX, velY, 4, viewWidth, viewHeight, 3, 2);
        super.friendly = friendly;
        this.type = type;
        super.drawMode = drawMode;
        worldX = x;
        worldY = y;
        // This sets width and height from images[0], so loadImages must have run first. The type
        // branches below override the size. Types 2 and 3 keep it.
        setFrames(images);
        setWorldPosition(worldX, worldY);

        if (this.type == 0) {
            variant = 0;
            if (Game.gameMode == 1) {
                super.frame = 2;
            } else {
                super.frame = 0;
            }
            width = 9;
            height = 9;
        } else if (this.type == 1) {
            variant = 0;
            super.frame = 1;
            width = 9;
            height = 9;
        } else if (this.type == 2) {
            super.frame = 5;
        } else if (this.type >= 4 && this.type <= 7) {
            variant = 1;
            super.frame = 0;
            width = 16;
            height = 16;
            // mode 0 = removed only once it passes the bottom of the view
            mode = 0;
        } else if (this.type >= 8 && this.type <= 10) {
            variant = 2;
            super.frame = 0;
            width = 13;
            height = 13;
            mode = 0;
        }
        ticks = 0;

        // all frames use the same hit box as default; some frames override below
        hitOffsetX = new int[9];
        hitOffsetY = new int[9];
        hitWidths = new int[9];
        hitHeights = new int[9];
        for (int i = 0; i < 9; i++) {
            hitOffsetX[i] = 0;
            hitOffsetY[i] = 0;
            hitWidths[i] = width;
            hitHeights[i] = height;
        }

        // frame 0: small hit box offset down
        hitOffsetY[0] = 3;
        hitWidths[0] = 9;
        hitHeights[0] = 5;
        // frame 1: slightly larger hit box
        hitOffsetX[1] = 2;
        hitOffsetY[1] = 2;
        hitWidths[1] = 10;
        hitHeights[1] = 10;
        // frames 5-8: small offset hit box
        for (int i = 5; i < 9; i++) {
            hitOffsetX[i] = 1;
            hitOffsetY[i] = 1;
            hitWidths[i] = 7;
            hitHeights[i] = 7;
        }
    }

    public static void loadImages() throws IOException {
        if (images == null) {
            images = new Image[9];
            try {
                images[0] = Image.createImage("/Bullet.png");
                images[1] = Image.createImage("/BossBullet1.png");
                Game.attackData = PngWriter.readResourceBytes("/Bossattack02.d");
                images[2] = PngWriter.createImage(13, 13, 256, Game.attackData, Game.palette, 0, 0, 0, 0);
                images[3] = PngWriter.createImage(13, 13, 256, Game.attackData, Game.palette, 0, 4, 0, 0);
                images[4] = PngWriter.createImage(13, 13, 256, Game.attackData, Game.palette, 0, 1, 0, 0);
                Game.attackData = PngWriter.readResourceBytes("/Bossattack03.d");
                for (int i = 0; i < 4; i++) {
                    // Images 5–8 all come from the same data. Only the fifth argument differs,
                    // counting down from 4 to 1.
                    images[i + 5] = PngWriter.createImage(9, 9, 256, Game.attackData, Game.palette, 0, 4 - i, 0, 0);
                }
            } catch (Exception e) {
                // Clearing the array means a failed load leaves no partly filled array behind.
                images = null; // loaded again on the next call
                throw new IOException("" + e);
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        if (super.hidden) return;
        if (drawMode == 1) {
            // draw the current image of the frame array, clipped to the view
            g.setClip(0, 0, super.viewWidth, super.viewHeight);
            g.drawImage(images[frame], posX, posY, Graphics.TOP | Graphics.LEFT);
        } else if (super.columns == 1) {
            // single image per animation frame
            g.setClip(posX, posY, width, height);
            g.drawImage(images[frame], posX, posY, Graphics.TOP | Graphics.LEFT);
        } else if (posX < 176 && posY < 220) {
            // multi-column sprite sheet: offset draw x to show the correct column
            drawX = posX - frame * width;
            g.setClip(posX, posY, width, height);
            g.drawImage(images[variant], drawX, posY, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void setWorldPosition(int targetX, int targetY) {
        int posY = targetY >= Game.hero.worldY ? Game.hero.posY + (targetY - Game.hero.worldY) : Game.hero.posY - (Game.hero.worldY - targetY);
        int posX = targetX >= Game.hero.worldX ? Game.hero.posX + (targetX - Game.hero.worldX) : Game.hero.posX - (Game.hero.worldX - targetX);

        worldX = targetX;
        worldY = targetY;
        super.posX = posX;
        super.posY = posY;
    }

    public final int update() {
        if (health <= 0) return 1; // dead -> remove
        if (Game.tick > 7950) return 1; // level ended -> clean up

        int newX = worldX + velocityX;
        int newY = worldY + velocityY;
        // reset ticks counter to keep it within range
        if (++ticks > 5000) ticks = 0;

        if (type >= 4 && type <= 10) {
            // spin/pattern bullets: cycle animation frame every frameDelay ticks
            if (frameDelay > 0 && --frameTimer <= 0) {
                frameTimer = frameDelay;
                if (type <= 7) {
                    // frames 0-2 cycle
                    if (++frame > 2) frame = 0;
                } else {
                    // images 2-4 cycle
                    if (++variant > 4) variant = 2;
                }
            }

            if (Game.gameMode == 5) {
                // mode 5: adjust velocity based on boss attack phase
                if (Game.boss.idle) {
                    if (Game.boss.state == 50) {
                        // Returning here removes the bullet before it moves.
                        return 1;
                    } else if (Game.boss.state == 30) {
                        if (type == 4) {
                            velocityX = -13;
                            velocityY = -10;
                        } else if (type == 5) {
                            velocityX = 13;
                            velocityY = -10;
                        }
                    } else if (Game.boss.state == 32) {
                        if (type == 6) {
                            velocityX = -12;
                            velocityY = -17;
                        } else if (type == 7) {
                            velocityX = 12;
                            velocityY = -17;
                        }
                    } else if (Game.boss.state == 35) {
                        // phase 35: stop and lock onto the hero's position
                        targetX = Game.hero.worldX;
                        targetY = Game.hero.worldY;
                        velocityX = 0;
                        velocityY = 0;
                    } else if (Game.boss.state == 38) {
                        // phase 38: home toward hero's locked position
                        velocityX = (targetX - newX) / 6;
                        velocityY = (targetY - newY) / 6;
                    }
                } else if (Game.boss.raised) {
                    // raised phases: spread pattern, bullets removed at phase 50
                    if (Game.boss.state == 50) {
                        return 1;
                    }
                    if (Game.boss.state == 32) {
                        // Any type other than 8 or 9 takes the right-hand spread, including types
                        // 4–7 if they reach this branch.
                        if (type == 8) { velocityX = -6; velocityY = 8; }
                        else if (type == 9) { velocityX = 0; velocityY = 8; }
                        else { velocityX = 6; velocityY = 8; }
                    }
                }
            } else if (Game.gameMode == 3 || Game.gameMode == 1) {
                // mode 3/1: homing bullets lock onto hero position at tick 15
                if (ticks == 15) {
                    targetX = Game.hero.worldX;
                    targetY = Game.hero.worldY;
                    velocityX = 0;
                    velocityY = 0;
                } else if (ticks == 25) {
                    // This is set only once, so the bullet flies in a straight line toward the
                    // point locked at tick 15. Velocity is 0 here, so newX equals worldX.
                    velocityX = (targetX - newX) / 6;
                    velocityY = (targetY - newY) / 6;
                }
            }
        } else if (type == 2) {
            // frames 5-8 cycle
            if (frameDelay > 0 && --frameTimer <= 0) {
                frameTimer = frameDelay;
                if (++frame > 8) frame = 5; // reset within pattern range
            }
            // first ticks drop downward, then drift leftward from tick 5
            if (Game.gameMode == 2) {
                // This adds to the normal velocity step. It does not replace it.
                if (ticks <= 4) newY += 2;
                else if (ticks == 5) velocityX = -5;
            }
        }

        setWorldPosition(newX, newY);

        // remove if off-screen
        if (mode == 3) {
            // Mode 3 removes the bullet on leaving any edge. Mode 0 removes it only past the
            // bottom.
            if (posX + width < viewLeft || posX > viewWidth ||
                    posY + height < viewTop || posY > viewHeight) return 1;
        } else if (mode == 0 && posY > viewHeight) return 1;

        return 0;
    }
}
