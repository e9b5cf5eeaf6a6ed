/*
 * Abstract canvas base that leaves paint to subclasses and gives empty, synchronized key handlers;
 * its static tick, queue and count fields are shared by every subclass.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends Canvas {
	static int frameTick = 0;
	static String[] messageQueue = new String[10];
	static int queuedCount = 0;

    
    
	BaseCanvas() {
	}
	protected abstract void paint ( Graphics g );
	protected synchronized void keyPressed( int keyCode ) { return; }
	protected synchronized void keyReleased(int keyCode) { return; }
	protected synchronized void keyRepeated(int keyCode) { return; }

}
