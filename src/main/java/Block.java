import javax.microedition.lcdui.Image;

// Block — a shootable crate at world position x/y. SpriteList takes a hit from its
// health for every friendly bullet and adds the explosion; then it is removed.
public final class Block extends Sprite {

    public static Image picture;

    public Block() {
    }

    public Block(int x, int y) {
        // Health 3: the third friendly bullet removes the block and leaves an explosion.
        super(0, 1, 1, 1, x, y, 0, 0, 5, 176, 220, 0, 0);
        setImage(picture);
        this.x = x;
        this.y = y;
        health = 3;
        hitOffsetX = new int[1];
        hitOffsetY = new int[1];
        hitWidths = new int[]{width};
        hitHeights = new int[]{height};
        // Sets posX/posY at once, so the block is placed before its first tick.
        update();
    }

    public int update() {
        // Out of health: 1 asks for removal, and the screen position is not updated.
        if (health <= 0) {
            return 1;
        }
        // screen position relative to the hero
        posX = Game.hero.posX + (x - Game.hero.worldX);
        posY = Game.hero.posY + (y - Game.hero.worldY);
        return 0;
    }
}
