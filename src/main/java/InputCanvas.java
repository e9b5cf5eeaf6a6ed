/*
 * Turns platform key events into two forms of input: a static bit mask of keys held now and a
 * 16-slot ring buffer of presses. keyPressed, keyReleased and keyRepeated map raw codes through
 * mapKey to an index and set or clear that index's keyMap bit, and presses are also queued.
 * processKeys, called once per frame, takes one queued press or, while the same keys stay held,
 * emits repeat codes counted in frames. paint clears stale key state and hands drawing to
 * drawFrame, while run does a single update and render pass.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public class InputCanvas extends BaseCanvas implements  Runnable {

	protected int keysHeld;              // keys held down, as bit mask
	protected int keysPressed;           // keys newly pressed
	protected int actionCode;            // key from the buffer, or a repeated held key
	private int prevKeys=0;						 // keysHeld of the previous call
	public int repeatCount=0;			// auto-repeat counter
	static long frameStart=0;
	static long repeatDelay=2000;


	static boolean started = false;
	static long lastPaintTime=0;
	static long idleWindow=1000;	// key state is cleared when paint was not called for this many ms

	boolean initialized;

	int paintCounter;
	int frameInterval = 50;
	int frameIndex = 0;

    private boolean ready = true;
    private boolean busy = false;




    // key index -> bit in keyState
    final static int[] keyMap = {
        0,        // 0
        1,        // 1 = 0
        2,        // 2 = 1
        4,        // 3 = 2
        8,        // 4 = 3
        16,       // 5 = 4
        32,       // 6 = 5
        64,       // 7 = 6
        128,      // 8 = 7
        256,      // 9 = 8
        512,      // 10 = 9
        1024,     // 11 = *
        2048,     // 12 = #
        65536,    // 13 = fire / select
        8192,     // 14 = left
        16384,    // 15 = right
        4096,     // 16 = up
        32768,    // 17 = down
        131072,   // 18 = soft key -7
        262144,   // 19 = soft key -6
        524288,   // 20
        0,        // 21
        0,        // 22 = any key
        2097152,  // 23
    };



    /**
     * Must stay a power of two, since pushKey and pollKey wrap their indices by masking with
     * MAX_KEYS - 1.
     */
    static final int MAX_KEYS = 16;

    static int[] keyBuffer = new int[MAX_KEYS];
    static int bufferHead = 0;  // head of FIFO keyBuffer
    static int bufferTail = 0;  // tail of FIFO keyBuffer

    /**
     * Shared by all InputCanvas instances; bits follow keyMap, so bit value 16 is key index 5, the
     * 4 key.
     */
    public static int keyState = 0;

    public static Command leftCommand;
    public static Command rightCommand;
    public static boolean commandsSet = false;
    static boolean skipPaint=false;	// when set, paint draws nothing


    /* Constructor */
    InputCanvas() {
      super();
      initialized = false;
      GameConfig.displayMode = 2;
    }




    private void resetFrame() {
        frameIndex = 0;
    }


	public void update(){
	}

	public void render(){

	}

	/* Body of the canvas thread */

    public void run() {

        // One pass only: resetFrame, update and render run once and run returns; update and render
        // do nothing in this class.
        resetFrame();
		update();
		render();

    }




    protected void paint(Graphics g) {
   		// lastPaintTime starts at 0, so the first paint always clears keyState.
   		if (lastPaintTime+idleWindow < System.currentTimeMillis()) keyState = 0;

		lastPaintTime=System.currentTimeMillis();

        paintCounter = 0;

        if (skipPaint) return;


		drawFrame(g);
    }




   public void drawFrame(Graphics g) {

   }

	// maps a raw key code to a key index; keys that are not used map to 0
	protected synchronized int mapKey(int keyCode) {
        int result = 0;
        // Code 0 maps to index 22, whose keyMap bit is 0, so it is queued but sets no held bit.
        if (keyCode == 0) { result = 22; }

        else if (keyCode == KEY_NUM0) { result = 1; }
        else if (keyCode == KEY_NUM1) { result = 2; }
        else if (keyCode == KEY_NUM2) { result = 3; }
        else if (keyCode == KEY_NUM3) { result = 4; }
        else if (keyCode == KEY_NUM4) { result = 5; }
        else if (keyCode == KEY_NUM5) { result = 6; }
        else if (keyCode == KEY_NUM6) { result = 7; }
        else if (keyCode == KEY_NUM7) { result = 8; }
        else if (keyCode == KEY_NUM8) { result = 9; }
        else if (keyCode == KEY_NUM9) { result = 10; }
        else if (keyCode == KEY_STAR) { result = 11; }
        else if (keyCode == KEY_POUND) { result = 12; }

		// device-specific soft and select keys
		else if (keyCode==-7) {result=18;}
		else if (keyCode==-6) {result=19;}
		else if (keyCode==-5) {result=13;}
		else if (keyCode==-10) {result=13;}
		else if (keyCode==-10) {result=23;}
		
        else {
            // Codes not matched above are tried as game actions, so device arrow and select keys
            // land on the same indices as the direct codes.
            int keyGameAction = getGameAction(keyCode);
            if ( keyGameAction == FIRE) { result = 13; }
            else if ( keyGameAction == UP) { result = 16; }
            else if ( keyGameAction == DOWN) { result = 17; }
            else if ( keyGameAction == LEFT) { result = 14; }
            else if ( keyGameAction == RIGHT) { result = 15; }
        }
        return result;
    }


    protected synchronized void keyPressed(int keyCode) {
        int mkey = mapKey(keyCode);

        // Each recognized press is both queued and marked held; the queue keeps presses that are
        // released before the next processKeys call.
        if (mkey != 0) {
            pushKey(mkey);
            keyState |= keyMap[mkey];
        }
    }



    protected synchronized void keyReleased(int keyCode) {
        int mkey = mapKey(keyCode);

        if (mkey != 0) {
            keyState &= ~keyMap[mkey];
        }
    }


	


    protected synchronized void keyRepeated(int keyCode) {
        int mkey = mapKey(keyCode);

        if (mkey != 0) {
            // Repeats only refresh the held bit and are never queued; auto-repeat comes from
            // processKeys counting frames.
            keyState |= keyMap[mkey];
        }
    }



    int pollKey() {
        // Equal head and tail means empty; returning 0 cannot clash with a queued key because only
        // nonzero indices are pushed.
        if (bufferHead == bufferTail) return 0;
        int key = keyBuffer[bufferHead++] ;
        bufferHead &= MAX_KEYS - 1;
        return key;
    }

    void clearKeys() {
        bufferHead = bufferTail;
        keyState = 0;
    }


    void pushKey(int key) {
        int headRef = bufferHead & (MAX_KEYS - 1);
        // The queued count is (tail - head) masked to 0..15, and a push is accepted only while it
        // is below 14, so further presses are dropped. Example: head 3, tail 1 gives (1-3)&15 =
        // 14, so the key is discarded.
        if (((bufferTail - headRef) & (MAX_KEYS - 1)) < (MAX_KEYS - 2)) {
            keyBuffer[bufferTail++] = key;
            bufferTail &= MAX_KEYS - 1;
        }
    }



    /**
     * delay is how many frames a held set must stay unchanged before repeating, repeat the frame
     * gap between repeats; repeat 0 repeats on every unchanged frame. Example: delay 3, repeat 2
     * fires at repeatCount 3, 5, 7.
     */
    protected void processKeys(int delay, int repeat) {
        int key = pollKey();
        keysHeld = keyState;     // i.e. 0 if no keys held
        actionCode = 0;
        keysPressed = 0;
        if (key != 0) {
            // we have a new key arrive from the buffer...
            actionCode = key;
            keysPressed = key;
            repeatCount=0;
        } else if (keysHeld != 0 && keysHeld == prevKeys) {
            // if keys are held and no new key arrives from buffer...
            // manage key-repeat here (using ticks)
            ++repeatCount;

            if ( repeat == 0 || (repeatCount >= delay &&
                 ((repeatCount - delay) % repeat) == 0))
            {
               	// Bits are tested low to high and each match overwrites actionCode, so with
               	// several keys held the highest bit wins: holding 2 (0x4) and fire (0x10000) gives
               	// 13.
               	if ((keysHeld & 0x1) != 0) actionCode = 1;
               	if ((keysHeld & 0x2) != 0)  actionCode = 2;

               	if ((keysHeld & 0x4) != 0)  actionCode = 3;
               	if ((keysHeld & 0x8) != 0) actionCode = 4;

              	if ((keysHeld & 0x10) != 0) actionCode = 5;
				if ((keysHeld & 0x20) != 0) actionCode = 6;
               	if ((keysHeld & 0x40) != 0) actionCode = 7;
               	if ((keysHeld & 0x80) != 0) actionCode = 8;

              	if ((keysHeld & 0x100) != 0) actionCode = 9;
              	if ((keysHeld & 0x200) != 0) actionCode = 10;

              	if ((keysHeld & 0x400) != 0) actionCode = 11;
               	if ((keysHeld & 0x800) != 0) actionCode = 12;
				
            	if ((keysHeld & 0x1000) != 0) actionCode = 16;
            	if ((keysHeld & 0x2000) != 0) actionCode = 14;
				
              	if ((keysHeld & 0x4000) != 0) actionCode = 15;
              	if ((keysHeld & 0x8000) != 0) actionCode = 17;
						
            	if ((keysHeld & 0x10000) != 0) actionCode = 13;
              	if ((keysHeld & 0x20000) != 0) actionCode = 18;
				
              	if ((keysHeld & 0x40000) != 0) actionCode = 19;
              	if ((keysHeld & 0x80000) != 0) actionCode = 20;
              	if ((keysHeld & 0x100000) != 0) actionCode = 21;
              	if ((keysHeld & 0x200000) != 0) actionCode = 23;

            }
        } else {
            // we have no keys now (and we had none last time)
            repeatCount = 0;
        }
        // The final else also runs when the held set changed, so any change restarts repeatCount
        // at 0.
        prevKeys = keysHeld;
    }


    /**
     * The commands go into static fields and are therefore shared by all instances.
     */
    synchronized void setCommands(Command leftCmd, Command rightCmd) {
        rightCommand = rightCmd;
        leftCommand = leftCmd;
        commandsSet = true;

    }




}
