import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// HeroSprite — the player. World position in worldX/worldY, screen position in posX/posY;
// frame 11 is the dying frame, 17 taking cover, 19 the close attack, 21 the grace after a hit:
// the hit checks skip all four.
public final class HeroSprite extends Sprite {

    public static Image picture;
    public int worldX;
    public int worldY;
    public boolean inCover; // taking cover
    public int hurt; // grace ticks after a hit

    public HeroSprite() {
    }

    public HeroSprite(int x, int y) {
        super(0, 1, 1, 1, x, y, 0, 0, 1, 176, 220, 0, 0);
        setImage(picture);
        worldX = x;
        worldY = y;
        // one hit box for every frame: the picture and the 13 pixels above it
        hitOffsetX = new int[22];
        hitOffsetY = new int[22];
        hitWidths = new int[22];
        hitHeights = new int[22];
        for (int i = 0; i < 22; i++) {
            hitWidths[i] = width;
            // Height + 13 takes in the 13-pixel drop at which the picture is drawn.
            hitHeights[i] = height + 13;
        }
    }

    public void paint(Graphics g) {
        if (!hidden) {
            // drawn 13 pixels down, as the walkers are, so both stand on the same ground
            g.setClip(0, 0, 176, 220);
            g.drawImage(image, posX, posY + 13, Graphics.TOP | Graphics.LEFT);
        }
    }
}
