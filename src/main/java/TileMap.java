/*
 * Holds a grid of tile values and draws the part that falls in view, using offsetX/offsetY as the
 * map-to-screen translation. centerOn and scroll move that translation, and scroll also narrows
 * the column and row ranges that paint walks. The first paint after dirty is set scans every row
 * for marker tiles: during game states 3 to 5, values 22 and 23 become event positions sorted by
 * x, and values of 40 or more are reduced by 40 with their x recorded as spawn points. Later
 * paints rewrite some marker tiles in place and draw each nonzero tile with the image at its value
 * minus one. tileAt answers collision queries against the same grid.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    public int viewHeight;
    public int viewWidth;
    public int mapWidth;
    public int mapHeight;
    /**
     * Added to every tile's map position to get screen position; with clampToMap it stays between
     * viewWidth - mapWidth and 0.
     */
    public int offsetX;
    public int offsetY;
    public int columns;
    public int rows;
    public int tileWidth;
    public int tileHeight;
    /**
     * Half-open column and row ranges that paint draws; scroll recomputes them, and the
     * constructor starts them at the whole map.
     */
    public int firstCol;
    public int endCol;
    public int firstRow;
    public int endRow;
    /**
     * Step that scroll applies per call; setScroll(0, 0) in the constructor leaves it at zero.
     */
    public int scrollX;
    public int scrollY;
    public Image[] tileImages;
    public int pivotX;
    public int pivotY;
    public boolean visible;
    public boolean clampToMap;
    public byte[] tiles;
    /**
     * Values that tileAt treats as solid; while null, tileAt always returns 0.
     */
    public byte[] solidTiles;
    public byte defaultTile;
    /**
     * spawnPoints holds up to 100 spawn x positions and eventPoints up to 300 (x, y) pairs, both
     * filled by the scan in paint.
     */
    public int[] spawnPoints;
    public int[][] eventPoints;
    public int spawnCount;
    public int eventCount;
    /**
     * While true, the next paint rescans the whole grid; paint clears it after the scan.
     */
    public boolean dirty;
    /**
     * sortIndex, insertX and insertY are scratch values for the insertion sort in paint.
     */
    public int sortIndex;
    public int insertX;
    public int insertY;
    public int screenY;

    public TileMap(int columns, int rows, Image[] tileImages, int tileWidth, int tileHeight, int pivotX, int pivotY, byte[] tiles, int width, int height, int reserved) {
        this.offsetX = 0;
        this.offsetY = 0;
        this.scrollX = 1;
        this.scrollY = 1;
        this.defaultTile = 5;
        this.dirty = true;
        this.sortIndex = 0;
        this.columns = columns;
        this.rows = rows;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.mapWidth = this.columns * this.tileWidth;
        this.mapHeight = this.rows * this.tileHeight;
        this.tileImages = tileImages;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.tiles = tiles;
        this.viewHeight = height;
        this.viewWidth = width;
        this.firstCol = 0;
        this.endCol = this.columns;
        this.firstRow = 0;
        this.endRow = this.rows;
        this.setScroll(0, 0);
        this.visible = true;
        this.clampToMap = true;
        this.dirty = true;
        this.spawnPoints = new int[100];
        this.eventPoints = new int[300][2];
        this.spawnCount = 0;
        this.eventCount = 0;
    }

    private void setScroll(int dx, int dy) {
        this.scrollX = dx;
        this.scrollY = dy;
    }

    public final byte tileAt(int x, int y, int width, int height) {
        byte found = 0;
        int i = 0;
        if (this.solidTiles != null) {
            // Column under the horizontal centre of the box and row under its bottom pixel, e.g.
            // tileWidth 16, x 32, width 24 gives (32 + 4) / 16 = 2; y 10, height 22, tileHeight 16
            // gives 31 / 16 = 1.
            int col = (x + (width - this.tileWidth >> 1)) / this.tileWidth;
            int row = (y - 1 + height) / this.tileHeight;
            int count = this.solidTiles.length;

            try {
                for (i = 0; i < count; ++i) {
                    int index = row * this.columns + col;
                    // The cell index is shifted back by twice Game.stageWidth / 22 cells before
                    // lookup.
                    index -= Game.stageWidth / 22 * 2;
                    // Every iteration tests the same cell against the next solid value, and the
                    // first match is returned.
                    if (this.tiles[index] == this.solidTiles[i]) {
                        found = this.solidTiles[i];
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }

        // An index outside the tiles array throws before found is set, the catch swallows it, and
        // the result is 0.
        return found;
    }

    public final void centerOn(int x, int y) {
        // Clamps so the view never shows past the map edge, e.g. viewWidth 176 and mapWidth 1000:
        // x 50 gives 0, x 950 (at least 912) gives -824, x 400 gives 88 - 400 = -312.
        if (x <= this.viewWidth >> 1) {
            this.offsetX = 0;
        } else if (x >= this.mapWidth - (this.viewWidth >> 1)) {
            this.offsetX = this.viewWidth - this.mapWidth;
        } else {
            this.offsetX = (this.viewWidth >> 1) - x;
        }

        if (y <= this.viewHeight >> 1) {
            this.offsetY = 0;
        } else if (y >= this.mapHeight - (this.viewHeight >> 1)) {
            this.offsetY = this.viewHeight - this.mapHeight;
        } else {
            this.offsetY = (this.viewHeight >> 1) - y;
        }

    }

    public final void scroll(boolean skipRange) {
        // The step is applied only if clamping is off or the new offset keeps the view inside the
        // map; otherwise this axis stays put, e.g. offsetX 0 with scrollX 4 is rejected.
        if (!this.clampToMap || this.offsetX + this.scrollX <= 0 && -(this.offsetX + this.scrollX) + this.viewWidth <= this.mapWidth) {
            this.offsetX += this.scrollX;
            if (!skipRange) {
                // With skipRange the offset moves but the ranges stay. E.g. offsetX -100,
                // tileWidth 16, viewWidth 176 gives firstCol 6 - 1 = 5 and endCol 5 + 3 + 11 = 19,
                // capped at columns.
                this.firstCol = -this.offsetX / this.tileWidth - 1;
                if (this.firstCol < 0) {
                    this.firstCol = 0;
                }

                this.endCol = this.firstCol + 3 + this.viewWidth / this.tileWidth;
                if (this.endCol > this.columns) {
                    this.endCol = this.columns;
                }
            }
        }

        if (!this.clampToMap || this.offsetY + this.scrollY <= 0 && -(this.offsetY + this.scrollY) + this.viewHeight <= this.mapHeight) {
            this.offsetY += this.scrollY;
            if (!skipRange) {
                this.firstRow = -this.offsetY / this.tileHeight - 1;
                if (this.firstRow < 0) {
                    this.firstRow = 0;
                }

                this.endRow = this.firstRow + 3 + this.viewHeight / this.tileHeight;
                if (this.endRow > this.rows) {
                    this.endRow = this.rows;
                }
            }
        }

    }

    public final void paint(Graphics g) {
        if (this.visible) {
            if (this.dirty) {
                // The scan covers every row but starts each one at firstCol.
                for (int r = 0; r < this.rows; r++) {
                    int index = r * this.columns + this.firstCol;
                    for (int c = this.firstCol; c < this.columns; c++) {
                        if (
                                (Game.gameState == 3
                                        || Game.gameState == 4
                                        || Game.gameState == 5)
                                        && !Game.paused
                                        && (this.tiles[index] == 22 || this.tiles[index] == 23)) {
                            // Stored positions include the offset at scan time, so they are screen
                            // coordinates of that moment.
                            this.eventPoints[this.eventCount][0] = this.offsetX + this.tileWidth * c - this.pivotX;
                            this.eventPoints[this.eventCount][1] = this.offsetY + this.tileHeight * r - this.pivotY;
                            this.eventCount++;
                        }
                        if (this.tiles[index] >= 40) {
                            // Subtracting 40 turns the marker into an ordinary tile value, so a
                            // later scan does not record it again.
                            this.tiles[index] -= 40;
                            this.spawnPoints[this.spawnCount++] = this.offsetX + this.tileWidth * c - this.pivotX;
                        }
                        index++;
                    }
                }

                if (Game.gameState == 3 || Game.gameState == 4 || Game.gameState == 5) {
                    // Insertion sort by x ascending that carries each y along; the outer check
                    // skips entries already in order.
                    for (int i = 1; i < this.eventCount; i++) {
                        if (this.eventPoints[i][0] <= this.eventPoints[i - 1][0]) {
                            this.insertX = this.eventPoints[i][0];
                            this.insertY = this.eventPoints[i][1];
                            this.sortIndex = i - 1;
                            while (this.sortIndex >= 0 && this.eventPoints[this.sortIndex][0] > this.insertX) {
                                this.eventPoints[this.sortIndex + 1][0] = this.eventPoints[this.sortIndex][0];
                                this.eventPoints[this.sortIndex + 1][1] = this.eventPoints[this.sortIndex][1];
                                this.sortIndex--;
                            }
                            this.eventPoints[this.sortIndex + 1][0] = this.insertX;
                            this.eventPoints[this.sortIndex + 1][1] = this.insertY;
                        }
                    }
                }
                this.dirty = false;
            }
            for (int r = this.firstRow; r < this.endRow; r++) {
                int index = r * this.columns + this.firstCol;
                for (int c = this.firstCol; c < this.endCol; c++) {
                    if (this.tiles[index] > 0) {
                        // State 3 turns 22 and 61 into 39; states 4 and 5, when not paused, turn
                        // 22 into 39 and 23 into 7. These rewrites change the grid permanently.
                        if (Game.gameState == 3 && (this.tiles[index] == 22 || this.tiles[index] == 61)) {
                            this.tiles[index] = 39;
                        } else if ((Game.gameState == 4 || Game.gameState == 5) && (this.tiles[index] == 22 || this.tiles[index] == 23) && !Game.paused) {
                            if (this.tiles[index] == 22) {
                                this.tiles[index] = 39;
                            } else {
                                this.tiles[index] = 7;
                            }
                        }
                    }
                    if (this.tiles[index] > 0) {
                        // Tile 39 is hidden during states 3 to 5 unless the game is paused; every
                        // other nonzero tile is drawn.
                        if ((Game.gameState != 3 && Game.gameState != 4 && Game.gameState != 5 || this.tiles[index] != 39 || Game.paused)) {
                            this.screenY = this.offsetY + this.tileHeight * r - this.pivotY;
                            // Vertical cull keeps tiles within one tile height of the view;
                            // horizontal culling relies only on the column range.
                            if (this.screenY >= -this.tileHeight && this.screenY <= this.viewHeight + this.tileHeight) {
                                // Tile values are 1-based: value 1 draws tileImages[0], and 0
                                // means an empty cell.
                                g.drawImage(this.tileImages[this.tiles[index] - 1], this.offsetX + this.tileWidth * c - this.pivotX, this.offsetY + this.tileHeight * r - this.pivotY, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                    index++;
                }
            }
        }
    }
}
