import javax.microedition.lcdui.Graphics;

// BitmapFont — draws numbers from a built-in 3x5 bit pattern into the canvas's current Graphics.
public final class BitmapFont {

    // one digit a pattern: five lines of three bits, top line first
    public static final short[] DIGITS = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF};

    // draws text at x, y: each bit a size x size square, gap pixels between glyphs;
    // a character that is not a digit leaves a blank
    public static void drawString(String text, int x, int y, int size, int gap) {
        Graphics g = Game.g;
        g.setColor(255, 255, 255);
        for (int i = 0; i < text.length(); i++) {
            int c = text.charAt(i) - '0';
            for (int bit = 0; c >= 0 && c <= 9 && bit < 15; bit++) {
                if ((DIGITS[c] >> (14 - bit) & 1) == 1) {
                    g.fillRect(x + bit % 3 * size, y + bit / 3 * size, size, size);
                }
            }
            x += 3 * size + gap;
        }
    }
}
