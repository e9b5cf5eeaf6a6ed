/*
 * MIDlet entry point: the constructor starts a thread that builds the game canvas with
 * GameConfig's sizes, shows it, polls isShown every 100 ms, and then runs the canvas on a thread
 * of its own. startApp resumes the canvas only after pauseApp has set paused, and both reset the
 * splash flags.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NineBall extends MIDlet implements Runnable{
	private NineBallCanvas screen = null;
	private boolean paused = false;

	static Display display;


    public NineBall() {
		Thread loader = new Thread(this);
		loader.start();
    }





    public void run() {
    	// Create the game canvas and show it
    	screen = new NineBallCanvas(this, GameConfig.screenWidth, GameConfig.screenHeight);
    	display = Display.getDisplay(this);
    	display.setCurrent(screen);

    	// Wait until the canvas is shown
    	while (!screen.isShown()) {
    		try {
    			Thread.sleep(100);
    		} catch (Exception ex) {
    			// Ignore Exceptions
    		}
    	}
    	
    	// Start the canvas thread
    	Thread worker = new Thread(screen);
    	worker.start();
	}




	public void startApp() {
		SplashScreen.resetFlags();

		if (paused) {
			paused = false;
			if (screen != null) screen.resume();
		}
	}



	public void pauseApp() {
		SplashScreen.resetFlags();
		if (screen != null) screen.pause();
		paused = true;
	}



	public void destroyApp(boolean unconditional) {
	}


	public void quit () {
		destroyApp(false);
		notifyDestroyed();
	}
}
