import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Sprite — base class for every on-screen object: position, velocity,
// animation frame, drawing and per-frame hit boxes.
public class Sprite {

    public int posX;
    public int posY;
    public int velocityX;
    public int velocityY;
    public int frame;
    public int columns; // 1 means one frame per image, N means N columns in sprite sheet
    public int frameTimer; // countdown to next animation frame
    public int frameDelay; // reset value for frameTimer
    public int kind;
    public int width;
    public int height;
    public int viewLeft;
    public int viewTop;
    public int viewWidth;
    public int viewHeight;
    public int mode; // off-screen removal rule checked by subclasses
    public int health = 1;
    public int drawMode;
    public Image[] frames;
    public Image image;

    public int x;
    public int y;
    public int z;
    public int state;
    public int offsetX;
    public int offsetY;
    public boolean hidden = false;
    public boolean friendly;
    public boolean shielded;
    public boolean active = false;
    public int scored = 0;
    public int hitFlag; // set to 1 when a bullet has hit this sprite
    public int depth; // sort key in a DepthList

    // per-frame hit boxes (index = frame number)
    public int[] hitOffsetX;
    public int[] hitOffsetY;
    public int[] hitWidths;
    public int[] hitHeights;

    public Sprite() {
    }

    /**
     * reserved is not stored. delay seeds both the current timer and its reset value.
     */
    public Sprite(int frame, int reserved, int delay, int columns, int posX, int posY, int velocityX, int velocityY, int kind, int viewWidth, int viewHeight, int mode, int drawMode) {
        this.posX = posX;
        this.posY = posY;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.frame = frame;
        this.columns = columns;
        frameTimer = delay;
        frameDelay = delay;
        this.kind = kind;
        viewLeft = 0;
        viewTop = 0;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.mode = mode;
        health = 1;
        this.drawMode = drawMode;
    }

    /**
     * The size is taken from the first image only. An empty array throws.
     */
    public final void setFrames(Image[] images) {
        this.frames = images;
        width = images[0].getWidth();
        height = images[0].getHeight();
    }

    public final void setImage(Image image) {
        this.image = image;
        // The frame width is one column. Example: a 64-px sheet with 4 columns gives 16. columns
        // must be nonzero.
        width = image.getWidth() / columns;
        height = image.getHeight();
    }

    public int update() {
        return 0;
    }

    public void paint(Graphics g) {
        if (!hidden) {
            if (drawMode == 1) {
                // draw the current image of the frame array, clipped to the view
                g.setClip(0, 0, viewWidth, viewHeight);
                g.drawImage(frames[frame], posX, posY, Graphics.TOP | Graphics.LEFT);
            } else if (columns == 1) {
                // single-frame image
                g.setClip(posX, posY, width, height);
                g.drawImage(image, posX, posY, Graphics.TOP | Graphics.LEFT);
            } else {
                // multi-column sprite sheet: offset draw x to show the right column
                g.setClip(posX, posY, width, height);
                // Example: frame 3 and width 16 draw the sheet at posX - 48, so the fourth column
                // lands in the clip.
                g.drawImage(image, posX - frame * width, posY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    // true if this sprite's hit box overlaps the given sprite's hit box
    public final boolean collidesWith(Sprite other) {
        // Both sprites need hit arrays that cover their current frame. Otherwise the indexing
        // throws.
        if (other == this) return false;
        return overlaps(other.posX + other.hitOffsetX[other.frame],
                other.posY + other.hitOffsetY[other.frame],
                other.hitWidths[other.frame],
                other.hitHeights[other.frame]);
    }

    // AABB overlap check between this hit box and the given rectangle
    private boolean overlaps(int x, int y, int w, int h) {
        // The comparisons are strict, so boxes that only share an edge do not collide. Example: a
        // box ending at x 20 and another starting at x 20 miss.
        return x < posX + hitOffsetX[frame] + hitWidths[frame]
                && posX + hitOffsetX[frame] < x + w
                && y < posY + hitOffsetY[frame] + hitHeights[frame]
                && posY + hitOffsetY[frame] < y + h;
    }
}
