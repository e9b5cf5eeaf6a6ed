/*
 * Draws a splash logo and progress display through static members inherited from SplashScreen.
 * drawScreen sets the centre on its first call, draws the logo once, then draws progress while
 * finished is false, returning 1 when it drew something.
 */
import javax.microedition.lcdui.Graphics;

public class ScreenRenderer extends SplashScreen {

    private static int initialized = 0;
    static int savedX, savedY;

    private static int currentScreen;
    
    public static int drawScreen(Graphics g, int currentval, int maxval) {
        int needToFlush = 0;
        if (initialized == 0) {

		  	savedX = g.getTranslateX();
          	savedY = g.getTranslateY();
            setCenter(GameConfig.screenWidth,GameConfig.screenHeight);

        	busy = false;
            initialized = 1;
        }

        setSelection(currentval, maxval);

        if (busy && finished) {
            g.translate(GameConfig.centerX - g.getTranslateX(), GameConfig.centerY - g.getTranslateY());

        }

        if (!busy) { // render logo
            drawLogo(g, centerX, centerY);
            busy = true;
            needToFlush = 1;
        }

        if (!finished) {
           drawProgress(g);
            needToFlush = 1;
        }

        return needToFlush;
    }

    /**
     * -1 for either argument leaves that value unchanged; a new progress value clears finished so
     * the next drawScreen redraws progress.
     */
    public static void setSelection(int arg, int maxval) {
        if (maxval != -1) maxProgress = maxval;
        if (arg == -1) return;
        if (currentProgress != arg) {
            currentProgress = arg;
            finished = false;
        }
    }

    /**
     * Static methods hide rather than override, so calls written as SplashScreen.resetFlags() do
     * not reach this method.
     */
    public static void resetFlags() {
        setScreen(1);
        SplashScreen.resetFlags();
    }

    public static void setScreen(int scr) {
        currentScreen = scr;
    }

    static void drawLogo(Graphics g, int xOffset, int yOffset) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        SplashScreen.drawLogo(g, xOffset, yOffset);
    }
}
