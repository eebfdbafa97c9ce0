import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Background renders a repeating tile for a scrolling parallax effect.
// The tile map provides the drawing; backgrounds can optionally cache it in an image.
public final class Background {

    public Image tile;
    public int tileWidth;
    public int tileHeight;
    public int offsetX;
    public int offsetY;
    public int screenWidth;
    public int screenHeight;
    public Graphics graphics;
    public TileMap map;
    public boolean cached;
    public int tileScale; // scale factor used when converting map to screen offsets
    public int baseY; // base vertical offset

    public Background(int tileWidth, int tileHeight, int screenWidth, int screenHeight, TileMap map, boolean cache) {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        offsetX = 0;
        offsetY = 0;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        cached = cache;
        this.map = map;

        if (cache) {
            // The cache is rendered once here, so map changes after construction never reach it.
            tile = Image.createImage(tileWidth, tileHeight);
            graphics = tile.getGraphics();
            renderToBuffer();
        }
    }

    // Paints the tile map into the current graphics target
    private void renderToBuffer() {
        map.paint(graphics);
    }

    // Computes the screen offsets from the map position
    public final void scroll(int mapX, int mapY, int screenX, int screenY) {
        // Horizontal offset
        if (screenX < screenWidth / 2) {
            offsetX = 0;
        } else if (screenX <= screenWidth / 2) {
            // Java's % keeps the sign of the dividend, so offsetX stays in (-tileWidth, 0].
            // Example: mapX 200, viewWidth 176, tileScale 2, tileWidth 48 gives -(112 / 2) % 48 =
            // -8. tileScale must be nonzero before this runs.
            offsetX = -((mapX - (map.viewWidth >> 1)) / tileScale) % tileWidth;
        }

        // Vertical offset; unchanged when screenY is above 114
        if (screenY < screenHeight / 2) {
            offsetY = baseY;
        } else if (screenY > 114) {
            return;
        } else {
            offsetY = -((mapY - (map.viewHeight >> 1)) / tileScale) % tileHeight + baseY;
        }
    }

    // Draw the background tile(s) to the provided graphics context
    public final void paint(Graphics graphics) {
        if (!cached) {
            // Without a cache the map paints straight onto the caller's context, and that context
            // replaces the stored one.
            this.graphics = graphics;
            renderToBuffer();
        } else {
            // Draw a second copy when one tile doesn't reach the right edge of the screen
            if (offsetX < screenWidth - tileWidth) {
                graphics.drawImage(tile, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(tile, offsetX + tileWidth, offsetY, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawImage(tile, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
