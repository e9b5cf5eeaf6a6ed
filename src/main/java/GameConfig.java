public class GameConfig {
	static int screenWidth;
	static int screenHeight;
	static int centerX;
	static int centerY;
	static public int displayMode;
	static String deviceModel;
	static int padding=0;

	GameConfig() {
		init();
	}



	static void init() {
		deviceModel="Nokia3650";
		screenWidth=176;
		screenHeight=207;

		// offsets that center a 120x130 area on the screen
		centerX=(screenWidth-(120))/2;
		// With 176x207 these are (176-120)/2 = 28 and (207-130)/2 = 38, using integer division.
		centerY=(screenHeight-(130))/2;

		System.gc();
		displayMode=2;
	}
}
