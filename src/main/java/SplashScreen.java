/*
 * Draws the two start-up screens with MIDP Graphics. The first is a white screen with a centred
 * name; the second is a black screen with the game's name and a progress bar below it.
 * drawProgress places the bar from centerX and centerY, so setCenter must run before it. drawLogo
 * takes its position as arguments instead.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The splash of state 100 and the logo and loading bar of state 137. busy is set once the logo is
 * drawn and finished once the bar shows currentProgress; resetFlags clears both so the next paint
 * draws them again.
 */
public class SplashScreen {

    static boolean busy = false;
    static boolean finished = false;
    static int centerX, centerY;
    /**
     * This starts at 1 so the fill has a nonzero divisor before loading sets a total. A value of 0
     * or less draws an empty bar.
     */
    static int maxProgress = 1;
    static int currentProgress = 0;

    static final int BAR_WIDTH = 100;
    static final int BAR_HEIGHT = 8;

    static void setCenter(int w, int h) {
        centerX = w / 2;
        centerY = h / 2;
    }

    /**
     * Clears the screen and draws the game's name centred on (x, y).
     */
    static void drawLogo(Graphics g, int x, int y) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0xFFFFFF);
        g.drawString("\u4E5D\u53F7\u684C\u7403", x, y - 20, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * The bar below the logo, filled for currentProgress of maxProgress.
     */
    static void drawProgress(Graphics g) {
        int x = centerX - BAR_WIDTH / 2;
        int y = centerY + 10;
        // For example, with currentProgress 3 of maxProgress 4 the fill is 98 * 3 / 4 = 73 px of
        // the 98 px interior. Integer division rounds down, so the bar is only full when
        // currentProgress equals maxProgress.
        int fill = maxProgress > 0 ? (BAR_WIDTH - 2) * currentProgress / maxProgress : 0;
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, BAR_WIDTH - 1, BAR_HEIGHT - 1);
        g.setColor(0x000000);
        g.fillRect(x + 1, y + 1, BAR_WIDTH - 2, BAR_HEIGHT - 2);
        g.setColor(0x80AF48);
        g.fillRect(x + 1, y + 1, fill, BAR_HEIGHT - 2);
        finished = true;
    }

    public static void resetFlags() {
        busy = false;
        finished = false;
    }

    /**
     * The company splash shown before loading starts.
     */
    static void drawSplash(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0x000000);
        g.drawString("\u793A\u4F8B\u516C\u53F8", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 - 8,
                Graphics.TOP | Graphics.HCENTER);
    }
}
