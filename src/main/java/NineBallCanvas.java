/*
 * Runs a nine-ball pool game on a 176-pixel-wide canvas. The loop in render reads keys every 40 ms
 * frame, steps a state machine on gameState and subState, and paints; paint switches on the same
 * gameState to one painter per screen. States are only requested through setRequestedState and
 * take effect at the end of a frame, where subState, the counters and paintStep reset, so each
 * state starts with its setup and a full redraw. A turn cycles through aim (21), power (22), cue
 * tip (23) and cue ball placement (24). startShot then hands over to state 26, where updatePhysics
 * moves the 16.16 fixed-point balls until they stop and the outcome decides fouls, turns and
 * racks. The computer's turn (25) runs aimCue, which replays candidate shots from a snapshot with
 * trySpot and leaves its choice in the same aim arrays a player edits, while settings and records
 * persist in a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Nearly every field is static. The loop thread in render and the paint callback therefore share
 * one set of game state, coordinated only by gameState, subState, paintStep and the painting flag.
 */
class NineBallCanvas extends InputCanvas implements GameConstants {

    private int cursorPos = 0;
    /**
     * The promo commands come in pairs: homeCommand with okCommand for the notice step of
     * updatePromo, and menuHomeCommand with downloadCommand for the choice step.
     */
    private Command okCommand = new Command("确定", Command.SCREEN, 1);
    private Command homeCommand = new Command("首页", Command.SCREEN, 1);
    private Command downloadCommand = new Command("下载", Command.SCREEN, 1);
    private Command menuHomeCommand = new Command("首页", Command.SCREEN, 1);
    /**
     * Step of updatePromo, 0 to 3. paint sets it back to 0 while the start screen shows, so every
     * visit to state 36 begins at the notice.
     */
    private int promoStep = 0;
    /**
     * Phase of promoPaint. Phases 0 and 1 show the notice, 2 loads the images and 3 draws the
     * choice screen. updatePromo moves it from 1 to 2 when the notice is confirmed.
     */
    private int promoPhase = 0;
    private final int promoFrames = 10;
    /**
     * Which of the two download choices is highlighted, 0 or 1. Up and down both flip it. It
     * decides which images promoPaint draws and which address updatePromo opens.
     */
    public int toggle;
    /**
     * Sprite strip for the promo cursor: two frames, each sprW px wide, side by side. It stays
     * null until promoPaint reaches phase 2.
     */
    public Image promoImage;
    public final int sprSize = 20;
    /**
     * Frame counter for drawPromoSprite, cycling from 0 to 20.
     */
    public int promoFrame;
    /**
     * Clip rectangle of the promo sprite. The constructor sets it to (10, 51) with a size of 18 ×
     * 18 px.
     */
    public int px;
    public int py;
    public int sprW;
    public int sprH;
    /**
     * Text images of the promo choice screen. toggle 0 draws images 1 and 4, toggle 1 draws images
     * 2 and 3.
     */
    public Image font1Image, font2Image, font3Image, font4Image;
    public final int menuItemW = 40;
    public final int menuItemH = 30;
    public final int menuItemGap = 50;
    public boolean active;
    /**
     * The MIDlet that owns this canvas. It is used to quit, to open platform requests and to read
     * application properties.
     */
    private static NineBall game;
    /**
     * Highlighted row on the settings screen, 0 to 2.
     */
    private static int menuIndex = 0;
    /**
     * [0] switches sound effects in playSound and is the row toggled on the settings screen; [1]
     * is read only by maybeStartMusic. Both are saved with the records and set back to true by the
     * restore dialog.
     */
    private static boolean[] soundOn = {true, true};
    /**
     * True while the computer plays. It is set on entering state 25 and cleared at the end of
     * state 26, once the shot has fully resolved.
     */
    private static boolean computerTurn = false;
    /**
     * Guards paint against re-entry: a paint call that arrives while another is running returns at
     * once and draws nothing.
     */
    private static boolean painting = false;
    /**
     * Asks the next paint for a full redraw. Every painter that checks it sets paintStep back to 0
     * and clears the flag.
     */
    private static boolean needsRedraw = false;
    /**
     * The very first paint only clears the screen to white and sets the font.
     */
    private static boolean firstPaint = true;
    int menuSelection;
    /**
     * Blink countdown for each object ball, indexed ball − 1, driving its slot in the pocket row.
     * Each paint decrements it.
     */
    private static int[] flashTimers = new int[9];
    /**
     * Blink countdown for each of the three rack markers. Each paint decrements it.
     */
    private static int[] rackFlashTimers = new int[3];
    /**
     * Blink countdown for the side banner drawn by paintFlash.
     */
    private static int flashTimer;
    /**
     * Number of candidate shots aimCue has tried so far. The thinking overlay (type 7) toggles its
     * icon on the parity of this count.
     */
    private static int animStep;
    /**
     * Soft-key geometry: the right key box ends at x 176, and both boxes sit just above y 206.
     */
    private static int softKeyRightX;
    private static int softKeyY;
    /**
     * Cursor of the two-item menus in states 30 and 34: 0 for the upper item, 1 for the lower.
     */
    private static int selectedOption = 0;
    /**
     * Player whose turn it is, 0 or 1. It indexes aimX, aimY and rackWon, and pocketBall writes it
     * into ballActive.
     */
    static int side = 0;
    /**
     * State asked for during this frame. render applies it only after update and paint, so one
     * frame never mixes two states.
     */
    private static int requestedState;
    /**
     * Current screen or game phase. It starts at 100, the splash screen, and both render and paint
     * switch on it.
     */
    private static int gameState = 100;
    /**
     * State to go back to from the in-game menu (35). 0 means the current screen was opened from
     * the main menu. Settings, records, help and upload use it to choose where Back leads, and
     * settings also uses it to decide how many rows to show.
     */
    private static int returnState;
    /**
     * Step within the current state, set to 0 by applyRequestedState. Most states use step 0 for
     * setup and then wait on a later step for keys.
     */
    private static int subState = 0;
    /**
     * Per-state frame counter for timeouts and holds. It is reset on every state change and by
     * steps that start a new hold.
     */
    private static int counter;
    /**
     * Painter progress: 0 draws the whole screen, and 1 redraws only the parts that change each
     * frame.
     */
    private static int paintStep;
    /**
     * Frames since the state began. Painters blink by testing its bits. For example, (animTick &
     * 8) changes every 8 frames, about 320 ms at the 40 ms frame.
     */
    private static int animTick;
    /**
     * Message for the 56 × 56 panel drawn by paintOverlay: 1 after the turn passes, 2 on a foul, 3
     * after a foul once the turn has passed, 4 when nothing was pocketed, 5 or 6 when side 0 or
     * side 1 shoots, 7 while the computer thinks, 8 on win screens, 9 on a lost rack and 10 on the
     * retry screen. 0 shows nothing.
     */
    private static int overlayType = 0;
    /**
     * Set when a new overlay should appear. paintOverlayState draws the panel once and clears the
     * flag, and the foul and miss panels play their sound only while it is set.
     */
    private static boolean overlayPending = false;
    /**
     * Frames that state 26 waits in step 3 after a foul overlay is raised, so the message stays up
     * for about 20 frames.
     */
    private static int overlayTimer = 0;
    // Ball positions and velocities are 16.16 fixed point
    private static int[] ballX = new int[10];
    private static int[] ballY = new int[10];
    private static int[] velX = new int[10];
    private static int[] velY = new int[10];
    /**
     * Snapshot of positions taken at the start of each turn. aimCue and trySpot replay shots from
     * it, and paintBalls draws it while the computer is thinking.
     */
    private static int[] startX = new int[10];
    private static int[] startY = new int[10];
    /**
     * Side spin of each ball, set from the cue tip's x offset. It throws the other ball in a
     * collision and adds a push off the cushions.
     */
    private static int[] spin = new int[10];
    /**
     * Follow or draw velocity of each ball in 16.16, set from the tip's y offset. Every frame a
     * ninth of it joins the normal velocity, and the rest decays to 8/9.
     */
    private static int[] spinVelX = new int[10];
    private static int[] spinVelY = new int[10];
    /**
     * The ball touching each ball in this frame, or -1 for none. lastPair keeps the previous
     * frame's value, so a pair that stays in contact is not collided a second time.
     */
    private static int[] pairIndex = new int[10];
    private static int[] lastPair = new int[10];
    // Per player: [0] aim point, [1] power, [2] cue tip offset, [3] cue ball placement
    private static int[][] aimX = new int[2][4];
    private static int[][] aimY = new int[2][4];
    /**
     * Lowest-numbered ball still on the table; the cue ball must touch it first.
     */
    static int targetBall = 1;
    /**
     * The ball the cue ball touched first during the current shot, -1 until it touches one.
     */
    static int firstHit = -1;
    /**
     * Object balls pocketed during the current shot. prepareShot sets it back to 0.
     */
    static int pocketedCount;
    /**
     * Set when the cue ball is pocketed or first touches a ball other than targetBall. At the end
     * of the shot it sends the next turn to cue ball placement.
     */
    static boolean foul;
    /**
     * True from placeBalls until the first shot of a rack resolves. It keeps placement at y 132 px
     * or more, turns off follow and draw in prepareShot, and makes aimCue use its break routine.
     */
    static boolean breakShot;
    static int attempt = 0;
    /**
     * Index of the current rack, 0 to 2. The rack result states advance it after marking the rack.
     */
    static int rackIndex;
    /**
     * Which side won each rack, read by paintRackMarkers.
     */
    static boolean[][] rackWon = new boolean[2][3];
    /**
     * Racks won by each side. A match ends when either count reaches 2, so at most three racks are
     * played.
     */
    static int[] racksWon = new int[2];
    /**
     * 0xffff while a ball is on the table; once it is pocketed, the side (0 or 1) that was
     * shooting.
     */
    static int[] ballActive = new int[10];
    /**
     * Copy of ballActive taken together with startX and startY, restored before every simulated
     * shot.
     */
    static int[] savedActive = new int[10];
    /**
     * Challenge difficulty, 0 to 3. Every main-menu frame sets it to 1.
     */
    private static int difficulty;
    /**
     * Matches won per difficulty, capped at 9999 and saved with the records.
     */
    private static int[] winCounts = new int[4];
    /**
     * Challenge score per difficulty. Each finished match adds bonus, capped at 9999.
     */
    private static int[] scores = new int[4];
    /**
     * Racks won in mode 3 during the current match, added to scores when the match ends.
     */
    private static int bonus = 0;
    /**
     * Selected single-mode level. maxLevel is the highest unlocked level and becomes 100 once
     * level 99 is cleared.
     */
    private static int level;
    private static int maxLevel;
    /**
     * Computer strength, 0 to 99, set by startMatch. As it rises, aimCue tries more spots, adds
     * less noise and demands better shots.
     */
    private static int skill;
    /**
     * The main-menu choice that led here. Mode 1 plays levels and mode 3 plays difficulties, and
     * in both of them side 1 is the computer; in the other modes both sides are human.
     */
    private static int gameMode;
    /**
     * Total play time in ms, summed from frame times and saved with the records. The records
     * screen splits it into hours, minutes and seconds.
     */
    private static long playTime;
    private static int hours;
    private static int minutes;
    private static int seconds;
    private static final Font bigFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private static final Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Created in render after the assets load. nextRandom needs it, so no state can draw random
     * numbers before then.
     */
    private static Random random;
    /**
     * While true, render's loop sleeps 100 ms per pass instead of running a frame.
     */
    private boolean paused;
    /**
     * Dialog flags. Each draws its confirmation box on top of the current screen while the soft
     * keys show yes and no.
     */
    boolean showQuit;
    boolean showReset;
    boolean showDelete;
    boolean showSubmit;
    /**
     * Nine-ball roll animation state: lastX and lastY hold the whole-pixel spot where the current
     * roll began, and the other three hold the frame, direction and step used to index rollFrames.
     */
    int lastX;
    int lastY;
    int rollFrame;
    int rollDirection;
    int rollStep;
    static long startMillis;
    /**
     * Used to test key masks through isUp, isFire, isLeftSoft and similar methods.
     */
    KeyInput keys;
    /**
     * Soft-key commands shared by the screens. setCommands takes the left command first and the
     * right one second, matching the left-soft and right-soft checks in the states.
     */
    private final Command startCommand;
    private final Command exitCommand;
    private final Command selectCommand;
    private final Command backCommand;
    private final Command yesCommand;
    private final Command noCommand;
    private final Command continueCommand;
    private final Command menuCommand;
    private final Command switchCommand;
    private final Command homeCommandAlt;
    /**
     * The blank commands carry a single-space label, and paint draws no soft-key box for that
     * label.
     */
    private final Command blankCommand;
    private final Command blankCommandAlt;
    private final Command uploadCommand;
    /**
     * The single MenuList shared by the main menu, about, help and in-game menu screens. Each
     * state reloads it with setItems.
     */
    private static MenuList menuPanel;
    /**
     * Set for a ball that, while touching another, was moving the way that ball lies. That ball
     * skips its position step in the next frame.
     */
    private static boolean[] bounced = {false, false, false, false, false, false, false, false, false, false};
    /**
     * Rectangle used by fillClipped, drawAimRing and drawDisc.
     */
    private int clipLeft;
    private int clipTop;
    private int clipRight;
    private int clipBottom;
    /**
     * The 18 images loaded by loadAssets from resourceKeys. Image 0 is the sheet for the table,
     * balls and panels, 13 and 14 are the blinking cursor, and 17 holds the nine ball's roll
     * frames.
     */
    static Image[] images = new Image[18];
    static Player[] players = new Player[7];
    static VolumeControl[] volumeControls = new VolumeControl[7];
    static int trackIndex = 0;
    /**
     * While it is set, the foul overlay shows without its sound. State 26 clears it after the shot
     * and raises the overlay again, and that second showing plays the sound.
     */
    static boolean forceOverlay = false;
    /**
     * Load steps done so far: 4 help texts, 18 images and 7 sound entries make 29, the total that
     * paintLoading draws against.
     */
    static int loadProgress = 0;
    /**
     * Indexed by playSound. For example, index 0 plays on confirms, 4 on backing out, and 6 with
     * the foul and miss panels.
     */
    static final String[] soundFiles = {"/snd_decide.mid", "/snd_lose.mid", "/snd_title.mid", "/snd_win.mid", "/snd_cancel.mid",
            "/snd_pocketin.mid", "/snd_miss.mid"};
    /**
     * Help pages loaded into menuPanel slots 0 to 3. The help list opens the page with the same
     * index as the chosen item.
     */
    static final String[] helpFiles = {"/help0.str", "/help1.str", "/help2.str", "/help3.str"};
    static boolean soundDisabled = false;
    boolean loadFailed;
    /**
     * Digits typed on the upload screen, state 136.
     */
    private String phoneNumber;
    private boolean uploading;
    /**
     * Extra ms added to the frame sleep while postHttp runs, and 0 otherwise.
     */
    private int netTimeout;
    /**
     * Text shown once uploading starts. The reply from postHttp is appended to its fixed prefix.
     */
    private String uploadStatus;
    /**
     * Shared sound player. playSound loads every effect into its player slot 0.
     */
    static SoundPlayer sound = new SoundPlayer(1);

    /**
     * Input side of state 36, stepped by promoStep. Step 0 sets the soft keys. In step 1 left soft
     * returns to the start screen, and fire or right soft advances both promoStep and promoPhase,
     * so paint loads the choice images. Step 2 swaps the soft keys. In step 3 up and down flip
     * toggle, and fire or right soft opens one of two download addresses through the platform and
     * quits.
     */
    public void updatePromo() {
        switch (promoStep) {
            case 0:
                setCommands(homeCommand, okCommand);
                clearKeys();
                promoStep++;
                break;
            case 1:
                if (keys.isLeftSoft(keysPressed)) {
                    setRequestedState(1);
                    break;
                }
                if (!keys.isFire(keysPressed) && !keys.isRightSoft(keysPressed)) {
                    break;
                }
                promoStep++;
                promoPhase++;
                break;
            case 2:
                setCommands(menuHomeCommand, downloadCommand);
                promoStep++;
                break;
            case 3:
                // Set every frame in this step so that paint keeps drawing the soft-key labels.
                InputCanvas.commandsSet = true;
                if (keys.isLeftSoft(keysPressed)) {
                    setRequestedState(1);
                    break;
                }
                if (!keys.isFire(keysPressed) && !keys.isRightSoft(keysPressed)) {
                    if (keys.isUp(keysPressed)) {
                        toggle = toggle == 0 ? 1 : 0;
                        break;
                    }
                    if (keys.isDown(keysPressed)) {
                        toggle = toggle == 0 ? 1 : 0;
                    }
                    break;
                }
                // toggle picks between two request addresses that differ only in one extra query
                // parameter.
                if (toggle == 0) {
                    try {
                        // Both outcomes of platformRequest do the same thing: quit the game and
                        // sleep 6 s. Any exception is dropped and the step stays at 3.
                        if (((MIDlet) game).platformRequest("http://download.example/Game/Game.jsp?companyID=partner&gameID=nineball&mobileType=N7610")) {
                            game.quit();
                            try {
                                Thread.sleep(6000L);
                            } catch (Exception ee) {
                            }
                        } else {
                            game.quit();
                            try {
                                Thread.sleep(6000L);
                            } catch (Exception ee) {
                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        if (((MIDlet) game).platformRequest("http://download.example/Game/Game.jsp?companyID=partner&gameID=nineball&mobileType=N7610&redirectType=1")) {
                            game.quit();
                            try {
                                Thread.sleep(6000L);
                            } catch (Exception ee) {
                            }
                        } else {
                            game.quit();
                            try {
                                Thread.sleep(6000L);
                            } catch (Exception ee) {
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Paint side of state 36, driven by promoPhase. Phase 0 falls through into 1 to show the
     * notice. Phase 2 loads the images once and draws nothing that frame. Phase 3 draws the choice
     * screen.
     */
    public void promoPaint(Graphics g) {
        switch (promoPhase) {
            case 0:
                promoPhase++;
            case 1:
                paintTrialNotice(g);
                break;
            case 2:
                // Loaded once only. A failed load prints a message and leaves the images that were
                // not yet loaded as null.
                if (promoImage == null) {
                    try {
                        promoImage = Image.createImage("/Probation/pecott.png");
                        font1Image = Image.createImage("/Probation/font1.png");
                        font2Image = Image.createImage("/Probation/font2.png");
                        font3Image = Image.createImage("/Probation/font3.png");
                        font4Image = Image.createImage("/Probation/font4.png");
                    } catch (Exception e) {
                        System.out.println("load map error!");
                    }
                }
                promoPhase++;
                break;
            case 3:
                g.setClip(0, 0, 176, 240);
                g.setColor(0x8080ff);
                g.fillRect(0, 0, 176, 208);
                // toggle 0 highlights the upper choice, with the sprite at py; toggle 1 highlights
                // the lower, with the sprite 40 px further down.
                if (toggle == 0) {
                    g.drawImage(font1Image, 30, 50, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(font4Image, 30, 90, Graphics.TOP | Graphics.LEFT);
                    drawPromoSprite(g, 0);
                    break;
                }
                g.drawImage(font2Image, 30, 50, Graphics.TOP | Graphics.LEFT);
                g.drawImage(font3Image, 30, 90, Graphics.TOP | Graphics.LEFT);
                drawPromoSprite(g, 40);
                break;
            default:
                break;
        }
    }

    /**
     * Shows one 18 × 18 frame of a two-frame strip by clipping to sprW × sprH and shifting the
     * image. promoFrame 0 to 9 shows the left frame. 10 to 19 draw the strip sprW px further left,
     * so the right frame shows. At 20 the counter resets to 0 and the right frame shows once more.
     * Example: with px 10, frame 15 draws the strip at x −8.
     */
    public void drawPromoSprite(Graphics g, int add) {
        if (promoFrame < 10) {
            promoFrame++;
            g.setClip(px, py + add, sprW, sprH);
            g.drawImage(promoImage, px, py + add, Graphics.TOP | Graphics.LEFT);
        } else if (promoFrame < 20) {
            promoFrame++;
            g.setClip(px, py + add, sprW, sprH);
            g.drawImage(promoImage, px - sprW, py + add, Graphics.TOP | Graphics.LEFT);
        } else {
            promoFrame = 0;
            g.setClip(px, py + add, sprW, sprH);
            g.drawImage(promoImage, px - sprW, py + add, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Fills the 176 × 208 area and centres four text lines on x 88, 20 px apart starting at y 30.
     */
    public void paintTrialNotice(Graphics g) {
        g.setClip(0, 0, 176, 240);
        g.setColor(0x8080ff);
        g.fillRect(0, 0, 176, 208);
        g.setColor(0xff0000);
        g.setColor(0x000000);
        g.drawString("评测版结束，完整版", 88, 30, Graphics.TOP | Graphics.HCENTER);
        g.drawString("将拥有更多丰富内容", 88, 50, Graphics.TOP | Graphics.HCENTER);
        g.drawString("。如需继续使用请下", 88, 70, Graphics.TOP | Graphics.HCENTER);
        g.drawString("载完整版持续体验！", 88, 90, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Sets up the promo sprite fields and all soft-key commands, switches to full-screen mode and
     * calls GameConfig.init. Assets and records are loaded later, in render.
     */
    NineBallCanvas(NineBall app, int screenW, int screenH) {
        toggle = 0;
        promoImage = null;
        promoFrame = 0;
        px = 10;
        py = 51;
        sprW = 18;
        sprH = 18;
        font1Image = null;
        font2Image = null;
        font3Image = null;
        font4Image = null;
        active = true;
        paused = false;
        keys = new KeyInput();
        startCommand = new Command("\u5F00\u59CB", Command.SCREEN, 1);
        exitCommand = new Command("\u9000\u51FA", Command.SCREEN, 1);
        selectCommand = new Command("\u9009\u62E9", Command.SCREEN, 1);
        backCommand = new Command("\u8FD4\u56DE", Command.SCREEN, 1);
        yesCommand = new Command("\u662F", Command.SCREEN, 1);
        noCommand = new Command("\u5426", Command.SCREEN, 1);
        continueCommand = new Command("\u7EE7\u7EED", Command.SCREEN, 1);
        menuCommand = new Command("\u83DC\u5355", Command.SCREEN, 1);
        switchCommand = new Command("\u5207\u6362", Command.SCREEN, 1);
        homeCommandAlt = new Command("\u9996\u9875", Command.SCREEN, 1);
        blankCommand = new Command(" ", Command.SCREEN, 1);
        blankCommandAlt = new Command(" ", Command.SCREEN, 1);
        uploadCommand = new Command("\u4E0A\u4F20\u6210\u7EE9", Command.SCREEN, 1);
        phoneNumber = "";
        uploading = false;
        netTimeout = 0;
        uploadStatus = "\u6B63\u5728\u4E0A\u4F20\u6570\u636E\u8BF7\u7A0D\u7B49...";
        setFullScreenMode(true);
        game = app;
        GameConfig.init();
        softKeyRightX = 176;
        softKeyY = 206;
    }

    /**
     * Stops render's frame loop until resume or showNotify runs.
     */
    void pause() {
        paused = true;
    }

    /**
     * Clears held keys and forces a full redraw before the loop runs frames again.
     */
    void resume() {
        clearKeys();
        needsRedraw = true;
        paused = false;
    }

    /**
     * Called when the canvas leaves the screen. It pauses the loop and stops the sound that is
     * playing.
     */
    protected void hideNotify() {
        paused = true;
        sound.stopCurrent();
    }

    /**
     * Called when the canvas comes back. It resumes the loop with cleared keys and a full redraw.
     */
    protected void showNotify() {
        paused = false;
        clearKeys();
        needsRedraw = true;
    }

    public void update() {
    }

    /**
     * Only records the request. render applies it after the frame, so code that follows in the
     * same frame still runs under the old state.
     */
    private void setRequestedState(int s) {
        requestedState = s;
    }

    /**
     * Starts the requested state from scratch: subState 0 runs its setup, paintStep 0 gives a full
     * redraw, and the frame and blink counters restart.
     */
    private void applyRequestedState() {
        gameState = requestedState;
        subState = 0;
        counter = 0;
        paintStep = 0;
        animTick = 0;
    }

    /**
     * Runs on the game thread for the life of the app. It shows the splash for 800 ms, switches
     * straight to the loading screen so loadAssets can paint its progress, creates the random
     * source, loads the records and requests the start screen. Each loop pass then reads keys,
     * runs one step of the current state, paints synchronously, sleeps out the 40 ms frame, adds
     * the frame time to playTime and applies any requested state. It returns only after
     * game.quit().
     */
    public void render() {
        repaintNow();
        setRequestedState(100);
        try {
            Thread.sleep(800L);
        } catch (Exception e) {
        }
        setRequestedState(137);
        // Applied at once rather than at the end of a frame, because the loading screen must be
        // current while loadAssets repaints.
        applyRequestedState();
        repaintNow();
        loadAssets();
        // Created before any state can call nextRandom.
        random = new Random();
        loadRecords();
        System.gc();
        bigFont.getHeight();
        setRequestedState(1);
        startMillis = System.currentTimeMillis();
        while (true) {
            if (!paused) {
                long frameStart = System.currentTimeMillis();
                processKeys(5, 2);
                int dx = 0;
                int dy = 0;
                // Step in px per frame for moving the aim, power and placement. It grows while a
                // key repeats: repeatCount 12 gives 1 + 12 / 5 = 3.
                int speed = 1 + repeatCount / 5;
                // A plain break inside a state's inner switch falls through to that state's shared
                // key handling after the switch. break update skips the rest of the state for this
                // frame.
                update: switch (gameState) {
                    case 1:
                        switch (subState) {
                            // Step 0 runs once: it plays the title tune and falls into step 1,
                            // which sets the soft keys. Steps 1 and 2 both go on to the key
                            // handling after the switch.
                            case 0:
                                returnState = 0;
                                playSound(2);
                                clearKeys();
                                showQuit = false;
                                subState++;
                            case 1:
                                needsRedraw = true;
                                setCommands(startCommand, exitCommand);
                                subState++;
                                break;
                            case 2:
                                break;
                            // Step 3 is the quit dialog. Left soft (yes) stops the sound and quits
                            // the app; right soft (no) returns to step 1 with the cancel sound.
                            case 3:
                                if (keys.isLeftSoft(keysPressed)) {
                                    sound.stopCurrent();
                                    game.quit();
                                    return;
                                }
                                if (keys.isRightSoft(keysPressed)) {
                                    showQuit = false;
                                    needsRedraw = true;
                                    subState = 1;
                                    playSound(4);
                                }
                                break update;
                            default:
                                break update;
                        }
                        // Right soft opens the quit dialog. Any other key, or 251 frames with no
                        // key (about 10 s), moves on to the main menu.
                        if (keys.isRightSoft(keysPressed)) {
                            showQuit = true;
                            needsRedraw = true;
                            setCommands(yesCommand, noCommand);
                            subState++;
                            playSound(0);
                            break;
                        }
                        if (keysPressed == 0 && counter++ <= 250) {
                            break;
                        }
                        playSound(0);
                        setRequestedState(2);
                        break;
                    case 2: {
                        switch (subState) {
                            case 0:
                                // Step 0 loads the main menu items, sets gameMode to 0 and saves
                                // the records. It then falls into step 1, which resets the dialog
                                // and the soft keys.
                                menuPanel.setItems("\u4E5D\u53F7\u684C\u7403", mainMenuLabels, menuIndices);
                                menuPanel.setTextMode(false);
                                gameMode = 0;
                                saveRecords();
                                subState++;
                            case 1:
                                clearKeys();
                                showQuit = false;
                                needsRedraw = true;
                                setCommands(selectCommand, backCommand);
                                subState++;
                                break;
                            case 2:
                                break;
                            // Step 3 is the quit dialog opened by menu item 8.
                            case 3:
                                if (keys.isLeftSoft(keysPressed)) {
                                    sound.stopCurrent();
                                    game.quit();
                                    return;
                                }
                                if (keys.isRightSoft(keysPressed)) {
                                    menuPanel.invalidate();
                                    showQuit = false;
                                    needsRedraw = true;
                                    subState = 1;
                                    playSound(4);
                                }
                                break update;
                            default:
                                break update;
                        }
                        // Difficulty and level are reset on every menu frame, so every mode starts
                        // from difficulty 1 and from the highest unlocked level, capped at 99.
                        difficulty = 1;
                        level = maxLevel <= 99 ? maxLevel : 99;
                        // handleKey returns the chosen item, 99 for back, or -1 when nothing was
                        // chosen. gameMode takes every returned value until the state changes.
                        int choice = menuPanel.handleKey(keysPressed);
                        gameMode = choice;
                        // Items 0, 2 and 3 lead to the promo screen, item 1 to level select, 4 to
                        // settings, 5 to records, 6 to help and 7 to the about screen. Item 8
                        // opens the quit dialog, and back (99) returns to the start screen.
                        switch (choice) {
                            case 0:
                                playSound(0);
                                setRequestedState(36);
                                break;
                            case 1:
                                playSound(0);
                                setRequestedState(13);
                                break;
                            case 2:
                                playSound(0);
                                setRequestedState(36);
                                break;
                            case 3:
                                playSound(0);
                                setRequestedState(36);
                                break;
                            case 4:
                                playSound(0);
                                setRequestedState(10);
                                break;
                            case 5:
                                playSound(0);
                                setRequestedState(11);
                                break;
                            case 6:
                                playSound(0);
                                setRequestedState(12);
                                break;
                            case 7:
                                playSound(0);
                                setRequestedState(3);
                                break;
                            case 8:
                                playSound(0);
                                showQuit = true;
                                needsRedraw = true;
                                setCommands(yesCommand, noCommand);
                                subState++;
                                break;
                            case 99:
                                setRequestedState(1);
                                break;
                            default:
                                break;
                        }
                        if (choice != -1) {
                            needsRedraw = true;
                        }
                        break;
                    }
                    case 3:
                        switch (subState) {
                            case 0:
                                // About screen. Step 0 loads the title; steps 1, 2 and 3 are the
                                // three pages that paintAbout draws.
                                menuPanel.setItems("\u5BA2\u6237\u4FE1\u606F", customerInfoLabels, zeroIndex);
                                menuPanel.setTextMode(false);
                                menuPanel.setTitle(customerInfoLabels[0]);
                                menuPanel.setTextMode(true);
                                menuPanel.setCurrentPage(0);
                                clearKeys();
                                subState++;
                                break;
                            case 1:
                                break;
                            case 2:
                                setCommands(continueCommand, backCommand);
                                // Middle page. Key codes 13, 17 and 19 turn to the next page, 16
                                // goes back a page, and 18 returns to the main menu.
                                switch (keysPressed) {
                                    case 13:
                                    case 17:
                                    case 19:
                                        playSound(0);
                                        subState++;
                                        break;
                                    case 16:
                                        playSound(0);
                                        subState--;
                                        break;
                                    case 18:
                                        playSound(0);
                                        setRequestedState(2);
                                        break;
                                    default:
                                        break;
                                }
                                break update;
                            case 3:
                                setCommands(blankCommand, backCommand);
                                // Last page: codes 13 and 18 both return to the main menu, and 16
                                // goes back a page.
                                switch (keysPressed) {
                                    case 13:
                                    case 18:
                                        playSound(0);
                                        setRequestedState(2);
                                        break;
                                    case 16:
                                        playSound(0);
                                        subState--;
                                        break;
                                    default:
                                        break;
                                }
                                break update;
                            default:
                                break update;
                        }
                        // First page: codes 13, 17 and 19 turn to page 2 and 18 returns to the
                        // main menu. There is no earlier page to go back to.
                        setCommands(continueCommand, backCommand);
                        switch (keysPressed) {
                            case 13:
                            case 17:
                            case 19:
                                playSound(0);
                                subState++;
                                break;
                            case 18:
                                playSound(0);
                                setRequestedState(2);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 10: {
                        switch (subState) {
                            // Step 0 resets the dialogs and the cursor. Step 1 is the list and
                            // step 2 a confirmation dialog.
                            case 0:
                                showReset = false;
                                menuIndex = 0;
                                clearKeys();
                                needsRedraw = true;
                                setCommands(selectCommand, backCommand);
                                subState++;
                                break;
                            case 1:
                                break;
                            case 2:
                                // Left soft answers yes. Restore turns both sound flags back on,
                                // saves, and returns to the list at row 0. Delete clears the
                                // scores, wins, play time and unlocks, saves, and goes to the
                                // start screen.
                                if (keys.isLeftSoft(keysPressed)) {
                                    playSound(0);
                                    needsRedraw = true;
                                    clearKeys();
                                    if (showReset) {
                                        showReset = false;
                                        soundOn[0] = true;
                                        soundOn[1] = true;
                                        saveRecords();
                                        setCommands(selectCommand, backCommand);
                                        subState = 1;
                                        menuIndex = 0;
                                        break update;
                                    }
                                    if (showDelete) {
                                        showDelete = false;
                                        resetScores();
                                        saveRecords();
                                        setRequestedState(1);
                                    }
                                    break update;
                                }
                                // Right soft answers no and closes either dialog.
                                if (keys.isRightSoft(keysPressed)) {
                                    playSound(4);
                                    showDelete = false;
                                    showReset = false;
                                    needsRedraw = true;
                                    clearKeys();
                                    setCommands(selectCommand, backCommand);
                                    subState = 1;
                                }
                                break update;
                            default:
                                break update;
                        }
                        // The third row, delete records, exists only when settings were opened
                        // from the main menu.
                        int optionCount;
                        if (returnState == 0) {
                            optionCount = 3;
                        } else {
                            optionCount = 2;
                        }
                        if (keys.isUp(keysPressed)) {
                            // Wraps upward. With 3 rows, index 0 becomes (0 + 3 − 1) % 3 = 2.
                            menuIndex = (menuIndex + optionCount - 1) % optionCount;
                            needsRedraw = true;
                            break;
                        }
                        if (keys.isDown(keysPressed)) {
                            menuIndex = (menuIndex + 1) % optionCount;
                            needsRedraw = true;
                            break;
                        }
                        // Left and right only flip the sound row. Fire and left soft act on the
                        // highlighted row, and right soft goes back.
                        if (!keys.isLeft(keysPressed) && !keys.isRight(keysPressed)) {
                            if (!keys.isFire(keysPressed) && !keys.isLeftSoft(keysPressed)) {
                                if (keys.isRightSoft(keysPressed)) {
                                    playSound(4);
                                    if (returnState == 0) {
                                        setRequestedState(2);
                                        break;
                                    }
                                    setRequestedState(35);
                                }
                                break;
                            }
                            // Row 0 toggles sound effects at once. Rows 1 and 2 open the restore
                            // or delete dialog and move to step 2.
                            if (menuIndex == 0) {
                                soundOn[0] = !soundOn[0];
                            } else if (menuIndex == 1) {
                                showReset = true;
                                setCommands(yesCommand, noCommand);
                                subState++;
                            } else if (menuIndex == 2) {
                                showDelete = true;
                                setCommands(yesCommand, noCommand);
                                subState++;
                            } else {
                                showDelete = true;
                                setCommands(yesCommand, noCommand);
                                subState++;
                            }
                            needsRedraw = true;
                            playSound(0);
                            saveRecords();
                            break;
                        }
                        if (menuIndex == 0) {
                            soundOn[0] = !soundOn[0];
                            playSound(0);
                        } else if (menuIndex == 1) {
                        }
                        needsRedraw = true;
                        saveRecords();
                        break;
                    }
                    case 11:
                        switch (subState) {
                            // Records screen. Step 0 sets the soft keys, step 1 shows the totals,
                            // and step 2 handles a delete prompt.
                            case 0:
                                clearKeys();
                                needsRedraw = true;
                                setCommands(blankCommand, backCommand);
                                subState++;
                                break;
                            case 1:
                                break;
                            case 2:
                                // Play time is split into hours modulo 100, minutes and seconds.
                                // Example: 3,725,000 ms is 3725 s, which gives 1 h, 2 min and 5 s.
                                hours = (int) (playTime / 1000L / 3600L % 100L);
                                minutes = (int) (playTime / 1000L / 60L % 60L);
                                seconds = (int) (playTime / 1000L % 60L);
                                if (!keys.isLeftSoft(keysPressed) && !keys.isRightSoft(keysPressed)) {
                                    break update;
                                }
                                // Left soft confirms the delete: scores and play time are cleared
                                // and saved. Right soft cancels. Both return to step 0.
                                if (keys.isLeftSoft(keysPressed)) {
                                    resetScores();
                                    saveRecords();
                                    playSound(0);
                                } else {
                                    playSound(4);
                                }
                                showDelete = false;
                                needsRedraw = true;
                                subState = 0;
                                break update;
                            default:
                                break update;
                        }
                        hours = (int) (playTime / 1000L / 3600L % 100L);
                        minutes = (int) (playTime / 1000L / 60L % 60L);
                        seconds = (int) (playTime / 1000L % 60L);
                        // Fire or right soft leaves: to the in-game menu when the screen was
                        // opened from play, otherwise to the main menu.
                        if (keys.isFire(keysPressed) || keys.isRightSoft(keysPressed)) {
                            if (returnState != 0) {
                                setRequestedState(35);
                            } else {
                                setRequestedState(2);
                            }
                            if (keys.isFire(keysPressed)) {
                                playSound(0);
                            } else {
                                playSound(4);
                            }
                        }
                        if (keys.isLeftSoft(keysPressed)) {
                        }
                        break;
                    case 12: {
                        switch (subState) {
                            case 0:
                                // Help. Step 0 loads the list, step 1 resets the soft keys, step 2
                                // shows the list, and step 3 shows a text page.
                                menuPanel.setItems("\u5E2E\u52A9", helpLabels, helpIndices);
                                menuPanel.setTextMode(false);
                                subState++;
                            case 1:
                                clearKeys();
                                needsRedraw = true;
                                setCommands(selectCommand, backCommand);
                                subState++;
                                break;
                            case 2:
                                break;
                            case 3:
                                // On a text page only back (99) matters. It restores the list
                                // title and list mode and returns to step 1.
                                switch (menuPanel.handleKey(keysPressed)) {
                                    case 99:
                                        playSound(4);
                                        menuPanel.setTitle("\u5E2E\u52A9");
                                        menuPanel.setTextMode(false);
                                        subState = 1;
                                        break;
                                    default:
                                        break;
                                }
                                break update;
                            default:
                                break update;
                        }
                        // Items 0 to 3 open the help page with the same index. Back leads to the
                        // main menu or, when opened from play, to the in-game menu.
                        int choice = menuPanel.handleKey(keysPressed);
                        switch (choice) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                playSound(0);
                                menuPanel.setTitle(helpLabels[choice]);
                                menuPanel.setTextMode(true);
                                menuPanel.setCurrentPage(choice);
                                setCommands(blankCommand, backCommand);
                                subState++;
                                break;
                            case 99:
                                playSound(4);
                                if (returnState == 0) {
                                    setRequestedState(2);
                                    break;
                                }
                                setRequestedState(35);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 13:
                        switch (subState) {
                            case 0:
                                // Level select for mode 1.
                                needsRedraw = true;
                                setCommands(selectCommand, backCommand);
                                clearKeys();
                                subState++;
                                break;
                            case 1:
                                break;
                            default:
                                break update;
                        }
                        // Up and down read actionCode rather than keysPressed, so holding the key
                        // steps through levels. Up past maxLevel or 99 wraps to 1; down below 1
                        // wraps to maxLevel, capped at 99. Example: with maxLevel 5 and level 5,
                        // up gives 6, which wraps to 1.
                        if (keys.isUp(actionCode)) {
                            needsRedraw = true;
                            level++;
                            if (level <= maxLevel && level <= 99) {
                                break;
                            }
                            level = 1;
                            clearKeys();
                            break;
                        }
                        if (keys.isDown(actionCode)) {
                            needsRedraw = true;
                            level--;
                            clearKeys();
                            if (level < 1) {
                                level = maxLevel;
                                if (level > 99) {
                                    level = 99;
                                    clearKeys();
                                }
                            }
                            break;
                        }
                        // Confirming level 1 starts a match through the intro. Any higher level
                        // leads to the promo screen. Right soft returns to the main menu.
                        if (!keys.isFire(keysPressed) && !keys.isLeftSoft(keysPressed)) {
                            if (keys.isRightSoft(keysPressed)) {
                                setRequestedState(2);
                                playSound(4);
                            }
                            break;
                        }
                        if (level > 1) {
                            setRequestedState(36);
                            break;
                        }
                        setRequestedState(20);
                        setCommands(blankCommand, selectCommand);
                        break;
                    case 14:
                        // Two-player intro screen. Fire or left soft starts the match, and right
                        // soft goes back.
                        switch (subState) {
                            case 0:
                                needsRedraw = true;
                                setCommands(continueCommand, backCommand);
                                clearKeys();
                                subState++;
                                break;
                            case 1:
                                break;
                            default:
                                break update;
                        }
                        if (!keys.isFire(keysPressed) && !keys.isLeftSoft(keysPressed)) {
                            if (keys.isRightSoft(keysPressed)) {
                                setRequestedState(2);
                                playSound(4);
                            }
                            break;
                        }
                        setRequestedState(20);
                        playSound(0);
                        break;
                    case 15:
                        switch (subState) {
                            case 0:
                                needsRedraw = true;
                                setCommands(selectCommand, backCommand);
                                clearKeys();
                                subState++;
                                break;
                            case 1:
                                break;
                            default:
                                break update;
                        }
                        // Difficulty wraps through 0 to 3 in both directions.
                        if (keys.isUp(keysPressed)) {
                            needsRedraw = true;
                            difficulty--;
                            if (difficulty < 0) {
                                difficulty = 3;
                            }
                            break;
                        }
                        if (keys.isDown(keysPressed)) {
                            needsRedraw = true;
                            difficulty++;
                            if (difficulty >= 4) {
                                difficulty = 0;
                            }
                            break;
                        }
                        if (!keys.isFire(keysPressed) && !keys.isLeftSoft(keysPressed)) {
                            if (keys.isRightSoft(keysPressed)) {
                                setRequestedState(2);
                                playSound(4);
                            }
                            break;
                        }
                        setRequestedState(20);
                        playSound(0);
                        break;
                    // Match intro. Step 0 starts a fresh match with startMatch(true). Step 1 holds
                    // for 51 frames or until fire. Step 2 goes to cue ball placement for the
                    // break.
                    case 20:
                        switch (subState) {
                            case 0:
                                bonus = 0;
                                playSound(2);
                                saveRecords();
                                clearKeys();
                                startMatch(true);
                                counter = 0;
                                subState++;
                                break;
                            case 1:
                                break;
                            case 2:
                                setRequestedState(24);
                                clearKeys();
                                break update;
                            default:
                                break update;
                        }
                        if (counter++ <= 50 && !keys.isFire(keysPressed)) {
                            break;
                        }
                        counter = 0;
                        subState++;
                        break;
                    case 21:
                        // computerTurn: the computer plays. States 21, 22 and 23 each show its
                        // choice for 20 frames and then move on, and 23 ends with startShot. No
                        // keys are read meanwhile.
                        if (computerTurn) {
                            if (counter++ < 20) {
                                break;
                            }
                            setRequestedState(22);
                            break;
                        }
                        // Aim step. The aim point moves speed px per frame in 16.16 and is clamped
                        // to 11.5 to 92.5 px across and 9.5 to 174.5 px down.
                        setCommands(menuCommand, switchCommand);
                        if (keys.isRight(actionCode)) {
                            dx = speed << 16;
                        }
                        if (keys.isLeft(actionCode)) {
                            dx = -speed << 16;
                        }
                        if (keys.isUp(actionCode)) {
                            dy = -speed << 16;
                        }
                        if (keys.isDown(actionCode)) {
                            dy = speed << 16;
                        }
                        if (dx != 0 || dy != 0) {
                            aimX[side][0] += dx;
                            aimY[side][0] += dy;
                            if (aimX[side][0] < 0x0b8000) {
                                aimX[side][0] = 0x0b8000;
                            }
                            if (aimX[side][0] > 0x5c8000) {
                                aimX[side][0] = 0x5c8000;
                            }
                            if (aimY[side][0] < 0x098000) {
                                aimY[side][0] = 0x098000;
                            }
                            if (aimY[side][0] > 0xae8000) {
                                aimY[side][0] = 0xae8000;
                            }
                        }
                        // Left soft opens the in-game menu and stores this step in returnState.
                        // Fire shoots at once. Right soft or key code 1 moves on to power.
                        if (keys.isLeftSoft(keysPressed)) {
                            returnState = gameState;
                            setRequestedState(35);
                            playSound(0);
                            break;
                        }
                        if (keys.isFire(keysPressed)) {
                            startShot();
                            break;
                        }
                        if (keys.isRightSoft(keysPressed)) {
                            setRequestedState(22);
                            playSound(0);
                            break;
                        }
                        if (keysPressed == 1) {
                            setRequestedState(22);
                            playSound(0);
                        }
                        break;
                    case 22:
                        if (computerTurn) {
                            if (counter++ < 20) {
                                break;
                            }
                            setRequestedState(23);
                            break;
                        }
                        // Power step. aimY[side][1] holds power from 0 to 100 in 16.16, and
                        // holding up raises it by speed per frame: 3 frames at speed 1 take 80 to
                        // 83.
                        setCommands(menuCommand, switchCommand);
                        if (keys.isUp(actionCode)) {
                            dy = speed << 16;
                        } else if (keys.isDown(actionCode)) {
                            dy = -speed << 16;
                        }
                        if (dy != 0) {
                            aimY[side][1] += dy;
                            if (aimY[side][1] < 0) {
                                aimY[side][1] = 0;
                            }
                            if (aimY[side][1] > 100 << 16) {
                                aimY[side][1] = 100 << 16;
                            }
                        }
                        if (keys.isLeftSoft(keysPressed)) {
                            returnState = gameState;
                            setRequestedState(35);
                            playSound(0);
                            break;
                        }
                        if (keys.isRightSoft(keysPressed)) {
                            setRequestedState(23);
                            playSound(0);
                            break;
                        }
                        if (keys.isFire(keysPressed)) {
                            startShot();
                            break;
                        }
                        if (keysPressed == 1) {
                            setRequestedState(23);
                            playSound(0);
                        }
                        break;
                    case 23:
                        if (computerTurn) {
                            if (counter++ < 20) {
                                break;
                            }
                            startShot();
                            break;
                        }
                        // Tip step. The tip offset moves one unit per frame, within 0 to 4 on each
                        // axis; 2 is the centre.
                        setCommands(menuCommand, switchCommand);
                        if (keys.isLeft(actionCode)) {
                            dx = -1 << 16;
                        } else if (keys.isRight(actionCode)) {
                            dx = 1 << 16;
                        } else if (keys.isUp(actionCode)) {
                            dy = -1 << 16;
                        } else if (keys.isDown(actionCode)) {
                            dy = 1 << 16;
                        }
                        if (dx != 0 || dy != 0) {
                            aimX[side][2] += dx;
                            aimY[side][2] += dy;
                            if (aimX[side][2] < 0) {
                                aimX[side][2] = 0;
                            }
                            if (aimX[side][2] > 0x040000) {
                                aimX[side][2] = 0x040000;
                            }
                            if (aimY[side][2] < 0) {
                                aimY[side][2] = 0;
                            }
                            if (aimY[side][2] > 0x040000) {
                                aimY[side][2] = 0x040000;
                            }
                        }
                        if (keys.isLeftSoft(keysPressed)) {
                            returnState = gameState;
                            setRequestedState(35);
                            playSound(0);
                            break;
                        }
                        if (keys.isRightSoft(keysPressed)) {
                            // After a foul or before the break (foul or breakShot), the cycle
                            // goes on to cue ball placement instead of back to aiming. The cue
                            // ball's current position becomes the placement start.
                            if (!foul && !breakShot) {
                                setRequestedState(21);
                            } else {
                                setRequestedState(24);
                                aimX[side][3] = ballX[0];
                                aimY[side][3] = ballY[0];
                            }
                            playSound(0);
                            break;
                        }
                        if (keys.isFire(keysPressed)) {
                            startShot();
                            break;
                        }
                        if (keysPressed == 1) {
                            if (!foul && !breakShot) {
                                setRequestedState(21);
                            } else {
                                setRequestedState(24);
                                aimX[side][3] = ballX[0];
                                aimY[side][3] = ballY[0];
                            }
                            playSound(0);
                        }
                        break;
                    case 24:
                        // While computerTurn is set, placement is skipped and play goes straight
                        // to aiming; the computer places its cue ball inside aimCue.
                        if (computerTurn) {
                            setRequestedState(21);
                            break;
                        }
                        // Placement step. The cue ball follows the placement point. Before the
                        // break it must stay at y 132 px or more; otherwise it may go anywhere
                        // from 15.5 to 88.5 px across and 13.5 to 170.5 px down. keepInTable then
                        // pushes it clear of other balls.
                        setCommands(menuCommand, switchCommand);
                        if (keys.isRight(actionCode)) {
                            dx = speed << 16;
                        }
                        if (keys.isLeft(actionCode)) {
                            dx = -speed << 16;
                            clearKeys();
                        }
                        if (keys.isUp(actionCode)) {
                            dy = -speed << 16;
                            clearKeys();
                        }
                        if (keys.isDown(actionCode)) {
                            dy = speed << 16;
                            clearKeys();
                        }
                        if (dx != 0 || dy != 0) {
                            aimX[side][3] += dx;
                            aimY[side][3] += dy;
                            // Example: before the break, a point moved up to y 120 px is clamped
                            // back to 132.
                            int minY = breakShot ? 0x840000 : 0x0d8000;
                            if (aimX[side][3] < 0x0f8000) {
                                aimX[side][3] = 0x0f8000;
                            }
                            if (aimX[side][3] > 0x588000) {
                                aimX[side][3] = 0x588000;
                            }
                            if (aimY[side][3] < minY) {
                                aimY[side][3] = minY;
                            }
                            if (aimY[side][3] > 0xaa8000) {
                                aimY[side][3] = 0xaa8000;
                            }
                            ballX[0] = aimX[side][3];
                            ballY[0] = aimY[side][3];
                            keepInTable(0);
                        }
                        if (keys.isLeftSoft(keysPressed)) {
                            returnState = gameState;
                            setRequestedState(35);
                            playSound(0);
                            clearKeys();
                            break;
                        }
                        // Right soft, fire or key code 1 ends placement and returns to aiming.
                        if (!keys.isRightSoft(keysPressed) && !keys.isFire(keysPressed)) {
                            if (keysPressed == 1) {
                                setRequestedState(21);
                                playSound(0);
                                clearKeys();
                            }
                            break;
                        }
                        setRequestedState(21);
                        playSound(0);
                        clearKeys();
                        break;
                    case 25: {
                        // Computer's turn. aimCue runs the whole search on this thread while the
                        // soft keys are blank. The turn is padded to at least 1 s: a 350 ms search
                        // sleeps another 650 ms.
                        computerTurn = true;
                        setCommands(blankCommand, blankCommandAlt);
                        long thinkStart = System.currentTimeMillis();
                        aimCue();
                        long thinkTime = System.currentTimeMillis() - thinkStart;
                        if (thinkTime < 1000L) {
                            try {
                                Thread.sleep(1000L - thinkTime);
                            } catch (Exception e) {
                            }
                        }
                        setRequestedState(21);
                        break;
                    }
                    case 26:
                        // Shot resolution, one step per stage. 0 simulates; 1 judges fouls and
                        // respots; 2 holds the miss message; 3 waits out the foul message and
                        // picks the new targetBall; 4 and 5 pass the turn; 6 and 7 show ball in
                        // hand; 8 resets the aim and snapshot. The code after the switch then
                        // picks the next state.
                        switch (subState) {
                            case 0:
                                // Advances the simulation by one frame per loop pass until every
                                // ball has stopped.
                                if (updatePhysics()) {
                                    subState++;
                                }
                                break update;
                            case 1:
                                // Stops any pocket-row blinking left over from the shot.
                                clearPocketFlashes();
                                // A foul or a shot that touched nothing (firstHit < 0)
                                // respots the nine ball and the cue ball if they went down. It
                                // also shows the foul overlay (type 2), held for 20 frames by
                                // overlayTimer.
                                if (foul || firstHit < 0) {
                                    // Respot the nine ball and the cue ball when they were pocketed
                                    for (int ball = 9; ball >= 0; ball -= 9) {
                                        if (ballActive[ball] != 0xffff) {
                                            ballActive[ball] = 0xffff;
                                            ballX[ball] = 0x340000;
                                            if (ball == 9) {
                                                // The nine ball goes to x 52 px and moves up 1 px at
                                                // a time, from y 50 px towards 13.5 px, until it
                                                // touches no ball. Its roll animation restarts at
                                                // the new spot.
                                                for (int posY = 0x320000; posY >= 0x0d8000; posY -= 0x10000) {
                                                    rollFrame = 0;
                                                    rollDirection = 0;
                                                    rollStep = 0;
                                                    ballY[ball] = posY;
                                                    lastX = ballX[ball] >> 16;
                                                    lastY = ballY[ball] >> 16;
                                                    int other;
                                                    for (other = 0; other < 10 && !isTouching(ball, other); other++) {
                                                    }
                                                    if (other >= 10) {
                                                        break;
                                                    }
                                                }
                                                continue;
                                            }
                                            if (ball == 0) {
                                                // The cue ball goes to x 52 px and searches upward
                                                // from y 132 px in the same way.
                                                for (int posY = 0x840000; posY >= 0x0d8000; posY -= 0x10000) {
                                                    ballY[ball] = posY;
                                                    int other;
                                                    for (other = 0; other < 10 && !isTouching(ball, other); other++) {
                                                    }
                                                    if (other >= 10) {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // foul is forced true, so the next player gets to place the
                                    // cue ball. forceOverlay is consumed here.
                                    if (!foul || forceOverlay) {
                                        forceOverlay = false;
                                        foul = true;
                                        overlayType = 2;
                                        overlayPending = true;
                                        overlayTimer = 20;
                                    }
                                }
                                // A clean shot that pocketed nothing shows the miss overlay and
                                // holds it for 20 frames in step 2. Any other result skips to step
                                // 3.
                                if (!foul && pocketedCount == 0) {
                                    overlayType = 4;
                                    overlayPending = true;
                                    counter = 0;
                                    subState++;
                                    break update;
                                }
                                subState += 2;
                                break update;
                            case 2:
                                if (counter++ < 20) {
                                    break update;
                                }
                                counter = 0;
                                subState++;
                                break update;
                            case 3:
                                // Step 3 waits while overlayTimer counts down, which happens only
                                // after a foul overlay set it to 20.
                                if (overlayTimer-- > 0) {
                                    break update;
                                }
                                // targetBall becomes the lowest-numbered ball still on the table,
                                // which is the next legal first contact.
                                for (int i = 1; i < 10; i++) {
                                    if (ballActive[i] == 0xffff) {
                                        targetBall = i;
                                        break;
                                    }
                                }
                                subState++;
                                break update;
                            case 4:
                                // Step 4 passes the turn when the nine ball is still on the table
                                // and the shot fouled or pocketed nothing. The new side's aim
                                // starts on targetBall, the turn-change overlay shows, and the
                                // side banner blinks for 20 frames in step 5.
                                if (ballActive[9] == 0xffff && (foul || pocketedCount == 0)) {
                                    side = side == 0 ? 1 : 0;
                                    aimX[side][0] = ballX[targetBall];
                                    aimY[side][0] = ballY[targetBall];
                                    overlayType = 1;
                                    overlayPending = true;
                                    startFlash();
                                    subState++;
                                    break update;
                                }
                                subState += 2;
                                break update;
                            case 5:
                                if (counter++ < 20) {
                                    break update;
                                }
                                counter = 0;
                                subState++;
                                stopFlash();
                                playSound(0);
                                break update;
                            case 6:
                                // Step 6: after a foul the ball-in-hand overlay (type 3) shows for
                                // 20 frames in step 7. Step 7 then starts placement from the cue
                                // ball's current spot.
                                if (foul) {
                                    overlayType = 3;
                                    overlayPending = true;
                                    subState++;
                                    break update;
                                }
                                subState += 2;
                                break update;
                            case 7:
                                if (counter++ < 20) {
                                    break update;
                                }
                                aimX[side][3] = ballX[0];
                                aimY[side][3] = ballY[0];
                                counter = 0;
                                subState++;
                                break update;
                            case 8:
                                // Step 8 prepares the next turn. Balls are pushed apart, the aim
                                // resets to targetBall with a centred tip, and the snapshot used
                                // by aimCue and trySpot is taken again. It then falls through to
                                // choose the next state in this same frame.
                                for (int i = 0; i < 10; i++) {
                                    keepInTable(i);
                                }
                                aimX[side][0] = ballX[targetBall];
                                aimY[side][0] = ballY[targetBall];
                                aimX[side][2] = 0x020000;
                                aimY[side][2] = 0x020000;
                                System.arraycopy(ballX, 0, startX, 0, 10);
                                System.arraycopy(ballY, 0, startY, 0, 10);
                                System.arraycopy(ballActive, 0, savedActive, 0, 10);
                                subState++;
                                break;
                            case 9:
                                break;
                            default:
                                break update;
                        }
                        // The break is over, and so is the computer's turn if this was one.
                        breakShot = false;
                        computerTurn = false;
                        // Pocketing the nine ends the rack. Against the computer (any mode but 2),
                        // side 1 pocketing it is a loss (state 32); every other case shows the win
                        // screen (state 31). The rack is marked in rackWon and counted in
                        // racksWon.
                        if (ballActive[9] != 0xffff) {
                            if (side != 0 && gameMode != 2) {
                                setRequestedState(32);
                                side = 1;
                            } else {
                                setRequestedState(31);
                            }
                            rackWon[side][rackIndex] = true;
                            racksWon[side]++;
                            if (gameMode == 3) {
                                bonus++;
                            }
                        } else if (gameMode != 1 && gameMode != 3 || side == 0) {
                            setRequestedState(foul ? 24 : 21);
                            clearKeys();
                        } else {
                            setRequestedState(25);
                        }
                        overlayType = 0;
                        break;
                    // Match-end menu. Up selects the first item and down the second; changing the
                    // item restarts its blink. Right soft returns to the start screen.
                    case 30:
                        switch (subState) {
                            case 0:
                                clearKeys();
                                selectedOption = 0;
                                setCommands(selectCommand, homeCommandAlt);
                                subState++;
                                break;
                            case 1:
                                break;
                            default:
                                break update;
                        }
                        if (keys.isUp(keysPressed)) {
                            if (selectedOption != 0) {
                                selectedOption = 0;
                                animTick = 0;
                            }
                            break;
                        }
                        if (keys.isDown(keysPressed)) {
                            if (selectedOption != 1) {
                                selectedOption = 1;
                                animTick = 0;
                            }
                            break;
                        }
                        if (!keys.isFire(keysPressed) && !keys.isLeftSoft(keysPressed)) {
                            if (keys.isRightSoft(keysPressed)) {
                                setRequestedState(1);
                                playSound(4);
                            }
                            break;
                        }
                        // When level is above 0 the first item leads to the promo screen; only
                        // level 0 would start a new match here. The second item returns to the
                        // start screen.
                        if (selectedOption == 0) {
                            if (level > 0) {
                                setRequestedState(36);
                            } else {
                                setRequestedState(20);
                                setCommands(blankCommand, selectCommand);
                            }
                        } else {
                            setRequestedState(1);
                        }
                        playSound(0);
                        break;
                    case 31:
                        // Rack won. Step 0 marks the rack and advances rackIndex. Step 1 holds for
                        // 71 frames or until fire or left soft. Step 2 racks again or ends the
                        // match.
                        switch (subState) {
                            case 0:
                                setCommands(continueCommand, blankCommandAlt);
                                flashRack(rackIndex++);
                                playSound(3);
                                counter = 0;
                                subState++;
                                break;
                            case 1:
                                break;
                            case 2:
                                // Neither side has 2 racks yet, so the balls are racked again and
                                // the current side, which won the rack, places the cue ball for
                                // the break.
                                if (racksWon[0] < 2 && racksWon[1] < 2) {
                                    placeBalls();
                                    setRequestedState(24);
                                    clearKeys();
                                    break update;
                                }
                                // Match won. Mode 1 unlocks the next level; clearing level 99 sets
                                // maxLevel to 100 and shows the final screen. Mode 3 banks the
                                // bonus and counts a win for the difficulty. Example: a score of
                                // 9998 plus a bonus of 2 is capped at 9999.
                                switch (gameMode) {
                                    case 1:
                                        if (level >= 99) {
                                            maxLevel = 100;
                                            setRequestedState(33);
                                            break;
                                        }
                                        level++;
                                        if (maxLevel < level) {
                                            maxLevel = level;
                                        }
                                        setRequestedState(30);
                                        break;
                                    case 3:
                                        scores[difficulty] += bonus;
                                        bonus = 0;
                                        if (scores[difficulty] > 9999) {
                                            scores[difficulty] = 9999;
                                        }
                                        if (winCounts[difficulty] < 9999) {
                                            winCounts[difficulty]++;
                                        }
                                        setRequestedState(30);
                                        break;
                                    default:
                                        setRequestedState(30);
                                        break;
                                }
                                saveRecords();
                                break update;
                            default:
                                break update;
                        }
                        if (counter++ <= 70 && !keys.isFire(keysPressed) && !keys.isLeftSoft(keysPressed)) {
                            break;
                        }
                        counter = 0;
                        subState++;
                        clearRackFlashes();
                        break;
                    case 32:
                        // Rack lost: the same steps as a won rack, with the losing sound and a
                        // 51-frame hold.
                        switch (subState) {
                            case 0:
                                flashRack(rackIndex++);
                                playSound(1);
                                counter = 0;
                                setCommands(continueCommand, blankCommandAlt);
                                subState++;
                                break;
                            case 1:
                                break;
                            case 2:
                                // In modes 1 and 3 the computer, which won the rack, opens the
                                // next one through state 25. Other modes go to placement.
                                if (racksWon[0] < 2 && racksWon[1] < 2) {
                                    placeBalls();
                                    if (gameMode != 1 && gameMode != 3) {
                                        setRequestedState(24);
                                        clearKeys();
                                        break update;
                                    }
                                    setRequestedState(25);
                                    break update;
                                }
                                // Match lost. Modes 1 and 3 go to the retry screen, and mode 3
                                // still banks its bonus; other modes go to the match-end menu.
                                switch (gameMode) {
                                    case 1:
                                        setRequestedState(34);
                                        break;
                                    case 3:
                                        scores[difficulty] += bonus;
                                        bonus = 0;
                                        if (scores[difficulty] > 9999) {
                                            scores[difficulty] = 9999;
                                        }
                                        setRequestedState(34);
                                        break;
                                    default:
                                        setRequestedState(30);
                                        break;
                                }
                                saveRecords();
                                break update;
                            default:
                                break update;
                        }
                        if (counter++ <= 50 && !keys.isFire(keysPressed) && !keys.isLeftSoft(keysPressed)) {
                            break;
                        }
                        counter = 0;
                        subState++;
                        clearRackFlashes();
                        break;
                    case 33:
                        // Final screen after level 99. Fire or left soft returns to the start
                        // screen.
                        switch (subState) {
                            case 0:
                                playSound(3);
                                setCommands(homeCommandAlt, blankCommandAlt);
                                subState++;
                                break;
                            case 1:
                                if (!keys.isFire(keysPressed) && !keys.isLeftSoft(keysPressed)) {
                                    break;
                                }
                                setRequestedState(1);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 34:
                        // Retry screen. The first item plays the match again through the intro,
                        // and the second returns to the start screen.
                        switch (subState) {
                            case 0:
                                playSound(1);
                                selectedOption = 0;
                                setCommands(selectCommand, homeCommandAlt);
                                subState++;
                                break;
                            case 1:
                                if (keys.isUp(keysPressed)) {
                                    if (selectedOption != 0) {
                                        selectedOption = 0;
                                        animTick = 0;
                                    }
                                    break;
                                }
                                if (keys.isDown(keysPressed)) {
                                    if (selectedOption != 1) {
                                        selectedOption = 1;
                                        animTick = 0;
                                    }
                                    break;
                                }
                                if (!keys.isFire(keysPressed) && !keys.isLeftSoft(keysPressed)) {
                                    if (keys.isRightSoft(keysPressed)) {
                                        setRequestedState(1);
                                    }
                                    break;
                                }
                                if (selectedOption == 0) {
                                    setRequestedState(20);
                                    break;
                                }
                                setRequestedState(1);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 35: {
                        // In-game menu. Step 0 loads its items, steps 1 and 2 show the list, step
                        // 3 is the dialog for item 4, and step 4 confirms quitting.
                        switch (subState) {
                            case 0:
                                menuPanel.setItems("\u4E5D\u53F7\u684C\u7403", startMenuLabels, startMenuIndices);
                                menuPanel.setTextMode(false);
                                menuSelection = 0;
                                subState++;
                            case 1:
                                clearKeys();
                                showQuit = false;
                                showSubmit = false;
                                needsRedraw = true;
                                setCommands(selectCommand, backCommand);
                                subState++;
                                break;
                            case 2:
                                break;
                            case 3:
                                // Yes on the item 4 dialog goes to the start screen; no closes the
                                // dialog.
                                if (keys.isLeftSoft(keysPressed)) {
                                    setRequestedState(1);
                                    break update;
                                }
                                if (keys.isRightSoft(keysPressed)) {
                                    menuPanel.invalidate();
                                    showSubmit = false;
                                    needsRedraw = true;
                                    subState = 1;
                                    playSound(4);
                                }
                                break update;
                            case 4:
                                if (keys.isLeftSoft(keysPressed)) {
                                    sound.stopCurrent();
                                    game.quit();
                                    return;
                                }
                                if (keys.isRightSoft(keysPressed)) {
                                    menuPanel.invalidate();
                                    showQuit = false;
                                    needsRedraw = true;
                                    subState = 1;
                                    playSound(4);
                                }
                                break update;
                            default:
                                break update;
                        }
                        int choice = menuPanel.handleKey(keysPressed);
                        // Item 0 resumes the state in returnState and item 1 restarts the match.
                        // Items 2 and 3 open settings and help, which come back here because
                        // returnState is not 0. Items 4 and 5 open their dialogs.
                        switch (choice) {
                            case 0:
                                playSound(0);
                                setRequestedState(returnState);
                                break;
                            case 1:
                                playSound(0);
                                setRequestedState(20);
                                break;
                            case 2:
                                playSound(0);
                                setRequestedState(10);
                                break;
                            case 3:
                                playSound(0);
                                setRequestedState(12);
                                break;
                            case 4:
                                playSound(0);
                                showSubmit = true;
                                needsRedraw = true;
                                setCommands(yesCommand, noCommand);
                                subState = 3;
                                break;
                            case 5:
                                playSound(0);
                                showQuit = true;
                                needsRedraw = true;
                                setCommands(yesCommand, noCommand);
                                subState = 4;
                                break;
                            case 99:
                                // Back also resumes, and then sets returnState to 4, a nonzero
                                // value.
                                setRequestedState(returnState);
                                returnState = 4;
                                playSound(4);
                                break;
                            default:
                                break;
                        }
                        if (choice != -1) {
                            needsRedraw = true;
                        }
                        break;
                    }
                    case 36:
                        updatePromo();
                        break;
                    case 136:
                        // Upload screen. Key codes 1 to 10 append the digits 0 to 9 to the phone
                        // number.
                        setCommands(continueCommand, backCommand);
                        switch (keysPressed) {
                            case 1:
                                phoneNumber += "0";
                                break;
                            case 2:
                                phoneNumber += "1";
                                break;
                            case 3:
                                phoneNumber += "2";
                                break;
                            case 4:
                                phoneNumber += "3";
                                break;
                            case 5:
                                phoneNumber += "4";
                                break;
                            case 6:
                                phoneNumber += "5";
                                break;
                            case 7:
                                phoneNumber += "6";
                                break;
                            case 8:
                                phoneNumber += "7";
                                break;
                            case 9:
                                phoneNumber += "8";
                                break;
                            case 10:
                                phoneNumber += "9";
                                break;
                            default:
                                break;
                        }
                        // Right soft cancels. It clears the number and the status text and goes
                        // back to the in-game menu or the main menu.
                        if (keys.isRightSoft(keysPressed)) {
                            uploading = false;
                            phoneNumber = "";
                            uploadStatus = "\u6B63\u5728\u4E0A\u4F20\u6570\u636E\u8BF7\u7A0D\u7B49...";
                            if (returnState != 0) {
                                setRequestedState(35);
                            } else {
                                setRequestedState(2);
                            }
                            if (keys.isFire(keysPressed)) {
                                playSound(0);
                            } else {
                                playSound(4);
                            }
                        }
                        // Left soft sends. It builds the XML message with the phone number and
                        // maxLevel, blanks the soft keys and repaints before the blocking post,
                        // then shows the reply appended to the status prefix.
                        if (keys.isLeftSoft(keysPressed)) {
                            uploading = true;
                            String message = "<PushMsg><Game_Name>";
                            message += "NineBallS60";
                            message += "</Game_Name><Mobile>";
                            message += phoneNumber;
                            message += "</Mobile><User_Name>";
                            message += "player";
                            message += "</User_Name><Game_Value>";
                            message += maxLevel;
                            message += "</Game_Value><Mobile_Type>";
                            message += "NineBall_S60NineBall_S60";
                            message += "</Mobile_Type></PushMsg>";
                            String url = game.getAppProperty("Upload-URL");
                            setCommands(blankCommand, blankCommandAlt);
                            repaintNow();
                            String rank = postHttp(message, url);
                            uploadStatus = "\u60a8\u76ee\u524d\u7684\u6392\u884c\u540d\u6b21\u4e3a\uff1a" + rank;
                            setCommands(continueCommand, backCommand);
                            repaintNow();
                        }
                        break;
                    default:
                        break;
                }
                // The frame is painted synchronously, so drawing is finished before the timing
                // below.
                repaint();
                serviceRepaints();
                // Sleeps only when the frame took less than 40 ms, and then up to the 40 ms mark
                // plus netTimeout. Example: a 15 ms frame sleeps 25 ms.
                if (frameStart + 40L - System.currentTimeMillis() > 0L) {
                    long sleepTime = frameStart + 40L + netTimeout - System.currentTimeMillis();
                    if (sleepTime > 0L) {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (Exception e) {
                        }
                    }
                }
                // Counted after painting. A state change resets it to 0, so blink tests see 0 on a
                // state's first frame.
                animTick++;
                long elapsed = System.currentTimeMillis() - frameStart;
                // Negative times and frames longer than 1 s are not counted, so a clock change or
                // a long stall does not inflate playTime.
                if (elapsed < 0L || elapsed > 1000L) {
                    elapsed = 0L;
                }
                playTime += elapsed;
                // The state changes only here, after the update and the paint are done.
                if (gameState != requestedState) {
                    applyRequestedState();
                }
                continue;
            }
            // Paused: poll every 100 ms.
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Prepares a new match. It sets the computer's skill: the level (1 to 99) in single mode, 0,
     * 33, 66 or 99 by difficulty in challenge mode, and 0 otherwise. It also clears rack results
     * and racks the balls. firstAttempt true restarts attempt at 0; false counts one more attempt.
     */
    private void startMatch(boolean firstAttempt) {
        switch (gameMode) {
            case 1:
                skill = level;
                break;
            case 3:
                switch (difficulty) {
                    case 0:
                        skill = 0;
                        break;
                    case 1:
                        skill = 33;
                        break;
                    case 2:
                        skill = 66;
                        break;
                    case 3:
                        skill = 99;
                        break;
                    default:
                        break;
                }
                break;
            default:
                skill = 0;
                break;
        }
        // Side 0 breaks the first rack of every match.
        side = 0;
        attempt = firstAttempt ? 0 : attempt + 1;
        rackIndex = 0;
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                rackWon[i][j] = false;
            }
            racksWon[i] = 0;
        }
        placeBalls();
    }

    /**
     * Racks the ten balls in the rackLayout pattern with small random offsets and puts the cue
     * ball at (52, 132) px. It then marks the break, resets both sides' aim, power and tip, and
     * takes the snapshot used by the simulation.
     */
    public void placeBalls() {
        // A single shift for the whole rack: i is 0.5 or 1.5 px across, and j is 0.5, 1.5, 2.5 or
        // 3.5 px down.
        int i = (nextRandom() % 2) * 0x010000 + 0x008000;
        int j = (nextRandom() % 4) * 0x010000 + 0x008000;
        for (int k = 0; k < 10; k++) {
            // rackLayout gives each ball a column in bits 8 to 15 and a row in bits 0 to 7, counted
            // from column 2 and row 4 around (52, 50) px. Columns are 5 px apart and rows 8 px.
            // Each ball adds its own jitter of 1/16 to 3/16 px, since 0x2000 plus a value in
            // −0x1000 to 0x0fff lies in 0x1000 to 0x2fff.
            ballX[k] = 0x340000 + (((rackLayout[k] >> 8) & 0xff) - 2) * 0x050000 + 0x002000 + nextRandom() % 0x002000 - 0x001000 + i;
            ballY[k] = 0x320000 + ((rackLayout[k] & 0xff) - 4) * 0x080000 + 0x002000 + nextRandom() % 0x002000 - 0x001000 + j;
            velX[k] = 0;
            velY[k] = 0;
            spin[k] = 0;
            spinVelX[k] = 0;
            spinVelY[k] = 0;
            ballActive[k] = 0xffff;
        }
        // lastX and lastY seed the nine ball's rolling animation at its new spot, and rollFrame to
        // rollStep restart its frame.
        lastX = lastY = rollFrame = rollDirection = rollStep = 0;
        lastX = ballX[9] >> 16;
        lastY = ballY[9] >> 16;
        ballX[0] = 0x340000;
        ballY[0] = 0x840000;
        targetBall = 1;
        breakShot = true;
        for (int l = 0; l < 2; l++) {
            // Aim starts on the target ball's whole-pixel position plus half a pixel. Power starts
            // at 80, the tip is centred at (2, 2), and placement starts at the cue ball.
            aimX[l][0] = (ballX[targetBall] & 0xffff0000) + 0x008000;
            aimY[l][0] = (ballY[targetBall] & 0xffff0000) + 0x008000;
            aimX[l][1] = 0;
            aimY[l][1] = 0x500000;
            aimX[l][2] = 0x020000;
            aimY[l][2] = 0x020000;
            aimX[l][3] = ballX[0];
            aimY[l][3] = ballY[0];
        }
        // Snapshot for trySpot, and for painting during the computer's turn.
        System.arraycopy(ballX, 0, startX, 0, 10);
        System.arraycopy(ballY, 0, startY, 0, 10);
        System.arraycopy(ballActive, 0, savedActive, 0, 10);
    }

    /**
     * Advances every ball by one frame and returns true once every ball on the table has stopped.
     * It moves the balls, finds and resolves contacts into newVelX and newVelY, applies friction
     * and follow or draw, then handles pockets and cushions, and finally separates overlaps with
     * keepInTable.
     */
    public boolean updatePhysics() {
        int[] newVelX = new int[10];
        int[] newVelY = new int[10];
        // Pairs are tested in this fixed order, each ball against the balls listed after it.
        int[] order = {0, 1, 7, 4, 5, 6, 2, 8, 3, 9};
        for (int i = 0; i < 10; i++) {
            // A ball flagged as bounced in the last frame skips one position step.
            if (!bounced[i]) {
                ballX[i] += velX[i];
                ballY[i] += velY[i];
            }
            newVelX[i] = velX[i];
            newVelY[i] = velY[i];
            pairIndex[i] = -1;
            bounced[i] = false;
        }
        int collided = 0;
        for (int n = 0; n < 9; n++) {
            int first = order[n];
            if (ballActive[first] == 0xffff) {
                long ax = ballX[first];
                long ay = ballY[first];
                int hit = -1;
                for (int m = n + 1; m < 10; m++) {
                    int second = order[m];
                    if (ballActive[second] == 0xffff) {
                        long bx = ballX[second];
                        long by = ballY[second];
                        // Contact means centres closer than 9 px: 589824 is 9 px in 16.16, and
                        // 347892350976 is its square. The box test rejects distant pairs before
                        // the multiplication.
                        if (Math.abs(ax - bx) <= 589824L && Math.abs(ay - by) <= 589824L
                                && (ax - bx) * (ax - bx) + (ay - by) * (ay - by) < 347892350976L) {
                            hit = second;
                            int relX = ballX[second] - ballX[first];
                            int relY = ballY[second] - ballY[first];
                            // Compares the signs of the offset to the second ball with the first
                            // ball's velocity. If the first ball moves into the quadrant where the
                            // second lies, the first ball is flagged; if it moves into the
                            // opposite quadrant, the second ball is flagged.
                            if (relX >= 0 && relY > 0 && velX[first] >= 0 && velY[first] > 0
                                    || relX < 0 && relY >= 0 && velX[first] < 0 && velY[first] >= 0
                                    || relX > 0 && relY <= 0 && velX[first] > 0 && velY[first] <= 0
                                    || relX <= 0 && relY < 0 && velX[first] <= 0 && velY[first] < 0) {
                                bounced[first] = true;
                            } else if (relX >= 0 && relY > 0 && velX[first] <= 0 && velY[first] < 0
                                    || relX < 0 && relY >= 0 && velX[first] > 0 && velY[first] <= 0
                                    || relX > 0 && relY <= 0 && velX[first] < 0 && velY[first] >= 0
                                    || relX <= 0 && relY < 0 && velX[first] >= 0 && velY[first] > 0) {
                                bounced[second] = true;
                            }
                            pairIndex[first] = second;
                            pairIndex[second] = first;
                            // Only a new contact is resolved. A pair that already touched in the
                            // last frame is left alone.
                            if (lastPair[first] != second && lastPair[second] != first) {
                                collided = 1;
                                // collideBalls first moves both balls back to the moment of
                                // contact. The sin and cos below then form the unit vector from
                                // the first centre to the second.
                                collideBalls(first, second);
                                ax = ballX[first];
                                ay = ballY[first];
                                long bx2 = ballX[second];
                                long by2 = ballY[second];
                                long dist = sqrtFixed(((ax - bx2) * (ax - bx2) + (ay - by2) * (ay - by2)) >> 16);
                                long avx = newVelX[first];
                                long avy = newVelY[first];
                                long bvx = newVelX[second];
                                long bvy = newVelY[second];
                                long sin = ((by2 - ay) << 16) / dist;
                                long cos = ((bx2 - ax) << 16) / dist;
                                long aNormal = (avx * cos + avy * sin) >> 16;
                                long bNormal = (bvx * cos + bvy * sin) >> 16;
                                long aTangent = (-avx * sin + avy * cos) >> 16;
                                long bTangent = (-bvx * sin + bvy * cos) >> 16;
                                // Equal masses: the normal components swap. Each tangent keeps its
                                // own value and gains a tenth of the other ball's tangent plus a
                                // throw from the other ball's spin.
                                long aNewNormal = bNormal;
                                long bNewNormal = aNormal;
                                long aNewTangent = aTangent + bTangent / 10L + ((bNormal * spin[second]) >> 16) / 40L;
                                long bNewTangent = bTangent + aTangent / 10L + ((aNormal * spin[first]) >> 16) / 40L;
                                newVelX[first] = (int) ((aNewNormal * cos - aNewTangent * sin) >> 16);
                                newVelY[first] = (int) ((aNewTangent * cos + aNewNormal * sin) >> 16);
                                newVelX[second] = (int) ((bNewNormal * cos - bNewTangent * sin) >> 16);
                                newVelY[second] = (int) ((bNewTangent * cos + bNewNormal * sin) >> 16);
                                int oldSpin = spin[first];
                                spin[first] -= spin[second] / 20;
                                spin[second] -= oldSpin / 20;
                                // Follow or draw adds six times the ball's spin velocity, plus a
                                // fifth of its velocity before contact.
                                newVelX[first] += spinVelX[first] * 6 + avx / 5L;
                                newVelY[first] += spinVelY[first] * 6 + avy / 5L;
                                newVelX[second] += spinVelX[second] * 6 + bvx / 5L;
                                newVelY[second] += spinVelY[second] * 6 + bvy / 5L;
                                int oldSpinX = spinVelX[first];
                                int oldSpinY = spinVelY[first];
                                // Each spin velocity halves and takes a tenth of its partner's.
                                spinVelX[first] = spinVelX[first] / 2 + spinVelX[second] / 10;
                                spinVelY[first] = spinVelY[first] / 2 + spinVelY[second] / 10;
                                spinVelX[second] = spinVelX[second] / 2 + oldSpinX / 10;
                                spinVelY[second] = spinVelY[second] / 2 + oldSpinY / 10;
                            }
                        }
                    }
                }
                // Only the cue ball, index 0, records firstHit, and only once per shot. hit holds
                // the last touching ball found this frame. A first contact other than targetBall is
                // a foul and sets the foul flag.
                if (first == 0 && hit > 0 && firstHit < 0) {
                    firstHit = hit;
                    if (firstHit != targetBall) {
                        foul = true;
                        if (gameState == 26) {
                            forceOverlay = true;
                            overlayType = 2;
                            overlayPending = true;
                            overlayTimer = 20;
                        }
                    }
                }
            }
        }
        for (int i = 0; i < 10; i++) {
            if (ballActive[i] == 0xffff) {
                lastPair[i] = pairIndex[i];
                // Friction keeps 250/256 of the velocity each frame, about 97.7%: 4 px per frame
                // becomes 3.91.
                velX[i] = (newVelX[i] * 250) >> 8;
                velY[i] = (newVelY[i] * 250) >> 8;
                spin[i] = (spin[i] * 250) >> 8;
                velX[i] += spinVelX[i] / 9;
                velY[i] += spinVelY[i] / 9;
                spinVelX[i] = (spinVelX[i] * 8) / 9;
                spinVelY[i] = (spinVelY[i] * 8) / 9;
                // Below 0.4375 px per frame on both axes (28672), and with little follow or draw
                // left, the ball stops.
                if (Math.abs(velX[i]) < 28672 && Math.abs(velY[i]) < 28672 && Math.abs(spinVelX[i]) < 100
                        && Math.abs(spinVelY[i]) < 100) {
                    velX[i] = 0;
                    velY[i] = 0;
                }
                // Pocket zones in 16.16 px. In a corner box (x below 18.625 or above 85.375, y
                // below 16.625 or above 167.375) a ball drops once it is 1 px past a cushion line:
                // x ≤ 14.5 or ≥ 89.5, or y ≤ 12.5 or ≥ 171.5. Side pockets span y 82.875 to 97.125
                // and drop at x ≤ 14.5 or ≥ 89.5.
                if (ballX[i] < 1220608 && ballY[i] < 1089536) {
                    if (ballX[i] <= 950272 || ballY[i] <= 819200) {
                        pocketBall(i);
                    }
                } else if (ballX[i] > 5595136 && ballY[i] < 1089536) {
                    if (ballX[i] >= 5865472 || ballY[i] <= 819200) {
                        pocketBall(i);
                    }
                } else if (ballX[i] < 1343488 && ballY[i] > 5431296 && ballY[i] < 6365184) {
                    if (ballX[i] <= 950272) {
                        pocketBall(i);
                    }
                } else if (ballX[i] > 5472256 && ballY[i] > 5431296 && ballY[i] < 6365184) {
                    if (ballX[i] >= 5865472) {
                        pocketBall(i);
                    }
                } else if (ballX[i] < 1220608 && ballY[i] > 10969088) {
                    if (ballX[i] <= 950272 || ballY[i] >= 11239424) {
                        pocketBall(i);
                    }
                } else if (ballX[i] > 5595136 && ballY[i] > 10969088) {
                    if (ballX[i] >= 5865472 || ballY[i] >= 11239424) {
                        pocketBall(i);
                    }
                } else {
                    // Cushion bounce along the rail normal
                    long normalX = 0L;
                    long normalY = 0L;
                    // The cushions lie at x 15.5 and 88.5 px and at y 13.5 and 170.5 px. A ball
                    // past one is moved back along its path to the line. Example: at x 14.5 with
                    // velocity (−2, +1) px, y changes by −1 × (−1) / (−2), so it moves up by 0.5
                    // px.
                    if (ballX[i] < 1015808) {
                        if (velX[i] != 0) {
                            ballY[i] = (int) (ballY[i] - velY[i] * (ballX[i] - 1015808L) / velX[i]);
                        }
                        ballX[i] = 1015808;
                        // normalX and normalY are built from the velocity at the rail that was
                        // crossed. When no rail was crossed they stay 0, and the velocity is left
                        // unchanged.
                        normalX = (int) ((-velY[i] * (((long) velX[i] * velX[i] / 150L) >> 16)) >> 16);
                        normalY = velX[i];
                    }
                    if (ballX[i] > 5799936) {
                        if (velX[i] != 0) {
                            ballY[i] = (int) (ballY[i] - velY[i] * (ballX[i] - 5799936L) / velX[i]);
                        }
                        ballX[i] = 5799936;
                        normalX = (int) ((-velY[i] * (((long) velX[i] * velX[i] / 150L) >> 16)) >> 16);
                        normalY = velX[i];
                    }
                    if (ballY[i] < 884736) {
                        if (velY[i] != 0) {
                            ballX[i] = (int) (ballX[i] - velX[i] * (ballY[i] - 884736L) / velY[i]);
                        }
                        ballY[i] = 884736;
                        normalX = -velY[i];
                        normalY = (int) ((velX[i] * (((long) velY[i] * velY[i] / 150L) >> 16)) >> 16);
                    }
                    if (ballY[i] > 11173888) {
                        if (velY[i] != 0) {
                            ballX[i] = (int) (ballX[i] - velX[i] * (ballY[i] - 11173888L) / velY[i]);
                        }
                        ballY[i] = 11173888;
                        normalX = -velY[i];
                        normalY = (int) ((velX[i] * (((long) velY[i] * velY[i] / 150L) >> 16)) >> 16);
                    }
                    long normalLen = (normalX * normalX + normalY * normalY) >> 16;
                    long tangentX = normalY;
                    long tangentY = -normalX;
                    long tangentLen = (tangentX * tangentX + tangentY * tangentY) >> 16;
                    if (normalLen != 0L && tangentLen != 0L) {
                        long vn = (velX[i] * normalX + velY[i] * normalY) >> 16;
                        long vt = (velX[i] * tangentX + velY[i] * tangentY) >> 16;
                        // The velocity is split into its part along (normalX, normalY) and its
                        // part along the perpendicular. The first keeps 230/256, the second keeps
                        // 192/256 and is subtracted, and spin adds a push along the first
                        // direction.
                        long nx = (vn * normalX / normalLen * 230L) >> 8;
                        long ny = (vn * normalY / normalLen * 230L) >> 8;
                        long tx = (vt * tangentX / tangentLen * 192L) >> 8;
                        long ty = (vt * tangentY / tangentLen * 192L) >> 8;
                        long len = sqrtFixed(normalLen);
                        long spinX = normalX * spin[i] / len;
                        long spinY = normalY * spin[i] / len;
                        velX[i] = (int) (nx - tx - spinX);
                        velY[i] = (int) (ny - ty - spinY);
                        // Spin drops to an eighth and loses a quarter of the speed measured along
                        // that direction.
                        spin[i] = (spin[i] >> 3) - (int) (((vn << 16) / sqrtFixed(normalLen)) >> 2);
                    }
                }
            }
        }
        // Every ball is pushed out of any overlap left by this frame's moves.
        for (int i = 0; i < 10; i++) {
            keepInTable(i);
        }
        if (gameState == 26 && collided != 0) {
        }
        for (int i = 0; i < 10; i++) {
            if (ballActive[i] == 0xffff && (velX[i] != 0 || velY[i] != 0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes ball i off the table. ballActive then holds the shooting side, 0 or 1, which sets its
     * colour in the pocket row; 0xffff means on the table. The cue ball going down sets foul,
     * which gives the next turn cue ball placement. Object balls add to pocketedCount.
     */
    public void pocketBall(int i) {
        ballActive[i] = side;
        if (i == 0) {
            // Overlays, music and pocket flashes are raised only during a real shot in state 26,
            // not during aimCue's simulated ones.
            if (gameState == 26) {
                if (!foul) {
                    forceOverlay = true;
                    overlayType = 2;
                    overlayPending = true;
                    overlayTimer = 20;
                }
                maybeStartMusic();
            }
            foul = true;
        } else {
            pocketedCount++;
            if (gameState == 26) {
                flashPocket(i);
            }
        }
        velX[i] = 0;
        velY[i] = 0;
    }

    /**
     * Moves balls i and j back along their velocities to the moment their centres were 9 px apart.
     * It does not change velocities; updatePhysics resolves those afterwards.
     */
    public void collideBalls(int i, int j) {
        long avx = velX[i];
        long avy = velY[i];
        long bvx = velX[j];
        long bvy = velY[j];
        long ax = ballX[i];
        long ay = ballY[i];
        long bx = ballX[j];
        long by = ballY[j];
        // Solve for the time of contact and move both balls back to it
        long qa = ((avx - bvx) * (avx - bvx) + (avy - bvy) * (avy - bvy)) >> 16;
        long qb = (2L * ((avx - bvx) * (ax - bx) + (avy - bvy) * (ay - by))) >> 16;
        long qc = ((ax - bx) * (ax - bx) + (ay - by) * (ay - by) - 347892350976L) >> 16;
        long t;
        // qa, qb and qc are the terms of |Δp + Δv·t|² = (9 px)², scaled to 16.16. The smaller root
        // is the first contact, negative when the balls already overlap. With no relative motion
        // (qa ≤ 0) the positions stay where they are.
        if (qa <= 0L) {
            t = 0L;
        } else {
            // Shifting by 15 instead of 16 divides by 2·qa.
            t = ((-qb - sqrtFixed((qb * qb - 4L * qa * qc) >> 16)) << 15) / qa;
        }
        // The rewind is limited to one frame, −1.0 in 16.16.
        if (t <= -65536L) {
            t = -65536L;
        }
        ballX[i] = (int) (((avx * t) >> 16) + ax);
        ballY[i] = (int) (((avy * t) >> 16) + ay);
        ballX[j] = (int) (((bvx * t) >> 16) + bx);
        ballY[j] = (int) (((bvy * t) >> 16) + by);
    }

    /**
     * True when i and j are different balls, both on the table, whose centres are closer than 9
     * px.
     */
    public boolean isTouching(int i, int j) {
        if (i != j && ballActive[i] == 0xffff && ballActive[j] == 0xffff) {
            int ax = ballX[i];
            int ay = ballY[i];
            int bx = ballX[j];
            int by = ballY[j];
            long distX = bx - ax;
            long distY = by - ay;
            if (distX * distX + distY * distY < 347892350976L) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * If balls i and j overlap, moves j straight away from i until their centres are 9.5 px apart
     * and returns true. 40802189312 is 9.5 × 65536 × 65536, so scale is 9.5 divided by the
     * distance, in 16.16. If the new spot leaves the placement area, j is instead nudged 1 px
     * inward from where it was and pushed again.
     */
    public boolean pushBall(int i, int j) {
        if (i != j && ballActive[i] == 0xffff && ballActive[j] == 0xffff) {
            int ax = ballX[i];
            int ay = ballY[i];
            int bx = ballX[j];
            int by = ballY[j];
            // Coincident centres get a 1/256 px offset so that there is a direction to push along.
            if (ax == bx && ay == by) {
                ax += 256;
            }
            long distX = bx - ax;
            long distY = by - ay;
            long distSq = distX * distX + distY * distY;
            if (distSq < 347892350976L && distSq != 0L) {
                long scale = 40802189312L / sqrtFixed(distSq >> 16);
                int oldX = ballX[j];
                int oldY = ballY[j];
                ballX[j] = (int) (ax + ((scale * (bx - ax)) >> 16));
                ballY[j] = (int) (ay + ((scale * (by - ay)) >> 16));
                int shiftX = 0;
                int shiftY = 0;
                if (ballX[j] < 0x0f8000) {
                    shiftX = 0x010000;
                }
                if (ballX[j] > 0x588000) {
                    shiftX = -0x010000;
                }
                if (ballY[j] < 0x0d8000) {
                    shiftY = 0x010000;
                }
                if (ballY[j] > 0xaa8000) {
                    shiftY = -0x010000;
                }
                if (shiftX != 0 || shiftY != 0) {
                    ballX[j] = oldX + shiftX;
                    ballY[j] = oldY + shiftY;
                    // Repeats the push from the nudged spot.
                    pushBall(i, j);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Separates ball i from every other ball. When a push leaves i touching some ball, i goes back
     * to where it was before the push, 1 px further down (y + 1), and j is set back to 0 to
     * rescan.
     */
    public void keepInTable(int i) {
        int x = ballX[i];
        int y = ballY[i];
        for (int j = 0; j < 10; j++) {
            if (pushBall(j, i)) {
                for (int k = 0; k < 10; k++) {
                    if (isTouching(k, i)) {
                        ballX[i] = x;
                        ballY[i] = y + 0x010000;
                        x = ballX[i];
                        y = ballY[i];
                        j = 0;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Commits the current aim. It blanks the soft keys, requests state 26, raises the overlay of
     * the shooting side and sets the cue ball's velocity and spin.
     */
    private void startShot() {
        setCommands(blankCommand, blankCommandAlt);
        setRequestedState(26);
        overlayType = side == 0 ? 5 : 6;
        overlayPending = true;
        overlayTimer = 0;
        needsRedraw = true;
        prepareShot();
        System.gc();
    }

    /**
     * Sets the cue ball moving from aimX/aimY[side][0], [1] and [2] and clears the per-shot
     * results. Speed is power × 10 / 100 px per frame, towards the aim point: power 80 gives 8 px
     * per frame.
     */
    public void prepareShot() {
        long dx = aimX[side][0] - ballX[0];
        long dy = aimY[side][0] - ballY[0];
        long strength = 10 * aimY[side][1] / 100;
        firstHit = -1;
        pocketedCount = 0;
        foul = false;
        for (int j = 0; j < 10; j++) {
            pairIndex[j] = -1;
            lastPair[j] = -1;
        }
        // If the aim point lies on the cue ball, dx and dy are zero and sqrtFixed returns 1. The
        // velocity is then zero instead of a division by zero.
        int len = sqrtFixed((dx * dx + dy * dy) >> 16);
        velX[0] = (int) (dx * strength / len);
        velY[0] = (int) (dy * strength / len);
        // Side spin from the tip's x offset: tip 0 gives +2 in 16.16, the centre gives 0, and tip
        // 4 gives −2.
        spin[0] = -(aimX[side][2] - 0x020000);
        spinVelX[0] = 0;
        spinVelY[0] = 0;
        if (!breakShot) {
            // k turns the tip's y offset into follow or draw: tip y 0 gives +1.25 and the centre
            // −0.75, in 16.16. It scales a spin velocity along the shot with the power. At power
            // 80 from the centre that is about −0.18 px per frame along the aim.
            int k = -(aimY[side][2] - 0x020000 + 0x008000 + 16384);
            spinVelX[0] = (int) (dx * k / len * (strength >> 16) / 100L * 3L);
            spinVelY[0] = (int) (dy * k / len * (strength >> 16) / 100L * 3L);
        }
    }

    /**
     * Distance between the centres of balls i and j, in 16.16 px.
     */
    private long ballDistance(int i, int j) {
        long dx = ballX[i] - ballX[j];
        long dy = ballY[i] - ballY[j];
        return sqrtFixed((dx * dx + dy * dy) >> 16);
    }

    /**
     * The computer's shot choice. It replays candidate shots with trySpot from the saved start
     * positions, keeps the best outcome it found, and adds noise that shrinks as skill rises.
     * Finally it restores every ball from the snapshot. Only the side's aim, power and tip change,
     * plus the cue ball start when it is placed.
     */
    public void aimCue() {
        boolean chosen = false;
        int targetX = ballX[targetBall];
        int targetY = ballY[targetBall];
        animStep = 0;
        repaintNow();
        // The general case. The else branch below handles the break.
        if (!breakShot) {
            if (foul) {
                // Place the cue ball behind the target, in line with the nearest pocket
                long pocketX = targetX / 2654208 * 5308416 + 753664;
                // The pocket is chosen by the target's band. x below 40.5 px gives 11.5 and 40.5
                // to 81 gives 92.5; y below 55 px gives 9.5 and 55 to 110 gives 92. Example: a
                // target at (30, 40) px uses (11.5, 9.5).
                long pocketY = targetY / 3604480 * 5406720 + 622592;
                long pocketDist = sqrtFixed(((pocketX - targetX) * (pocketX - targetX) + (pocketY - targetY) * (pocketY - targetY)) >> 16);
                int dirX = (int) (((pocketX - targetX) << 16) / pocketDist);
                int dirY = (int) (((pocketY - targetY) << 16) / pocketDist);
                // The cue ball tries spots 18 to 53 px behind the target, on the side away from
                // the pocket, and keeps the first spot that touches no object ball.
                for (int step = 18; step < 54; step++) {
                    ballX[0] = targetX - dirX * step;
                    ballY[0] = targetY - dirY * step;
                    int other;
                    for (other = 1; other < 10 && !isTouching(0, other); other++) {
                    }
                    if (other >= 10) {
                        break;
                    }
                }
                keepInTable(0);
                // The chosen spot becomes the start of every replay.
                startX[0] = ballX[0];
                startY[0] = ballY[0];
            }
            // Distance to the target in whole px sets power and tip. Under 30 px: power 50 with a
            // random tip x. Under 52: power 60. Under 74: power 70. Otherwise: power 80 with a
            // centred tip.
            long distance = ballDistance(0, targetBall) >> 16;
            if (distance < 30L) {
                aimY[side][1] = 50 << 16;
                aimX[side][2] = nextRandom() % 5 << 16;
                aimY[side][2] = 196608;
            } else if (distance < 52L) {
                aimY[side][1] = 60 << 16;
                aimX[side][2] = (1 + nextRandom() % 3) << 16;
                aimY[side][2] = 262144;
            } else if (distance < 74L) {
                aimY[side][1] = 70 << 16;
                aimX[side][2] = 131072;
                aimY[side][2] = 196608;
            } else {
                aimY[side][1] = 80 << 16;
                aimX[side][2] = 131072;
                aimY[side][2] = 131072;
            }
            int foundNine = 0;
            int foundTarget = 0;
            int foundPocket = 0;
            int foundHit = 0;
            int nineOffset = 0;
            int targetOffset = 0;
            int pocketOffset = 0;
            int hitOffset = 0;
            // perpX and perpY are half a pixel long, perpendicular to the line from the cue ball
            // to the target.
            long fromX = targetX - ballX[0];
            long fromY = targetY - ballY[0];
            long fromLen = sqrtFixed((fromX * fromX + fromY * fromY) >> 16);
            int perpX = (int) -((fromY << 15) / fromLen);
            int perpY = (int) ((fromX << 15) / fromLen);
            // Skill 0 gives 18 tries, skill 99 gives 38.
            int tries = 18 + 20 * skill / 99;
            for (int n = 1; n < tries; n++) {
                // Offsets alternate around the target: n = 1, 2, 3, 4, 5 give 0, 1, −1, 2, −2 half
                // pixels. At skill 0 the last try is n = 17, offset −8, so the search spans ±4 px;
                // at skill 99 it spans ±9 px.
                int offset = (n & 1) == 0 ? n / 2 : -n / 2;
                int spotX = targetX + offset * perpX;
                int spotY = targetY + offset * perpY;
                // Each spot is clamped to the same limits as a player's aim.
                if (spotX < 0x0b8000) {
                    spotX = 0x0b8000;
                }
                if (spotX > 0x5c8000) {
                    spotX = 0x5c8000;
                }
                if (spotY < 0x098000) {
                    spotY = 0x098000;
                }
                if (spotY > 0xae8000) {
                    spotY = 0xae8000;
                }
                if (trySpot(spotX, spotY)) {
                    // trySpot leaves foul holding the simulated result. Above skill 30, a shot
                    // that sinks the cue ball is discarded.
                    if (foul && skill > 30) {
                        continue;
                    }
                    // Results are ranked from weakest to best: a legal first contact, a shot that
                    // pockets any ball, one that pockets targetBall for this side, and one that
                    // pockets the nine for this side. Weaker settings stop early. Below skill 60
                    // the search ends at the first pocketing shot, and below 90 at the first that
                    // pockets targetBall.
                    if (foundHit == 0) {
                        foundHit = 1;
                        hitOffset = offset;
                    }
                    if (pocketedCount > 0) {
                        foundPocket = 1;
                        pocketOffset = offset;
                        if (skill < 60) {
                            break;
                        }
                        if (ballActive[targetBall] == side) {
                            targetOffset = offset;
                            foundTarget = 1;
                            if (skill < 90) {
                                break;
                            }
                        }
                        if (ballActive[9] == side) {
                            foundNine = 1;
                            nineOffset = offset;
                            break;
                        }
                    }
                }
                // Every try repaints, so the thinking overlay can animate.
                animStep++;
                repaintNow();
            }
            // The best result found is replayed, because trySpot stores its spot as the aim point.
            if (foundNine != 0) {
                trySpot(targetX + nineOffset * perpX, targetY + nineOffset * perpY);
                chosen = true;
            } else if (foundTarget != 0) {
                trySpot(targetX + targetOffset * perpX, targetY + targetOffset * perpY);
                chosen = true;
            } else if (foundPocket != 0) {
                trySpot(targetX + pocketOffset * perpX, targetY + pocketOffset * perpY);
                chosen = true;
            } else if (foundHit != 0) {
                trySpot(targetX + hitOffset * perpX, targetY + hitOffset * perpY);
                chosen = true;
            }
            // When no direct shot hits targetBall first, the computer switches to full power and a
            // random tip before trying bank shots.
            if (!chosen) {
                aimY[side][1] = 100 << 16;
                aimX[side][2] = nextRandom() % 5 << 16;
                aimY[side][2] = nextRandom() % 5 << 16;
            }
            // Fall back to bank shots along the four rails
            int step = 4 * (99 - skill) / 99 + 3;
            // Rail step: skill 99 tries every 3 px, skill 0 every 7 px. The scans run along the
            // top, right, bottom and left aim limits. They stop at the first aim point whose shot
            // hits targetBall first.
            for (int p = 11; p < 92 && !chosen; p += step) {
                // Each rail scan writes its spot through trySpot, so the last spot tried remains
                // the aim until the fallback below replaces it.
                chosen = trySpot(p << 16, 0x098000);
                animStep++;
                repaintNow();
            }
            for (int p = 9; p < 174 && !chosen; p += step) {
                chosen = trySpot(0x5c8000, p << 16);
                animStep++;
                repaintNow();
            }
            for (int p = 92; p > 11 && !chosen; p -= step) {
                chosen = trySpot(p << 16, 0xae8000);
                animStep++;
                repaintNow();
            }
            for (int p = 174; p > 0 && !chosen; p -= step) {
                chosen = trySpot(0x0b8000, p << 16);
                animStep++;
                repaintNow();
            }
            animStep = 0;
            repaintNow();
            // No shot was found: aim near the target with a random sideways offset of −4 to 4 half
            // pixels, tip x centred and tip y 0.
            if (!chosen) {
                aimX[side][0] = targetX + (nextRandom() % 9 - 4) * perpX;
                aimY[side][0] = targetY + (nextRandom() % 9 - 4) * perpY;
                aimX[side][2] = 0x020000;
                aimY[side][2] = 0;
            }
            // 1310720 is 20 power points. At skill 0 up to 20 points are taken off; at skill 99,
            // none. Power never drops below 0.
            int powerNoise = 1310720 * (99 - skill) / 99;
            if (powerNoise > 0) {
                int reduction = nextRandom() % powerNoise;
                aimY[side][1] -= reduction;
                if (aimY[side][1] < 0) {
                    aimY[side][1] = 0;
                }
            }
            int aimNoise;
            // At challenge difficulty 3 the computer aims without noise.
            if (gameMode == 3 && difficulty == 3) {
                aimNoise = 0;
            } else {
                // The spread, in 16.16 px, is up to 5 px from low skill plus distance / (20 +
                // skill / 5). Example: skill 33 at 60 px gives 5 × 66 / 99 ≈ 3.3 plus 60 / 26 ≈
                // 2.3, about 5.6 px. That is applied as ±2.8 px on each axis.
                aimNoise = (int) (327680 * (99 - skill) / 99 + (distance << 16) / (20 + skill / 5));
            }
            if (aimNoise > 0) {
                // Noise centred on zero: a value from 0 to aimNoise − 1, minus half of aimNoise.
                int noiseX = nextRandom() % aimNoise - aimNoise / 2;
                int noiseY = nextRandom() % aimNoise - aimNoise / 2;
                aimX[side][0] += noiseX;
                aimY[side][0] += noiseY;
            }
        } else {
            // Break: the cue ball starts at one of five x positions on y 132 px and hits the
            // target ball full on at full power with a centred tip.
            int[] breakSpots = {15, 31, 51, 71, 87};
            startX[0] = breakSpots[nextRandom() % 5] << 16;
            startY[0] = 0x840000;
            aimY[side][1] = 100 << 16;
            aimX[side][0] = targetX;
            aimY[side][0] = targetY;
            aimX[side][2] = 0x020000;
            aimY[side][2] = 0x020000;
        }
        // Every ball goes back to the snapshot, so the real shot starts from the turn's position.
        for (int i = 0; i < 10; i++) {
            velX[i] = 0;
            velY[i] = 0;
            spin[i] = 0;
            spinVelX[i] = 0;
            spinVelY[i] = 0;
        }
        System.arraycopy(startX, 0, ballX, 0, 10);
        System.arraycopy(startY, 0, ballY, 0, 10);
        System.arraycopy(savedActive, 0, ballActive, 0, 10);
    }

    /**
     * Simulates a shot at aim point (x, y) from the snapshot. Returns true when the cue ball's
     * first contact is targetBall. On success it runs 20 + skill / 3 more frames (53 at skill 99),
     * so pocketing by this side shows in ballActive and pocketedCount. The balls stay in their
     * simulated positions afterwards.
     */
    public boolean trySpot(int x, int y) {
        aimX[side][0] = x;
        aimY[side][0] = y;
        // The snapshot is restored before each simulation.
        for (int k = 0; k < 10; k++) {
            velX[k] = 0;
            velY[k] = 0;
            spin[k] = 0;
            spinVelX[k] = 0;
            spinVelY[k] = 0;
            ballX[k] = startX[k];
            ballY[k] = startY[k];
            ballActive[k] = savedActive[k];
        }
        prepareShot();
        boolean hitTarget = false;
        int frames = 0;
        // Waits up to 20 frames for the first contact. The loop stops early when every ball stops
        // or a foul is flagged, which includes a wrong first contact. At power 50 the cue ball
        // covers roughly 80 px in 20 frames, so a farther target counts as a miss.
        while (frames < 20 && (!updatePhysics() && !foul)) {
            if (firstHit < 0) {
                frames++;
                continue;
            }
            if (firstHit == targetBall) {
                hitTarget = true;
            }
            break;
        }
        if (hitTarget) {
            // The simulation then continues until the balls stop, a foul is flagged, or the frame
            // budget runs out.
            for (int n = 0; n < 20 + skill / 3 && (!updatePhysics() && !foul); n++) {
            }
            return hitTarget;
        }
        return hitTarget;
    }

    // Integer square root in 16.16 fixed point (Newton iteration)
    public int sqrtFixed(long value) {
        // Returns the square root of the 16.16 number value, also in 16.16: 4.0 (262144) gives 2.0
        // (131072). A plain integer n gives sqrt(n) × 256, which is why some callers shift the
        // result right by 8. Zero returns 1, so callers may divide by the result.
        long previous = 0x010000L;
        long estimate = value;
        if (value == 0L) {
            return 1;
        }
        int steps = 0;
        // Newton steps run until the estimate repeats; the cap of 1000 steps ends the loop if it
        // keeps changing. Example: 4.0 goes 4.0, 2.5, 2.05, and then settles at 2.0.
        while (previous != estimate && steps < 1000) {
            previous = estimate;
            estimate = (previous + (value << 16) / previous) >> 1;
            steps++;
        }
        if (estimate == 0L) {
            estimate = 1L;
        }
        return (int) estimate;
    }

    /**
     * A random non-negative int. The sign bit is masked off, so callers can take % n to get a
     * value from 0 to n − 1.
     */
    int nextRandom() {
        return random.nextInt() & 0x7fffffff;
    }

    /**
     * Sets the rectangle used by fillClipped, drawAimRing and drawDisc. Right is left
     * + width and bottom is top + height.
     */
    private void setClipBounds(int x, int y, int w, int h) {
        clipLeft = x;
        clipTop = y;
        clipRight = x + w;
        clipBottom = y + h;
    }

    /**
     * Slot ball − 1 of the pocket row blinks for 16 frames. The cue ball (0) has no slot.
     */
    private void flashPocket(int ball) {
        if (ball > 0) {
            flashTimers[ball - 1] = 16;
        }
    }

    /**
     * Starts the 16-frame blink of rack marker rack, 0 to 2.
     */
    private void flashRack(int rack) {
        rackFlashTimers[rack] = 16;
    }

    /**
     * Starts the 16-frame blink of the side banner.
     */
    private void startFlash() {
        flashTimer = 16;
    }

    private void clearPocketFlashes() {
        for (int i = 0; i < 9; i++) {
            flashTimers[i] = 0;
        }
    }

    private void clearRackFlashes() {
        for (int i = 0; i < 3; i++) {
            rackFlashTimers[i] = 0;
        }
    }

    private void stopFlash() {
        flashTimer = 0;
    }

    /**
     * Copies a w × h piece of images[image] from (srcX, srcY) to (dstX, dstY) by clipping to the
     * destination and offsetting the whole image. Anchor 20 is TOP | LEFT. The clip stays set
     * afterwards, which is why callers restore the full-screen clip.
     */
    public void drawSprite(Graphics g, int image, int offsetX, int offsetY, int srcX, int srcY, int w, int h,
            int dstX, int dstY) {
        g.setClip(dstX, dstY, w, h);
        g.drawImage(images[image], dstX - srcX + offsetX, dstY - srcY + offsetY, 20);
    }

    void fillBackground(Graphics g, int i) {
        g.setColor(i);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Draws number right-aligned to x, one digit per 7 px from the right. With leadingZeros every
     * position up to width is drawn, so 5 in width 2 shows 05; without it, higher positions stop
     * once the rest is 0, so 5 shows as a single digit. Digits beyond width are dropped: 123 in
     * width 2 shows 23. When the remaining value is exactly 1, the digit moves 1 px right.
     */
    public void drawNumber(Graphics g, int number, int x, int y, int width, boolean leadingZeros) {
        int n = number;
        if (leadingZeros) {
            for (int k = 0; k < width; k++) {
                x -= 7;
                if (n == 1) {
                    g.drawString(Integer.toString(n % 10), x + 1, y, 20);
                } else {
                    g.drawString(Integer.toString(n % 10), x, y, 20);
                }
                n /= 10;
            }
            return;
        }
        for (int l = 0; l < width; l++) {
            x -= 7;
            if (l <= 0 || n != 0) {
                if (n == 1) {
                    g.drawString(Integer.toString(n % 10), x + 1, y, 20);
                } else {
                    g.drawString(Integer.toString(n % 10), x, y, 20);
                }
            }
            n /= 10;
        }
    }

    /**
     * A filled rectangle with its four corner pixels left out.
     */
    private void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.drawLine(x + 1, y, (x + w) - 2, y);
        g.fillRect(x, y + 1, w, h - 2);
        g.drawLine(x + 1, y + h - 1, (x + w) - 2, y + h - 1);
    }

    /**
     * The dialog boxes draw three nested rectangles as a border and centre their text using
     * bigFont's string width.
     */
    void drawQuitDialog(Graphics g) {
        g.setColor(4353556);
        g.fillRect(4, 154, GameConfig.screenWidth - 8, 36);
        g.setColor(8362316);
        g.fillRect(5, 155, GameConfig.screenWidth - 8 - 2, 34);
        g.setColor(3825937);
        g.fillRect(6, 156, GameConfig.screenWidth - 8 - 4, 32);
        g.setColor(16777215);
        String s = "真的要退出吗?";
        g.drawString(s, (GameConfig.screenWidth - bigFont.stringWidth(s)) / 2, 162, 20);
    }

    void drawRestoreDialog(Graphics g) {
        g.setColor(4353556);
        g.fillRect(4, 154, GameConfig.screenWidth - 8, 36);
        g.setColor(8362316);
        g.fillRect(5, 155, GameConfig.screenWidth - 8 - 2, 34);
        g.setColor(3825937);
        g.fillRect(6, 156, GameConfig.screenWidth - 8 - 4, 32);
        g.setColor(16777215);
        String s = "恢复默认设置吗?";
        g.drawString(s, (GameConfig.screenWidth - bigFont.stringWidth(s)) / 2, 162, 20);
    }

    void drawDeleteDialog(Graphics g) {
        g.setColor(4353556);
        g.fillRect(4, 137, GameConfig.screenWidth - 8, 54);
        g.setColor(8362316);
        g.fillRect(5, 138, GameConfig.screenWidth - 8 - 2, 52);
        g.setColor(3825937);
        g.fillRect(6, 139, GameConfig.screenWidth - 8 - 4, 50);
        g.setColor(16777215);
        String s = " 你确定要删除";
        g.drawString(s, (GameConfig.screenWidth - bigFont.stringWidth(s)) / 2, 141, 20);
        s = "纪录中的所有数据吗?";
        g.drawString(s, (GameConfig.screenWidth - bigFont.stringWidth(s)) / 2, 158, 20);
    }

    void drawNotSavedDialog(Graphics g) {
        g.setColor(4353556);
        g.fillRect(4, 137, GameConfig.screenWidth - 8, 54);
        g.setColor(8362316);
        g.fillRect(5, 138, GameConfig.screenWidth - 8 - 2, 52);
        g.setColor(3825937);
        g.fillRect(6, 139, GameConfig.screenWidth - 8 - 4, 50);
        g.setColor(16777215);
        String s = "尚未保存到纪录";
        g.drawString(s, (GameConfig.screenWidth - bigFont.stringWidth(s)) / 2, 141, 20);
        s = " 中继续吗?";
        g.drawString(s, (GameConfig.screenWidth - bigFont.stringWidth(s)) / 2, 158, 20);
    }

    /**
     * Step 0 draws the background and title art once. Step 1 blinks the prompt every 8 frames by
     * drawing it or filling its box with the background colour. The quit dialog is drawn on top.
     */
    private void paintStartScreen(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
            paintStep = 0;
        }
        switch (paintStep) {
            case 0:
                fillBackground(g, 8433736);
                g.setColor(5079063);
                g.fillRect((GameConfig.screenWidth - 176) / 2, (GameConfig.screenHeight - 208) / 2, 88, 208);
                drawSprite(g, 12, 0, 0, 1, 10, 60, 23, 16, 34);
                drawSprite(g, 12, 0, 0, 65, 0, 53, 65, 108, 104);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                paintStep++;
            case 1:
                if ((animTick & 8) != 0) {
                    g.setColor(16777215);
                    g.drawString("任意键", 24, 124, 20);
                    g.drawString(" 开始", 22, 142, 20);
                } else {
                    g.setColor(5079063);
                    g.fillRect(22, 124, 50, 36);
                }
                break;
            default:
                break;
        }
        if (showQuit) {
            g.setColor(65280);
            drawQuitDialog(g);
        }
    }

    void drawArrow(Graphics g, int x, int y) {
        g.fillRect(x, y + 1, 4, 2);
        g.fillRect(x + 1, y, 2, 4);
    }

    /**
     * Repaints the menu every frame, with the cursor image alternating between images 13 and 14
     * every 8 frames.
     */
    private void paintMainMenu(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
            paintStep = 0;
        }
        switch (paintStep) {
            case 0:
                menuPanel.invalidate();
                paintStep++;
            case 1:
                menuPanel.paint(g, images[13 + animTick % 16 / 8]);
                break;
            default:
                break;
        }
        if (showQuit) {
            drawQuitDialog(g);
        }
    }

    /**
     * Redraws fully every frame. The title is drawn four times at 1 px offsets in one colour and
     * once in the middle in another, which gives it an outline. subState selects the page.
     */
    private void paintAbout(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
        }
        fillBackground(g, 4353556);
        g.setColor(0);
        g.drawLine(-12, 27, 1008, 27);
        g.setColor(16776960);
        g.drawLine(-12, 28, 1008, 28);
        g.setColor(2047232);
        g.drawString("客户信息", 10, 6, 20);
        g.drawString("客户信息", 8, 6, 20);
        g.drawString("客户信息", 9, 7, 20);
        g.drawString("客户信息", 9, 5, 20);
        g.setColor(16774839);
        g.drawString("客户信息", 9, 6, 20);
        switch (subState) {
            case 1:
                g.setColor(65535);
                g.drawString("应用的名称：", 1, 36, 20);
                g.setColor(16777215);
                g.drawString("九号桌球", 1, 54, 20);
                g.setColor(65535);
                g.drawString("版本号：", 1, 72, 20);
                g.setColor(16777215);
                g.drawString("V" + game.getAppProperty("MIDlet-Version"), 0, 90, 20);
                g.setColor(65535);
                g.drawString("公司名称：", 1, 108, 20);
                g.setColor(16777215);
                g.drawString("示例公司", 1, 126, 20);
                break;
            case 2:
                g.setColor(65535);
                g.drawString("更多游戏：", 0, 36, 20);
                g.setColor(16777215);
                g.drawString("www.games.example", 1, 54, 20);
                g.setColor(65535);
                g.drawString("支持电话：", 1, 72, 20);
                g.setColor(16777215);
                g.drawString("020-00000000", 1, 90, 20);
                g.setColor(16777215);
                g.drawString("8000000000", 1, 108, 20);
                g.setColor(65535);
                g.drawString("Email地址：", 1, 126, 20);
                g.setColor(16777215);
                g.drawString("support@mail.example", 1, 144, 20);
                break;
            case 3:
                g.setColor(16777215);
                g.drawString("(C) Example ", 1, 36, 20);
                g.drawString("Co.,Ltd.@Copyright", 1, 54, 20);
                g.drawString("All rights", 1, 90, 20);
                g.drawString("reserved.", 1, 108, 20);
                break;
            default:
                break;
        }
    }

    /**
     * Before sending, shows the prompt and the typed digits. While uploading, shows a label at the
     * prompt's x position and the status text.
     */
    private void paintUploadScreen(Graphics g) {
        fillBackground(g, 16777215);
        g.setColor(0);
        if (!uploading) {
            String prompt = "请输入您的手机号码";
            g.drawString(prompt, (GameConfig.screenWidth - bigFont.stringWidth(prompt)) / 2, 82, 20);
        } else {
            String uploadLabel = "上传数据";
            g.drawString(uploadLabel, (GameConfig.screenWidth - bigFont.stringWidth("请输入您的手机号码")) / 2, 82, 20);
        }
        g.setColor(4353556);
        g.fillRect(4, 104, GameConfig.screenWidth - 8, 36);
        g.setColor(8362316);
        g.fillRect(5, 105, GameConfig.screenWidth - 8 - 2, 34);
        g.setColor(3825937);
        g.fillRect(6, 106, GameConfig.screenWidth - 8 - 4, 32);
        g.setColor(16777215);
        if (!uploading) {
            g.drawString(phoneNumber, 10, 112, 20);
        } else {
            g.drawString(uploadStatus.trim(), 10, 112, 20);
        }
    }

    /**
     * Step 0 draws the title, the rows 18 px apart from y 32, and the sound value on row 0. Step 1
     * redraws only the blinking cursor cell. The restore and delete dialogs are drawn on top.
     */
    private void paintSettings(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
            paintStep = 0;
        }
        switch (paintStep) {
            case 0: {
                fillBackground(g, 11174980);
                g.setColor(7819537);
                g.fillRect((GameConfig.screenWidth - 176) / 2, (GameConfig.screenHeight - 208) / 2, 176, 208);
                g.setColor(2047232);
                for (int i1 = 8; i1 < 176; i1 += 4) {
                    g.drawLine(i1, 28, i1 + 2, 28);
                }
                g.setColor(2047232);
                g.drawString("\u8BBE\u7F6E", 10, 6, 20);
                g.drawString("\u8BBE\u7F6E", 8, 6, 20);
                g.drawString("\u8BBE\u7F6E", 9, 7, 20);
                g.drawString("\u8BBE\u7F6E", 9, 5, 20);
                g.setColor(16774839);
                g.drawString("\u8BBE\u7F6E", 9, 6, 20);
                int count;
                if (returnState == 0) {
                    count = 3;
                } else {
                    count = 2;
                }
                for (int k1 = 0; k1 < count; k1++) {
                    if (k1 == menuIndex) {
                        g.setColor(16777215);
                    } else {
                        g.setColor(12303291);
                    }
                    g.drawString(optionLabels[k1], 30, 32 + k1 * 18, 20);
                    g.setColor(11174980);
                    drawArrow(g, 15, 38 + k1 * 18);
                    if (k1 < 1) {
                        if (soundOn[k1]) {
                            g.setColor(16777215);
                            g.drawString(onOffLabels[0], 100, 32 + 18 * k1, 20);
                        } else {
                            g.setColor(16777215);
                            g.drawString(onOffLabels[1], 98, 32 + 18 * k1, 20);
                        }
                    }
                }
                paintStep++;
                g.setColor(7819537);
                g.fillRect(9, 32 + menuIndex * 18, 18, 18);
                g.drawImage(images[13 + animTick % 16 / 8], 9, 32 + menuIndex * 18, 20);
                break;
            }
            case 1:
                g.setColor(7819537);
                g.fillRect(9, 32 + menuIndex * 18, 18, 18);
                g.drawImage(images[13 + animTick % 16 / 8], 9, 32 + menuIndex * 18, 20);
                break;
            default:
                break;
        }
        if (showReset) {
            drawRestoreDialog(g);
        }
        if (showDelete) {
            drawDeleteDialog(g);
        }
    }

    /**
     * Step 0 draws the static table: the highest level, and the score and wins for each
     * difficulty. Every frame then clears and redraws the play time as hh:mm:ss.
     */
    private void paintRecords(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
            paintStep = 0;
        }
        switch (paintStep) {
            case 0: {
                fillBackground(g, 7955556);
                g.setColor(4473924);
                g.fillRect((GameConfig.screenWidth - 176) / 2, (GameConfig.screenHeight - 208) / 2, 176, 208);
                g.setColor(12303291);
                for (int k1 = 8; k1 < 176; k1 += 4) {
                    g.drawLine(k1, 28, k1 + 2, 28);
                }
                g.setColor(0);
                g.drawString("\u8BB0\u5F55\u753B\u9762", 10, 6, 20);
                g.drawString("\u8BB0\u5F55\u753B\u9762", 8, 6, 20);
                g.drawString("\u8BB0\u5F55\u753B\u9762", 9, 7, 20);
                g.drawString("\u8BB0\u5F55\u753B\u9762", 9, 5, 20);
                g.setColor(15305807);
                g.drawString("\u8BB0\u5F55\u753B\u9762", 9, 6, 20);
                int j = 32;
                g.setColor(14598807);
                g.drawString("\u7D2F\u8BA1\u65F6\u95F4", 12, j, 20);
                j += 20;
                g.setColor(12285815);
                for (int l1 = 8; l1 < 176; l1 += 4) {
                    g.drawLine(l1, j, l1 + 2, j);
                }
                g.setColor(14598807);
                g.drawString("\u4F60\u7684\u7EA7\u522B", 12, j, 20);
                g.setColor(16777215);
                drawNumber(g, maxLevel, 168, j, 3, false);
                if (maxLevel > 99) {
                    g.drawImage(images[8], 128, j, 20);
                }
                j += 18;
                g.setColor(12285815);
                for (int i2 = 8; i2 < 176; i2 += 4) {
                    g.drawLine(i2, j, i2 + 2, j);
                }
                g.setColor(14598807);
                g.drawString("\u6311\u6218", 15, j + 20, 20);
                j += 20;
                g.setColor(12285815);
                for (int j2 = j - 2; j2 < j - 2 + 90; j2 += 4) {
                    g.drawLine(64, j2, 64, j2 + 2);
                }
                for (int k2 = j - 2; k2 < j - 2 + 90; k2 += 4) {
                    g.drawLine(108, k2, 108, k2 + 2);
                }
                g.setColor(13160917);
                g.drawString("\u6E38\u620F", 74, j, 20);
                g.drawString("\u83B7\u80DC", 126, j, 20);
                j += 20;
                g.setColor(12285815);
                for (int l2 = 8; l2 < 176; l2 += 4) {
                    g.drawLine(l2, j, l2 + 2, j);
                }
                for (int i3 = 0; i3 < 4; i3++) {
                    g.setColor(difficultyColors[i3]);
                    g.drawString(difficultyLabels[i3], 16, j, 20);
                    drawNumber(g, scores[i3], 102, j, 4, false);
                    drawNumber(g, winCounts[i3], 148, j, 4, false);
                    j += 17;
                }
                paintStep++;
                break;
            }
            case 1:
                break;
            default:
                return;
        }
        g.setColor(4473924);
        g.fillRect(116, 32, 54, 17);
        g.setColor(16777215);
        drawNumber(g, hours, 132, 32, 2, false);
        drawNumber(g, minutes, 150, 32, 2, true);
        drawNumber(g, seconds, 168, 32, 2, true);
        g.drawChar(':', 150, 30, 20);
        g.drawChar(':', 132, 30, 20);
    }

    private void paintHelpMenu(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
            paintStep = 0;
        }
        switch (paintStep) {
            case 0:
                menuPanel.invalidate();
                paintStep++;
            case 1:
                menuPanel.paint(g, images[13 + animTick % 16 / 8]);
                break;
            default:
                break;
        }
    }

    /**
     * Shows level / maxLevel with an arrow above and below. The arrows blink only when maxLevel is
     * not 1.
     */
    private void paintSingleMode(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
            paintStep = 0;
        }
        int j = 60;
        switch (paintStep) {
            case 0:
                fillBackground(g, 3104256);
                g.setColor(5085440);
                g.fillRect((GameConfig.screenWidth - 176) / 2, (GameConfig.screenHeight - 208) / 2, 176, 208);
                g.setColor(3104256);
                for (int i1 = 8; i1 < 176; i1 += 4) {
                    g.drawLine(i1, 28, i1 + 2, 28);
                }
                g.setColor(2047232);
                g.drawString("\u5355\u4EBA\u6A21\u5F0F", 10, 6, 20);
                g.drawString("\u5355\u4EBA\u6A21\u5F0F", 8, 6, 20);
                g.drawString("\u5355\u4EBA\u6A21\u5F0F", 9, 7, 20);
                g.drawString("\u5355\u4EBA\u6A21\u5F0F", 9, 5, 20);
                g.setColor(16759315);
                g.drawString("\u5355\u4EBA\u6A21\u5F0F".substring(0, 1), 9, 6, 20);
                g.setColor(16777215);
                g.drawString("\u5355\u4EBA\u6A21\u5F0F".substring(1), 9 + bigFont.stringWidth("\u5355\u4EBA\u6A21\u5F0F".substring(0, 1)), 6, 20);
                g.setColor(2047232);
                g.drawString("\u7EA7\u522B", 31, j + 1, 20);
                g.setColor(16774839);
                g.drawString("\u7EA7\u522B", 30, j, 20);
                g.setColor(16777215);
                drawNumber(g, level, 105, j, 2, false);
                g.drawString("/", 110, j, 20);
                drawNumber(g, maxLevel, 135, j, 2, false);
                g.setColor(7057701);
                g.fillRect((GameConfig.screenWidth - 176) / 2, 158, 176, 2);
                g.fillRect((GameConfig.screenWidth - 176) / 2, 162, 176, 10);
                g.fillRect((GameConfig.screenWidth - 176) / 2, 174, 176, 2);
                g.drawImage(images[10], 128, 128, 20);
                paintStep++;
                break;
            case 1:
                break;
            default:
                return;
        }
        // Each arrow is five lines, each 2 px shorter than the last, forming a small triangle.
        if (maxLevel != 1 && (animTick & 8) == 0) {
            g.setColor(16744192);
        } else {
            g.setColor(8697162);
        }
        for (int k1 = 0; k1 < 5; k1++) {
            g.drawLine(93 + k1, j - 4 - k1, 102 - k1, j - 4 - k1);
        }
        if (maxLevel != 1 && (animTick & 8) == 0) {
            g.setColor(16744192);
        } else {
            g.setColor(8697162);
        }
        for (int l1 = 0; l1 < 5; l1++) {
            g.drawLine(93 + l1, j + 17 + 4 + l1, 102 - l1, j + 17 + 4 + l1);
        }
    }

    /**
     * Drawn once; nothing on this screen changes afterwards.
     */
    private void paintDoubleMode(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
            paintStep = 0;
        }
        switch (paintStep) {
            case 0: {
                fillBackground(g, 8092539);
                g.setColor(925297);
                g.fillRect((GameConfig.screenWidth - 176) / 2, (GameConfig.screenHeight - 208) / 2, 176, 208);
                g.setColor(2045582);
                g.fillRect((GameConfig.screenWidth - 176) / 2, (GameConfig.screenHeight - 208) / 2, 176, 28 - (GameConfig.screenHeight - 208) / 2);
                g.setColor(12303291);
                for (int i1 = 8; i1 < 176; i1 += 4) {
                    g.drawLine(i1, 28, i1 + 2, 28);
                }
                g.setColor(1074);
                g.drawString("\u53CC\u4EBA\u6A21\u5F0F", 10, 6, 20);
                g.drawString("\u53CC\u4EBA\u6A21\u5F0F", 8, 6, 20);
                g.drawString("\u53CC\u4EBA\u6A21\u5F0F", 9, 7, 20);
                g.drawString("\u53CC\u4EBA\u6A21\u5F0F", 9, 5, 20);
                g.setColor(16758054);
                g.drawString("\u53CC\u4EBA\u6A21\u5F0F".substring(0, 1), 9, 6, 20);
                g.setColor(16777215);
                g.drawString("\u53CC\u4EBA\u6A21\u5F0F".substring(1), 9 + bigFont.stringWidth("\u53CC\u4EBA\u6A21\u5F0F".substring(0, 1)), 6, 20);
                int j = 68;
                g.drawString("\u9009\u624B1-\u9009\u624B2", (GameConfig.screenWidth - bigFont.stringWidth("\u9009\u624B1-\u9009\u624B2")) / 2, j, 20);
                j += 18;
                g.drawString("\u5F00\u59CB", (GameConfig.screenWidth - bigFont.stringWidth("\u5F00\u59CB")) / 2, j, 20);
                g.setColor(1060992);
                g.fillRect((GameConfig.screenWidth - 176) / 2, 138, 176, 46);
                g.setColor(2184343);
                g.fillRect((GameConfig.screenWidth - 176) / 2, 150, 176, 2);
                g.fillRect((GameConfig.screenWidth - 176) / 2, 154, 176, 24);
                g.drawImage(images[9], 94, 164, 20);
                paintStep++;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Step 0 draws the chosen difficulty and its win count. Every frame then redraws the blinking
     * arrows above and below the difficulty.
     */
    private void paintChallengeMode(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
            paintStep = 0;
        }
        switch (paintStep) {
            case 0: {
                fillBackground(g, 672614);
                g.setColor(30634);
                g.fillRect((GameConfig.screenWidth - 176) / 2, (GameConfig.screenHeight - 208) / 2, 176, 208);
                g.setColor(16742144);
                for (int i1 = 8; i1 < 176; i1 += 4) {
                    g.drawLine(i1, 28, i1 + 2, 28);
                }
                g.setColor(343393);
                g.drawString("\u6311\u6218\u6A21\u5F0F", 10, 6, 20);
                g.drawString("\u6311\u6218\u6A21\u5F0F", 8, 6, 20);
                g.drawString("\u6311\u6218\u6A21\u5F0F", 9, 7, 20);
                g.drawString("\u6311\u6218\u6A21\u5F0F", 9, 5, 20);
                g.setColor(16742144);
                g.drawString("\u6311\u6218\u6A21\u5F0F".substring(0, 1), 9, 6, 20);
                g.setColor(16645629);
                g.drawString("\u6311\u6218\u6A21\u5F0F".substring(1), 9 + bigFont.stringWidth("\u6311\u6218\u6A21\u5F0F".substring(0, 1)), 6, 20);
                int j = 68;
                g.setColor(16777215);
                g.drawString(difficultyLabels[difficulty], (GameConfig.screenWidth - bigFont.stringWidth(difficultyLabels[difficulty])) / 2, j, 20);
                j += 36;
                g.setColor(16645629);
                g.drawString("\u83B7\u80DC", 54, j, 20);
                g.setColor(13160917);
                g.drawChar(':', 74, j - 1, 20);
                g.setColor(16645629);
                drawNumber(g, winCounts[difficulty], 112, j, 4, false);
                g.setColor(1220803);
                g.fillRect((GameConfig.screenWidth - 176) / 2, 176, 176, 2);
                g.drawImage(images[11], 88, 164, 20);
                paintStep++;
                break;
            }
            case 1:
                break;
            default:
                return;
        }
        int j = 68;
        if ((animTick & 8) == 0) {
            g.setColor(16742144);
        } else {
            g.setColor(13160917);
        }
        for (int k1 = 0; k1 < 5; k1++) {
            g.drawLine((GameConfig.screenWidth - 9) / 2 + k1, j - 4 - k1, (GameConfig.screenWidth - 9) / 2 + 9 - k1, j - 4 - k1);
        }
        if ((animTick & 8) == 0) {
            g.setColor(16742144);
        } else {
            g.setColor(13160917);
        }
        for (int l1 = 0; l1 < 5; l1++) {
            g.drawLine((GameConfig.screenWidth - 9) / 2 + l1, j + 17 + 4 + l1, (GameConfig.screenWidth - 9) / 2 + 9 - l1, j + 17 + 4 + l1);
        }
    }

    /**
     * A box with a 2 px border in two colours, drawn outside the given area.
     */
    private void drawBorderBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(4353556);
        g.fillRect(x - 2, y - 2, w + 4, h + 4);
        g.setColor(8362316);
        g.fillRect(x - 1, y - 1, w + 2, h + 2);
        g.setColor(3825937);
        g.fillRect(x, y, w, h);
    }

    /**
     * Drawn once: the table and balls, with a box naming the mode. Mode 1 adds the level and mode
     * 3 the difficulty.
     */
    private void paintMatchIntro(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
            paintStep = 0;
        }
        switch (paintStep) {
            case 0:
                paintGameBackground(g);
                drawTable(g);
                drawBorderBox(g, 19, 60, 64, 59);
                g.setColor(16777215);
                switch (gameMode) {
                    case 1:
                        g.drawString(" ", 33, 58, 20);
                        drawNumber(g, level, 53, 80, 2, false);
                        g.drawString("\u5F00\u59CB\u6E38\u620F", 20, 98, 20);
                        break;
                    case 2:
                        g.drawString("  1-2", 28, 67, 20);
                        g.drawString("\u5F00\u59CB\u6E38\u620F", 20, 88, 20);
                        break;
                    case 3:
                        switch (difficulty) {
                            case 0:
                                g.drawString(" \u5BB9\u6613", 34, 60, 20);
                                break;
                            case 1:
                                g.drawString(" \u666E\u901A", 27, 60, 20);
                                break;
                            case 2:
                                g.drawString(" \u8270\u96BE", 33, 60, 20);
                                break;
                            case 3:
                                g.drawString(" \u4E13\u5BB6", 29, 60, 20);
                                break;
                            default:
                                break;
                        }
                        g.drawString(" ", 36, 77, 20);
                        g.drawString("\u5F00\u59CB\u6E38\u620F", 19, 98, 20);
                        break;
                    default:
                        break;
                }
                paintStep++;
                break;
            default:
                break;
        }
    }

    /**
     * Side banner. While flashTimer runs, the banner is hidden on every third frame. Starting from
     * 16, the blank frames are those where the decremented timer is 15, 12, 9, 6, 3 and 0.
     */
    private void paintFlash(Graphics g) {
        if (flashTimer-- > 0 && flashTimer % 3 == 0) {
            g.setColor(8697162);
            g.fillRect(116, 52, 56, 22);
            return;
        }
        if (side == 0) {
            drawSprite(g, 0, 0, 0, 100, 166, 56, 22, 116, 52);
        } else {
            drawSprite(g, 0, 0, 0, 100, 188, 56, 22, 116, 52);
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * One marker per rack: side 0's, side 1's, or an empty marker. A blinking rack hides its
     * marker, and once blank is set it also holds for the later markers in this paint.
     */
    private void paintRackMarkers(Graphics g) {
        boolean blank = false;
        for (int i = 0; i < 3; i++) {
            if (rackFlashTimers[i]-- > 0 && rackFlashTimers[i] % 3 == 0) {
                blank = true;
            }
            if (rackWon[0][i] && !blank) {
                drawSprite(g, 0, 0, 0, 116, 152, 14, 14, 121 + 16 * i, 80);
            } else if (rackWon[1][i] && !blank) {
                drawSprite(g, 0, 0, 0, 132, 152, 14, 14, 121 + 16 * i, 80);
            } else {
                drawSprite(g, 0, 0, 0, 100, 152, 14, 14, 121 + 16 * i, 80);
            }
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Power bar. The filled height is 120 × power / 100 px, growing up from y 180; power 80 fills
     * 96 px. The fill's colour columns depend on the side. Below the bar the value shows as three
     * 6 × 8 digit sprites, with leading blanks under 100. While active, the frame blinks every 4
     * frames.
     */
    private void paintPowerBar(Graphics g, boolean active) {
        int i = 120 * (aimY[side][1] >> 16) / 100;
        drawSprite(g, 0, 0, 0, 150, 44, 6, 120, 104, 60);
        if (i > 0) {
            int j = 0xa4 - i;
            int k = 0xb4 - i;
            if (side == 0) {
                drawSprite(g, 0, 0, 0, 156, j, 1, i, 104, k);
                drawSprite(g, 0, 0, 0, 157, j, 2, i, 105, k);
                drawSprite(g, 0, 0, 0, 157, j, 2, i, 107, k);
                drawSprite(g, 0, 0, 0, 156, j, 1, i, 109, k);
            } else {
                drawSprite(g, 0, 0, 0, 161, j, 1, i, 104, k);
                drawSprite(g, 0, 0, 0, 159, j, 2, i, 105, k);
                drawSprite(g, 0, 0, 0, 159, j, 2, i, 107, k);
                drawSprite(g, 0, 0, 0, 161, j, 1, i, 109, k);
            }
        }
        drawSprite(g, 0, 0, 0, 0, 184, 60, 24, 112, 96);
        int l = aimY[side][1] >> 16;
        // Example: power 75 draws a blank, then the digit 7 from y 124 + 56 and the digit 5 from y
        // 124 + 40.
        if (l >= 100) {
            drawSprite(g, 0, 0, 0, 162, 132, 6, 8, 140, 110);
            drawSprite(g, 0, 0, 0, 162, 124, 6, 8, 147, 110);
            drawSprite(g, 0, 0, 0, 162, 124, 6, 8, 154, 110);
        } else if (l >= 10) {
            drawSprite(g, 0, 0, 0, 76, 184, 6, 8, 140, 110);
            drawSprite(g, 0, 0, 0, 162, 124 + 8 * (l / 10), 6, 8, 147, 110);
            drawSprite(g, 0, 0, 0, 162, 124 + 8 * (l % 10), 6, 8, 154, 110);
        } else {
            drawSprite(g, 0, 0, 0, 76, 184, 6, 8, 140, 110);
            drawSprite(g, 0, 0, 0, 76, 184, 6, 8, 147, 110);
            drawSprite(g, 0, 0, 0, 162, 124 + 8 * l, 6, 8, 154, 110);
        }
        if (active && (animTick & 4) == 0) {
            if (side == 0) {
                drawSprite(g, 0, 0, 0, 60, 185, 1, 22, 126, 97);
                drawSprite(g, 0, 0, 0, 60, 185, 1, 22, 171, 97);
                drawSprite(g, 0, 0, 0, 15, 208, 44, 1, 127, 96);
                drawSprite(g, 0, 0, 0, 15, 208, 44, 1, 127, 119);
            } else {
                drawSprite(g, 0, 0, 0, 61, 185, 1, 22, 126, 97);
                drawSprite(g, 0, 0, 0, 61, 185, 1, 22, 171, 97);
                drawSprite(g, 0, 0, 0, 15, 209, 44, 1, 127, 96);
                drawSprite(g, 0, 0, 0, 15, 209, 44, 1, 127, 119);
            }
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    private void drawTable(Graphics g) {
        drawSprite(g, 0, 0, 0, 0, 0, 99, 183, 2, 0);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Draws the shadows, then strips of the table over its left and bottom edges, then the cue
     * ball and balls 1 to 8 from the sheet, and the nine ball from its roll frames. While the
     * computer thinks (state 25) it draws the snapshot instead, because aimCue's simulations move
     * the live arrays between repaints.
     */
    private void paintBalls(Graphics g) {
        if (gameState == 25) {
            for (int i = 0; i < 10; i++) {
                if (savedActive[i] == 0xffff) {
                    // Shadow: 10 × 10 px, 2 px left of and 1 px below the ball.
                    drawSprite(g, 0, 0, 0, 78, 194, 10, 10, (startX[i] >> 16) - 4 - 2, (startY[i] >> 16) - 4 + 1);
                }
            }
            drawSprite(g, 0, 0, 0, 0, 0, 9, 183, 2, 0);
            drawSprite(g, 0, 0, 0, 9, 174, 90, 9, 11, 174);
            drawSprite(g, 0, 0, 0, 9, 171, 1, 1, 11, 171);
            drawSprite(g, 0, 0, 0, 9, 172, 2, 2, 11, 172);
            drawSprite(g, 0, 0, 0, 11, 173, 1, 1, 13, 173);
            int j;
            for (j = 0; j < 9; j++) {
                if (savedActive[j] == 0xffff) {
                    drawSprite(g, 0, 0, 0, 100, 44 + j * 10, 9, 9, (startX[j] >> 16) - 4, (startY[j] >> 16) - 4);
                }
            }
            if (savedActive[j] == 0xffff) {
                drawSprite(g, 17, 0, 0, (rollFrames[rollFrame * 64 + rollDirection * 8 + rollStep] - 1) * 10, 0, 9, 9, (startX[j] >> 16) - 4, (startY[j] >> 16) - 4);
            }
        } else {
            for (int j1 = 0; j1 < 10; j1++) {
                if (ballActive[j1] == 0xffff) {
                    drawSprite(g, 0, 0, 0, 78, 194, 10, 10, (ballX[j1] >> 16) - 4 - 2, (ballY[j1] >> 16) - 4 + 1);
                }
            }
            drawSprite(g, 0, 0, 0, 0, 0, 9, 183, 2, 0);
            drawSprite(g, 0, 0, 0, 9, 174, 90, 9, 11, 174);
            drawSprite(g, 0, 0, 0, 9, 171, 1, 1, 11, 171);
            drawSprite(g, 0, 0, 0, 9, 172, 2, 2, 11, 172);
            drawSprite(g, 0, 0, 0, 11, 173, 1, 1, 13, 173);
            int k;
            for (k = 0; k < 9; k++) {
                if (ballActive[k] == 0xffff) {
                    drawSprite(g, 0, 0, 0, 100, 44 + k * 10, 9, 9, (ballX[k] >> 16) - 4, (ballY[k] >> 16) - 4);
                }
            }
            if (ballActive[k] == 0xffff) {
                // Pick the rolling animation frame of the nine ball from its travel direction
                long distX = (ballX[k] >> 16) - lastX;
                long distY = (ballY[k] >> 16) - lastY;
                // distX and distY measure travel since the last animation step. A ratio of the
                // larger to the smaller from 1 to 3 counts as diagonal; otherwise the roll follows
                // the main axis. Directions are numbered 0 up, 1 up-right, 2 right, 3 down-right,
                // 4 down, 5 down-left, 6 left, 7 up-left.
                if (distX != 0L || distY != 0L) {
                    if (distX < 0L) {
                        distX *= -1L;
                    }
                    if (distY < 0L) {
                        distY *= -1L;
                    }
                    long ratio;
                    if (distX > distY) {
                        if (distY == 0L) {
                            ratio = 0L;
                        } else {
                            ratio = distX / distY;
                        }
                    } else if (distX == 0L) {
                        ratio = 0L;
                    } else {
                        ratio = distY / distX;
                    }
                    int direction;
                    if (ratio > 0L && ratio < 4L) {
                        if (velY[k] < 0 && velX[k] > 0) {
                            direction = 1;
                            // moved is the travel in whole px. sqrtFixed of a plain integer
                            // returns its root × 256, so shifting right by 8 leaves px. Example: 3
                            // px and 4 px give 25, whose root is 5.
                            long moved = sqrtFixed(((ballX[k] >> 16) - lastX) * ((ballX[k] >> 16) - lastX) + ((ballY[k] >> 16) - lastY) * ((ballY[k] >> 16) - lastY)) >> 8;
                            // The frame advances only after more than 2 px of travel. rollStep then
                            // moves one step per 2 px, modulo 8.
                            if (moved > 2L) {
                                // rollFrames entries are 1-based. They are indexed by 64·rollFrame +
                                // 8·rollDirection + rollStep, for the frame, the direction and the
                                // step, each 0 to 7.
                                rollFrame = rollFrames[rollFrame * 64 + rollDirection * 8 + rollStep] - 1;
                                rollDirection = direction;
                                rollStep = 0;
                                lastX = ballX[k] >> 16;
                                lastY = ballY[k] >> 16;
                                rollStep = (int) (rollStep + moved / 2L);
                                rollStep %= 8;
                            }
                        } else if (velY[k] > 0 && velX[k] < 0) {
                            direction = 5;
                            long moved = sqrtFixed(((ballX[k] >> 16) - lastX) * ((ballX[k] >> 16) - lastX) + ((ballY[k] >> 16) - lastY) * ((ballY[k] >> 16) - lastY)) >> 8;
                            if (moved > 2L) {
                                rollFrame = rollFrames[rollFrame * 64 + rollDirection * 8 + rollStep] - 1;
                                rollDirection = direction;
                                rollStep = 0;
                                lastX = ballX[k] >> 16;
                                lastY = ballY[k] >> 16;
                                rollStep = (int) (rollStep + moved / 2L);
                                rollStep %= 8;
                            }
                        } else if (velY[k] < 0 && velX[k] < 0) {
                            direction = 7;
                            long moved = sqrtFixed(((ballX[k] >> 16) - lastX) * ((ballX[k] >> 16) - lastX) + ((ballY[k] >> 16) - lastY) * ((ballY[k] >> 16) - lastY)) >> 8;
                            if (moved > 2L) {
                                rollFrame = rollFrames[rollFrame * 64 + rollDirection * 8 + rollStep] - 1;
                                rollDirection = direction;
                                rollStep = 0;
                                lastX = ballX[k] >> 16;
                                lastY = ballY[k] >> 16;
                                rollStep = (int) (rollStep + moved / 2L);
                                rollStep %= 8;
                            }
                        } else if (velY[k] > 0 && velX[k] > 0) {
                            direction = 3;
                            long moved = sqrtFixed(((ballX[k] >> 16) - lastX) * ((ballX[k] >> 16) - lastX) + ((ballY[k] >> 16) - lastY) * ((ballY[k] >> 16) - lastY)) >> 8;
                            if (moved > 2L) {
                                rollFrame = rollFrames[rollFrame * 64 + rollDirection * 8 + rollStep] - 1;
                                rollDirection = direction;
                                rollStep = 0;
                                lastX = ballX[k] >> 16;
                                lastY = ballY[k] >> 16;
                                rollStep = (int) (rollStep + moved / 2L);
                                rollStep %= 8;
                            }
                        }
                    } else if (distX > distY) {
                        // Along an axis, moved is the signed travel in the roll direction, and
                        // only that coordinate of the start point moves on.
                        if (velX[k] < 0) {
                            direction = 6;
                            long moved = lastX - (ballX[k] >> 16);
                            if (moved > 2L) {
                                rollFrame = rollFrames[rollFrame * 64 + rollDirection * 8 + rollStep] - 1;
                                rollDirection = direction;
                                rollStep = 0;
                                lastX = ballX[k] >> 16;
                                rollStep = (int) (rollStep + moved / 2L);
                                rollStep %= 8;
                            }
                        } else {
                            direction = 2;
                            long moved = (ballX[k] >> 16) - lastX;
                            if (moved > 2L) {
                                rollFrame = rollFrames[rollFrame * 64 + rollDirection * 8 + rollStep] - 1;
                                rollDirection = direction;
                                rollStep = 0;
                                lastX = ballX[k] >> 16;
                                rollStep = (int) (rollStep + moved / 2L);
                                rollStep %= 8;
                            }
                        }
                    } else if (velY[k] < 0) {
                        direction = 0;
                        long moved = lastY - (ballY[k] >> 16);
                        if (moved > 2L) {
                            rollFrame = rollFrames[rollFrame * 64 + rollDirection * 8 + rollStep] - 1;
                            rollDirection = direction;
                            rollStep = 0;
                            lastY = ballY[k] >> 16;
                            rollStep = (int) (rollStep + moved / 2L);
                            rollStep %= 8;
                        }
                    } else {
                        direction = 4;
                        long moved = (ballY[k] >> 16) - lastY;
                        if (moved > 2L) {
                            rollFrame = rollFrames[rollFrame * 64 + rollDirection * 8 + rollStep] - 1;
                            rollDirection = direction;
                            rollStep = 0;
                            lastY = ballY[k] >> 16;
                            rollStep = (int) (rollStep + moved / 2L);
                            rollStep %= 8;
                        }
                    }
                }
                drawSprite(g, 17, 0, 0, (rollFrames[rollFrame * 64 + rollDirection * 8 + rollStep] - 1) * 10, 0, 9, 9, (ballX[k] >> 16) - 4, (ballY[k] >> 16) - 4);
            }
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Blinks a marker on targetBall every other frame.
     */
    private void paintTargetMarker(Graphics g) {
        if ((animTick & 1) != 0) {
            drawSprite(g, 0, 0, 0, 88, 194, 9, 9, (ballX[targetBall] >> 16) - 4, (ballY[targetBall] >> 16) - 4);
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    private void paintAimDot(Graphics g) {
        drawSprite(g, 0, 0, 0, 88, 184, 9, 9, (aimX[side][0] >> 16) - 4, (aimY[side][0] >> 16) - 4);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * The crosshair at the aim point blinks every 2 frames. The guide is 24 white dots 3 px apart,
     * running from the cue ball towards the aim point and mirrored off the aim limits. After a
     * rebound j jumps to at least 20, so at most three more dots follow.
     */
    private void paintAimLine(Graphics g) {
        if ((animTick & 2) == 0) {
            drawSprite(g, 0, 0, 0, 69, 184, 1, 12, (aimX[side][0] >> 16) - 0, (aimY[side][0] >> 16) - 6 + 1);
            drawSprite(g, 0, 0, 0, 64, 189, 11, 1, (aimX[side][0] >> 16) - 5, (aimY[side][0] >> 16) - 0);
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        long dotX = ballX[0];
        long dotY = ballY[0];
        long targetX = aimX[side][0];
        long targetY = aimY[side][0];
        long distX = targetX - ballX[0];
        long distY = targetY - ballY[0];
        int len = sqrtFixed((distX * distX + distY * distY) >> 16);
        if (len > 0) {
            long stepX = ((targetX - ballX[0]) << 16) / len * 3L;
            long stepY = ((targetY - ballY[0]) << 16) / len * 3L;
            g.setColor(16777215);
            for (int j = 0; j < 24; j++) {
                dotX += stepX;
                dotY += stepY;
                if (dotX < 0xb8000L) {
                    dotX = 0xb8000L;
                    stepX = -stepX;
                    j = Math.max(j, 20);
                }
                if (dotX > 0x5c8000L) {
                    dotX = 0x5c8000L;
                    stepX = -stepX;
                    j = Math.max(j, 20);
                }
                if (dotY < 0x98000L) {
                    dotY = 0x98000L;
                    stepY = -stepY;
                    j = Math.max(j, 20);
                }
                if (dotY > 0xae8000L) {
                    dotY = 0xae8000L;
                    stepY = -stepY;
                    j = Math.max(j, 20);
                }
                g.fillRect((int) (dotX >> 16), (int) (dotY >> 16), 1, 1);
            }
        }
    }

    /**
     * Fills the part of the rectangle that lies inside the clip bounds, and nothing when they do
     * not overlap.
     */
    private void fillClipped(Graphics g, int x, int y, int w, int h) {
        int x2 = x + w;
        int y2 = y + h;
        if (clipRight >= x && x2 >= clipLeft && clipBottom >= y && y2 >= clipTop) {
            if (x < clipLeft) {
                x = clipLeft;
            }
            if (y < clipTop) {
                y = clipTop;
            }
            if (x2 > clipRight) {
                x2 = clipRight;
            }
            if (y2 > clipBottom) {
                y2 = clipBottom;
            }
            g.fillRect(x, y, x2 - x, y2 - y);
        }
    }

    /**
     * Each triple in segments is the x offset, y offset and length of one horizontal line.
     */
    private void drawAimRing(Graphics g, int x, int y) {
        int[] segments = {
            7, 0, 5, 5, 1, 2, 12, 1, 2, 3,
            2, 2, 14, 2, 2, 2, 3, 1, 16, 3,
            1, 2, 4, 1, 16, 4, 1, 1, 5, 1,
            17, 5, 1, 1, 6, 1, 17, 6, 1, 0,
            7, 1, 18, 7, 1, 0, 8, 1, 18, 8,
            1, 0, 9, 1, 18, 9, 1, 0, 10, 1,
            18, 10, 1, 0, 11, 1, 18, 11, 1, 1,
            12, 1, 17, 12, 1, 1, 13, 1, 17, 13,
            1, 2, 14, 1, 16, 14, 1, 2, 15, 1,
            16, 15, 1, 3, 16, 2, 14, 16, 2, 5,
            17, 2, 12, 17, 2, 7, 18, 5
        };
        // Each line is trimmed to the bounds or skipped. The ring is 19 × 19 px.
        for (int k = 0; k < segments.length;) {
            int i = x + segments[k++];
            int j = y + segments[k++];
            int l = i + segments[k++] - 1;
            if (clipTop <= j && j <= clipBottom && i <= clipRight && clipLeft <= l) {
                if (i < clipLeft) {
                    i = clipLeft;
                }
                if (l > clipRight) {
                    l = clipRight;
                }
                g.drawLine(i, j, l, j);
            }
        }
    }

    /**
     * Each pair is one row's x offset and length, one row per pixel downward. size 0 selects the
     * larger disc, a ball; any other value selects the smaller, a spot or the nine ball's stripe.
     */
    private void drawDisc(Graphics g, int x, int y, int size) {
        int[] large = {
            7, 5, 5, 9, 3, 13, 2, 15, 2, 15,
            1, 17, 1, 17, 0, 19, 0, 19, 0, 19,
            0, 19, 0, 19, 1, 17, 1, 17, 2, 15,
            2, 15, 3, 13, 5, 9, 7, 5
        };
        int[] small = {
            2, 3, 1, 5, 0, 7, 0, 7, 0, 7,
            1, 5, 2, 3
        };
        int[] rows = size == 0 ? large : small;
        // k counts rows down from y. Rows wholly outside the bounds are skipped and the rest are
        // trimmed. The large disc is 19 × 19 px and the small one 7 × 7, which is why callers
        // offset by 9 and by 3.
        for (int j = 0, k = 0; j < rows.length;) {
            int i = x + rows[j++];
            int l = i + rows[j++] - 1;
            int rowY = y + k;
            if (clipTop <= rowY && rowY <= clipBottom && i <= clipRight && clipLeft <= l) {
                if (i < clipLeft) {
                    i = clipLeft;
                }
                if (l > clipRight) {
                    l = clipRight;
                }
                g.drawLine(i, rowY, l, rowY);
            }
            k++;
        }
    }

    /**
     * A 56 × 56 px window at (116, 124) shows the table at twice scale (shift 15 instead of 16).
     * It is centred on the aim point in mode 0 and on the cue ball otherwise. Example: an aim
     * point at x 60 px gives originX = 92, and a ball at x 60 lands at window x 144, the centre.
     */
    private void paintMinimap(Graphics g, int mode) {
        setClipBounds(116, 124, 56, 56);
        int originX;
        int originY;
        if (mode == 0) {
            originX = (aimX[side][0] >> 15) - 28;
            originY = (aimY[side][0] >> 15) - 28;
        } else {
            originX = (ballX[0] >> 15) - 28;
            originY = (ballY[0] >> 15) - 28;
        }
        // The table is drawn as three rectangles: a frame reaching 20 px beyond the table, then
        // bands 10 px and 16 px inside it.
        int tableX = 116 - originX + 6;
        int tableY = 124 - originY + 1;
        int tableW = 198;
        int tableH = 366;
        g.setColor(13005617);
        fillClipped(g, tableX - 20, tableY - 20, tableW + 40, tableH + 40);
        g.setColor(6854728);
        fillClipped(g, tableX + 10, tableY + 10, tableW - 20, tableH - 20);
        g.setColor(5079063);
        fillClipped(g, tableX + 16, tableY + 16, tableW - 32, tableH - 32);
        int[] spotYs = {
            100, 180, 264
        };
        // Three spots on the table's long centre line, drawn only when they fall inside the
        // window.
        int spotX = 220 - originX;
        if (spotX + 3 >= clipLeft && spotX - 3 <= clipRight) {
            for (int j = 0; j < spotYs.length; j++) {
                int spotY = 124 + spotYs[j] - originY;
                if (spotY + 3 >= clipTop && spotY - 3 <= clipBottom) {
                    g.setColor(15790208);
                    drawDisc(g, spotX - 3, spotY - 3, 1);
                }
            }
        }
        int offsetX = 116 - originX;
        int offsetY = 124 - originY;
        // Each ball is drawn at twice scale in its number's colour, and the nine ball gets a white
        // centre.
        for (int i = 0; i < 10; i++) {
            if (ballActive[i] == 0xffff) {
                int x = (ballX[i] >> 15) + offsetX;
                int y = (ballY[i] >> 15) + offsetY;
                switch (i) {
                    case 0:
                        g.setColor(16777215);
                        break;
                    case 1:
                        g.setColor(16776960);
                        break;
                    case 2:
                        g.setColor(255);
                        break;
                    case 3:
                        g.setColor(16711680);
                        break;
                    case 4:
                        g.setColor(9699583);
                        break;
                    case 5:
                        g.setColor(16749568);
                        break;
                    case 6:
                        g.setColor(4914944);
                        break;
                    case 7:
                        g.setColor(11862016);
                        break;
                    case 8:
                        g.setColor(4868690);
                        break;
                    case 9:
                        g.setColor(14737408);
                        break;
                    default:
                        break;
                }
                drawDisc(g, x - 9, y - 9, 0);
                if (i == 9) {
                    g.setColor(16777215);
                    drawDisc(g, x - 3, y - 3, 1);
                }
            }
        }
        // In aim mode the ring and crosshair mark the window centre (144, 152), which is where the
        // aim point sits.
        if (mode == 0) {
            int ringX = 135;
            int ringY = 143;
            g.setColor(16777215);
            drawAimRing(g, ringX, ringY);
            g.setColor(8421504);
            g.drawLine(116, 152, 172, 152);
            g.drawLine(144, 124, 144, 180);
        }
        // The border colour shows the side to play.
        g.setColor(side == 0 ? 16608000 : 1463246);
        g.drawRect(116, 124, 56, 56);
    }

    /**
     * Panel background with the current player's image; i selects the frame colour.
     */
    private void paintPlayerBall(Graphics g, int i) {
        g.setColor(9811274);
        g.fillRect(116, 124, 56, 56);
        g.setColor(i == 0 ? 16738816 : 1463246);
        drawFrame(g, 116, 124, 56, 56);
        g.drawImage(images[15 + side], 119, 127, 20);
    }

    /**
     * Tip panel. The tip offset maps to a 7 × 7 cell on a 5 × 5 grid with 6 px spacing, at 128 + 6
     * × tip x and 136 + 6 × tip y; the centre (2, 2) lands at (140, 148). When active it shows the
     * grid and a blinking cell, otherwise a small cross in the side's colour.
     */
    private void paintShotPanel(Graphics g, boolean active) {
        switch (side) {
            case 0:
                paintPlayerBall(g, 0);
                break;
            case 1:
                paintPlayerBall(g, 1);
                break;
            default:
                break;
        }
        int i = 128 + 6 * (aimX[side][2] >> 16);
        int j = 136 + 6 * (aimY[side][2] >> 16);
        if (active) {
            g.setColor(10526880);
            for (int k = 0; k < 6; k++) {
                g.drawLine(128 + 6 * k, 136, 128 + 6 * k, 166);
            }
            for (int l = 0; l < 6; l++) {
                g.drawLine(128, 136 + 6 * l, 158, 136 + 6 * l);
            }
            switch (side) {
                case 0:
                    if ((animTick & 4) == 0) {
                        g.setColor(15756991);
                    } else {
                        g.setColor(10987431);
                    }
                    g.fillRect(i, j, 7, 7);
                    return;
                case 1:
                    if ((animTick & 4) == 0) {
                        g.setColor(4105467);
                    } else {
                        g.setColor(10987431);
                    }
                    g.fillRect(i, j, 7, 7);
                    return;
                default:
                    return;
            }
        }
        switch (side) {
            case 0:
                g.setColor(16711722);
                break;
            case 1:
                g.setColor(255);
                break;
            default:
                break;
        }
        g.drawLine(i, j + 3, i + 6, j + 3);
        g.drawLine(i + 3, j, i + 3, j + 6);
    }

    /**
     * Pocket row. Ball n uses slot n − 1 in a 3 × 3 grid at x 108 + 22 × column and y 6 + 14 ×
     * row, so ball 5 lands at (130, 20). A pocketed ball shows in the colour of the side that sank
     * it. A ball on the table (0xffff) draws nothing, and a blinking slot is hidden every third
     * frame.
     */
    private void paintPocketRow(Graphics g) {
        drawSprite(g, 0, 0, 0, 100, 0, 68, 44, 106, 4);
        for (int i = 0; i < 9; i++) {
            if (flashTimers[i]-- <= 0 || flashTimers[i] % 3 != 0) {
                int j = 108 + 22 * (i % 3);
                int k = 6 + 14 * (i / 3);
                if (ballActive[i + 1] == 0) {
                    drawSprite(g, 0, 0, 0, 110, 44 + i * 12, 20, 12, j, k);
                } else if (ballActive[i + 1] == 1) {
                    drawSprite(g, 0, 0, 0, 130, 44 + i * 12, 20, 12, j, k);
                }
            }
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Full in-game screen: background, table, balls, rack markers, pocket row and side banner.
     */
    private void paintGameBackground(Graphics g) {
        fillBackground(g, 8433736);
        drawTable(g);
        paintBalls(g);
        paintRackMarkers(g);
        paintPocketRow(g);
        paintFlash(g);
    }

    /**
     * Step 0 draws the full screen with an idle power bar and falls into step 1. Step 1 redraws
     * the table, balls, target marker and a minimap centred on the cue ball every frame.
     */
    private void paintPlacementState(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
            paintStep = 0;
        }
        switch (paintStep) {
            case 0:
                paintGameBackground(g);
                paintPowerBar(g, false);
                paintStep++;
            case 1:
                drawTable(g);
                paintBalls(g);
                paintTargetMarker(g);
                paintMinimap(g, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Like placement, but with the aim guide and a minimap centred on the aim point.
     */
    private void paintAimState(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
            paintStep = 0;
        }
        switch (paintStep) {
            case 0:
                paintGameBackground(g);
                paintPowerBar(g, false);
                paintStep++;
            case 1:
                drawTable(g);
                paintBalls(g);
                paintAimLine(g);
                paintMinimap(g, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Power step. The tip panel is drawn once. Each frame redraws the balls, markers and the
     * active power bar without redrawing the table, since the balls do not move in this step.
     */
    private void paintPowerState(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
            paintStep = 0;
        }
        switch (paintStep) {
            case 0:
                paintGameBackground(g);
                paintShotPanel(g, false);
                paintStep++;
            case 1:
                paintBalls(g);
                paintTargetMarker(g);
                paintAimDot(g);
                paintPowerBar(g, true);
                break;
            default:
                break;
        }
    }

    /**
     * Tip step: the same pattern, with the power bar idle and the tip panel active.
     */
    private void paintSpinState(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
            paintStep = 0;
        }
        switch (paintStep) {
            case 0:
                paintGameBackground(g);
                paintPowerBar(g, false);
                paintStep++;
            case 1:
                paintBalls(g);
                paintTargetMarker(g);
                paintAimDot(g);
                paintShotPanel(g, true);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the 56 × 56 message panel for overlayType. The foul panel (2) plays its sound only
     * while overlayPending is set and forceOverlay is not; the miss panel (4) plays whenever
     * pending. The icon of type 7 toggles with animStep.
     */
    private void paintOverlay(Graphics g) {
        g.setColor(5079063);
        g.fillRect(116, 124, 56, 56);
        g.setColor(8697162);
        g.fillRect(116, 124, 1, 1);
        g.fillRect(171, 124, 1, 1);
        g.fillRect(116, 179, 1, 1);
        g.fillRect(171, 179, 1, 1);
        switch (overlayType) {
            case 5:
            case 6:
                g.setColor(side == 0 ? 16734720 : 32511);
                g.fillRect(118, 126, 52, 52);
                break;
            default:
                break;
        }
        switch (overlayType) {
            case 1:
                g.setColor(16777215);
                g.drawString(" \u9009\u624B", 125, 125, 20);
                g.drawString(" \u66F4\u6362", 124, 143, 20);
                g.drawImage(images[1], 132, 161, 20);
                break;
            case 2:
                if (overlayPending && !forceOverlay) {
                    playSound(6);
                }
                g.setColor(16777215);
                for (int j = 0; j < 5; j++) {
                    g.fillRect(148 - 2 * j, 154 + 2 * j, 1, 1);
                }
                for (int k = 0; k < 9; k++) {
                    g.fillRect(148 + 2 * k, 154 + 2 * k, 1, 1);
                }
                g.setColor(16711680);
                g.drawString("\u72AF \u89C4", 130, 136, 20);
                drawSprite(g, 2, 0, 0, 0, 0, 10, 11, 118, 128);
                drawSprite(g, 2, 0, 0, 10, 0, 11, 11, 128, 164);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                break;
            case 3:
                g.setColor(16777215);
                g.drawString(" \u81EA\u7531", 124, 128, 20);
                g.drawString("\u7403", 136, 146, 20);
                g.drawImage(images[3], 124, 166, 20);
                break;
            case 4:
                if (overlayPending) {
                    playSound(6);
                }
                g.setColor(16777215);
                g.drawString("\u5931 \u8BEF", 130, 128, 20);
                g.drawImage(images[4], 132, 148, 20);
                break;
            case 5:
                drawSprite(g, 5, 0, 0, 0, 0, 10, 10, 120, 128);
                drawSprite(g, 5, 0, 0, 13, 0, 33, 3, 136, 130);
                drawSprite(g, 5, 0, 0, 0, 10, 45, 1, 122, 152);
                drawSprite(g, 5, 0, 0, 10, 4, 36, 6, 119, 170);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(16777215);
                g.drawString("\u9009\u624B1", 129, 134, 20);
                g.drawString("\u51FB\u7403", 129, 152, 20);
                break;
            case 6:
                drawSprite(g, 6, 0, 0, 0, 0, 11, 10, 158, 168);
                drawSprite(g, 6, 0, 0, 14, 0, 32, 3, 119, 172);
                drawSprite(g, 6, 0, 0, 0, 10, 45, 1, 122, 152);
                drawSprite(g, 6, 0, 0, 11, 4, 35, 6, 134, 128);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(16777215);
                g.drawString("\u9009\u624B2", 129, 134, 20);
                g.drawString("\u51FB\u7403", 129, 152, 20);
                break;
            case 7:
                g.setColor(11984125);
                g.drawString("\u7535\u8111", 131, 125, 20);
                g.drawString("\u601D\u8003\u4E2D", 120, 143, 20);
                if ((animStep & 1) == 0) {
                    g.drawImage(images[7], 138, 161, 20);
                }
                break;
            case 8:
                g.setColor(16750080);
                g.drawString(" \u4F60", 128, 132, 20);
                g.drawString("\u83B7\u80DC", 126, 150, 20);
                break;
            case 9:
                g.setColor(6994687);
                g.drawString(" \u4F60", 128, 132, 20);
                g.drawString("\u8F93\u6389...", 125, 150, 20);
                break;
            case 10:
                g.setColor(16777215);
                g.drawRect(124, 134, 40, 36);
                g.drawString("\u6E38\u620F", 129, 134, 20);
                g.drawString("\u7ED3\u675F", 129, 152, 20);
                break;
            default:
                break;
        }
    }

    /**
     * Shot in progress. Step 1 redraws the table, balls, pocket row and banner every frame, and
     * the panel only while pending. The table image spans x 2 to 100 and the panel starts at 116,
     * so the panel stays visible after that single draw.
     */
    private void paintOverlayState(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
            paintStep = 0;
        }
        switch (paintStep) {
            case 0:
                paintGameBackground(g);
                paintOverlay(g);
                paintStep++;
            case 1:
                drawTable(g);
                paintBalls(g);
                paintPocketRow(g);
                paintFlash(g);
                if (overlayPending && overlayType != 0) {
                    paintOverlay(g);
                    overlayPending = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Computer's turn. Every frame redraws the thinking panel, which blinks as aimCue advances
     * animStep.
     */
    private void paintThinkingState(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
            paintStep = 0;
        }
        switch (paintStep) {
            case 0:
                paintGameBackground(g);
                paintStep++;
            case 1:
                overlayType = 7;
                paintOverlay(g);
                break;
            default:
                break;
        }
    }

    /**
     * Rack won: step 0 draws the screen with the win panel (8), and step 1 keeps the rack markers
     * blinking.
     */
    private void paintRackWonState(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
            paintStep = 0;
        }
        switch (paintStep) {
            case 0:
                paintGameBackground(g);
                overlayType = 8;
                paintOverlay(g);
                paintStep++;
            case 1:
                paintRackMarkers(g);
                break;
            default:
                break;
        }
    }

    /**
     * Rack lost: as for a won rack, with the lose panel (9).
     */
    private void paintRackLostState(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
            paintStep = 0;
        }
        switch (paintStep) {
            case 0:
                paintGameBackground(g);
                overlayType = 9;
                paintOverlay(g);
                paintStep++;
            case 1:
                paintRackMarkers(g);
                break;
            default:
                break;
        }
    }

    /**
     * Match-end menu with two items. Step 1 puts the cursor image on the chosen row and a small
     * mark on the other.
     */
    private void paintResultWin(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
            paintStep = 0;
        }
        switch (paintStep) {
            case 0:
                paintGameBackground(g);
                overlayType = 8;
                paintOverlay(g);
                drawTable(g);
                drawBorderBox(g, 19, 60, 64, 44);
                switch (gameMode) {
                    case 1:
                    case 3:
                        g.setColor(6658350);
                        drawFrame(g, 13, 29, 77, 19);
                        g.setColor(16777215);
                        g.drawString("\u4F60 \u83B7\u80DC", 27, 29, 20);
                        break;
                    case 2:
                        if (side == 0) {
                            g.setColor(16777215);
                            g.drawString("\u9009\u624B1 \u83B7\u80DC", 33, 29, 20);
                            break;
                        }
                        g.setColor(16777215);
                        g.drawString("\u9009\u624B2 \u83B7\u80DC", 33, 29, 20);
                        break;
                    default:
                        break;
                }
                g.setColor(16777215);
                g.drawString("\u7EE7\u7EED", 45, 63, 20);
                g.drawString("\u7ED3\u675F", 45, 81, 20);
                paintStep++;
            case 1:
                if (selectedOption == 0) {
                    g.setColor(3825937);
                    g.fillRect(21, 60, 18, 44);
                    g.drawImage(images[13 + animTick % 16 / 8], 21, 64, 20);
                    g.setColor(5866791);
                    drawArrow(g, 27, 88);
                } else {
                    g.setColor(3825937);
                    g.fillRect(21, 60, 18, 44);
                    g.drawImage(images[13 + animTick % 16 / 8], 21, 82, 20);
                    g.setColor(5866791);
                    drawArrow(g, 27, 70);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Final screen after level 99, drawn once; the rack markers keep updating.
     */
    private void paintResultLevel(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
            paintStep = 0;
        }
        switch (paintStep) {
            case 0:
                paintGameBackground(g);
                overlayType = 8;
                paintOverlay(g);
                drawTable(g);
                drawBorderBox(g, 23, 60, 56, 40);
                g.setColor(6658350);
                drawFrame(g, 13, 29, 77, 19);
                g.setColor(16777215);
                g.drawString("\u4F60 \u83B7\u80DC", 27, 29, 20);
                g.drawString("\u4F60 \u83B7\u80DC", 33, 61, 20);
                g.drawString("\u6E38\u620F \u7ED3\u675F", 33, 79, 20);
                paintStep++;
            case 1:
                paintRackMarkers(g);
                break;
            default:
                break;
        }
    }

    /**
     * Retry screen: the panel of type 10 and two items, with the cursor drawn as in
     * paintResultWin.
     */
    private void paintResultEnd(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
            paintStep = 0;
        }
        switch (paintStep) {
            case 0:
                paintGameBackground(g);
                overlayType = 10;
                paintOverlay(g);
                drawBorderBox(g, 19, 60, 64, 44);
                g.setColor(6658350);
                drawFrame(g, 13, 29, 77, 19);
                g.setColor(16777215);
                g.drawString("\u6E38\u620F \u7ED3\u675F", 19, 29, 20);
                g.setColor(16777215);
                g.drawString("\u91CD\u6765", 45, 63, 20);
                g.drawString("\u7ED3\u675F", 45, 81, 20);
                paintStep++;
            case 1:
                paintRackMarkers(g);
                if (selectedOption == 0) {
                    g.setColor(3825937);
                    g.fillRect(21, 60, 18, 44);
                    g.drawImage(images[13 + animTick % 16 / 8], 21, 64, 20);
                    g.setColor(5866791);
                    drawArrow(g, 27, 88);
                } else {
                    g.setColor(3825937);
                    g.fillRect(21, 60, 18, 44);
                    g.drawImage(images[13 + animTick % 16 / 8], 21, 82, 20);
                    g.setColor(5866791);
                    drawArrow(g, 27, 70);
                }
                break;
            default:
                break;
        }
    }

    /**
     * In-game menu, with the quit dialog or the item 4 dialog on top.
     */
    void paintInGameMenu(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
            paintStep = 0;
        }
        switch (paintStep) {
            case 0:
                menuPanel.invalidate();
                paintStep++;
            case 1:
                menuPanel.paint(g, images[13 + animTick % 16 / 8]);
                break;
            default:
                break;
        }
        if (showQuit) {
            drawQuitDialog(g);
        }
        if (showSubmit) {
            drawNotSavedDialog(g);
        }
    }

    /**
     * Draws the screen for gameState, then the soft-key labels on top when commands are set.
     */
    public void paint(Graphics g) {
        if (firstPaint) {
            firstPaint = false;
            fillBackground(g, 16777215);
            g.setFont(bigFont);
            return;
        }
        // A paint that arrives while another is running is dropped.
        if (painting) {
            return;
        }
        painting = true;
        g.setFont(bigFont);
        switch (gameState) {
            case 1:
                paintStartScreen(g);
                // While the start screen shows, the promo steps are reset, so state 36 begins from
                // its notice.
                promoStep = 0;
                promoPhase = 0;
                break;
            case 2:
                paintMainMenu(g);
                break;
            case 3:
                paintAbout(g);
                break;
            case 10:
                paintSettings(g);
                break;
            case 11:
                paintRecords(g);
                break;
            case 12:
                paintHelpMenu(g);
                break;
            case 13:
                paintSingleMode(g);
                break;
            case 14:
                paintDoubleMode(g);
                break;
            case 15:
                paintChallengeMode(g);
                break;
            case 20:
                paintMatchIntro(g);
                break;
            case 21:
                paintAimState(g);
                break;
            case 22:
                paintPowerState(g);
                break;
            case 23:
                paintSpinState(g);
                break;
            case 24:
                paintPlacementState(g);
                break;
            case 25:
                paintThinkingState(g);
                break;
            case 26:
                paintOverlayState(g);
                break;
            case 30:
                paintResultWin(g);
                break;
            case 31:
                paintRackWonState(g);
                break;
            case 32:
                paintRackLostState(g);
                break;
            case 33:
                paintResultLevel(g);
                break;
            case 34:
                paintResultEnd(g);
                break;
            case 35:
                paintInGameMenu(g);
                break;
            case 36:
                promoPaint(g);
                break;
            case 100:
                paintSplash(g);
                break;
            case 136:
                paintUploadScreen(g);
                break;
            case 137:
                paintLoading(g);
                break;
            default:
                break;
        }
        painting = false;
        if (InputCanvas.commandsSet) {
            // Soft keys: the left label starts at x 6, and the right label is right-aligned 5 px
            // inside the right key edge.
            g.setClip(0, 0, 176, 240);
            g.setFont(smallFont);
            if (InputCanvas.leftCommand.getLabel() != " ") {
                g.setColor(16777215);
                g.fillRect(2, softKeyY - 17, 30, 17);
                g.setColor(0);
                g.fillRect(3, softKeyY - 16, 28, 15);
                g.setColor(16777215);
                g.drawString(InputCanvas.leftCommand.getLabel(), 6, softKeyY - 15, Graphics.TOP | Graphics.LEFT);
            }
            if (InputCanvas.rightCommand.getLabel() != " ") {
                g.setColor(16777215);
                g.fillRect(softKeyRightX - 32, softKeyY - 17, 30, 17);
                g.setColor(0);
                g.fillRect(softKeyRightX - 31, softKeyY - 16, 28, 15);
                g.setColor(16777215);
                g.drawString(InputCanvas.rightCommand.getLabel(), softKeyRightX - 5, softKeyY - 15, Graphics.TOP | Graphics.RIGHT);
            }
        }
        g.setFont(bigFont);
    }

    /**
     * repaint followed by serviceRepaints, so the paint has finished when this returns.
     */
    public void repaintNow() {
        repaint();
        serviceRepaints();
    }

    /**
     * Reloads the file into player slot 0 and plays it, at volume 0 when effects are off and 100
     * otherwise. Failures are ignored.
     */
    private void playSound(int index) {
        if (soundDisabled) {
            return;
        }
        if (!soundOn[0]) {
            sound.setVolume(0);
        } else {
            sound.setVolume(100);
        }
        try {
            sound.loadPlayer(0, soundFiles[index], "audio/midi");
            sound.play(0);
        } catch (Exception e) {
        }
    }

    private void maybeStartMusic() {
        if (soundDisabled) {
            return;
        }
        if (!soundOn[1]) {
            return;
        }
    }

    /**
     * Clears scores, wins, play time and unlocks, setting maxLevel back to 1. The sound flags are
     * kept.
     */
    void resetScores() {
        playTime = 0L;
        maxLevel = 1;
        for (int i = 0; i < 4; i++) {
            scores[i] = 0;
            winCounts[i] = 0;
        }
    }

    /**
     * Reads record 1 in the order saveRecords writes it: two sound flags, play time (long),
     * maxLevel (byte), then score and wins (int) for each difficulty, 43 bytes in all. With no
     * store yet, the defaults from resetScores remain; a read failure resets them again.
     */
    private void loadRecords() {
        resetScores();
        RecordStore recordstore = null;
        try {
            recordstore = RecordStore.openRecordStore("JNineBallData", false);
        } catch (Exception e) {
            return;
        }
        ByteArrayInputStream inputstream = null;
        DataInputStream datainputstream = null;
        try {
            inputstream = new ByteArrayInputStream(recordstore.getRecord(1));
            datainputstream = new DataInputStream(inputstream);
            soundOn[0] = datainputstream.readBoolean();
            soundOn[1] = datainputstream.readBoolean();
            playTime = datainputstream.readLong();
            // maxLevel is stored in one signed byte; its values 1 to 100 fit.
            maxLevel = datainputstream.readByte();
            for (int i = 0; i < 4; i++) {
                scores[i] = datainputstream.readInt();
                winCounts[i] = datainputstream.readInt();
            }
            recordstore.closeRecordStore();
            datainputstream.close();
            inputstream.close();
        } catch (Exception e) {
            resetScores();
            try {
                recordstore.closeRecordStore();
            } catch (Exception e1) {
            }
        }
        recordstore = null;
        inputstream = null;
        datainputstream = null;
        System.gc();
    }

    /**
     * Writes the fields in the same order loadRecords reads them, creating the store if needed.
     * Errors close the store and are otherwise ignored, so a failed save leaves the previous
     * record.
     */
    private void saveRecords() {
        RecordStore recordstore;
        try {
            recordstore = RecordStore.openRecordStore("JNineBallData", true);
        } catch (Exception e) {
            return;
        }
        ByteArrayOutputStream bytearrayoutputstream = null;
        DataOutputStream dataoutputstream = null;
        try {
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeBoolean(soundOn[0]);
            dataoutputstream.writeBoolean(soundOn[1]);
            dataoutputstream.writeLong(playTime);
            dataoutputstream.writeByte(maxLevel);
            for (int i = 0; i < 4; i++) {
                dataoutputstream.writeInt(scores[i]);
                dataoutputstream.writeInt(winCounts[i]);
            }
            dataoutputstream.flush();
            byte[] data = bytearrayoutputstream.toByteArray();
            // getNextRecordID is 1 only in an empty store, so the record is added only then and
            // overwritten afterwards.
            if (recordstore.getNextRecordID() == 1) {
                recordstore.addRecord(data, 0, data.length);
            } else {
                recordstore.setRecord(1, data, 0, data.length);
            }
            recordstore.closeRecordStore();
            dataoutputstream.close();
            bytearrayoutputstream.close();
        } catch (RecordStoreFullException e) {
            try {
                recordstore.closeRecordStore();
            } catch (Exception e1) {
            }
        } catch (Exception e) {
            try {
                recordstore.closeRecordStore();
            } catch (Exception e1) {
            }
        }
        recordstore = null;
        bytearrayoutputstream = null;
        dataoutputstream = null;
        System.gc();
    }

    /**
     * Loads the help texts into a new menuPanel and the 18 images, stepping loadProgress and
     * repainting after each so the loading screen advances. The sound loop only counts its 7
     * steps; playSound loads sounds when they are played. Any exception stops loading and sets
     * loadFailed.
     */
    protected void loadAssets() {
        loadFailed = false;
        loadProgress = 0;
        try {
            menuPanel = new MenuList(GameConfig.screenWidth, GameConfig.screenHeight);
            menuPanel.setColors(16774839, 4486929, 16777215, 12303291, 4486929, 15661120);
            for (int i = 0; i < 4; i++) {
                menuPanel.loadText(helpFiles[i], i);
                loadProgress++;
                repaint();
                serviceRepaints();
            }
            System.gc();
            for (int i = 0; i < 18; i++) {
                images[i] = Image.createImage("/" + resourceKeys[i] + ".png");
                loadProgress++;
                repaint();
                serviceRepaints();
            }
            System.gc();
            sound.closeAll();
            for (int i = 0; i < soundFiles.length; i++) {
                loadProgress++;
                repaint();
                serviceRepaints();
            }
            System.gc();
            return;
        } catch (Exception e) {
            loadFailed = true;
        }
    }

    /**
     * Progress bar out of 29 steps, the total of loadAssets.
     */
    private void paintLoading(Graphics g) {
        ScreenRenderer.drawScreen(g, loadProgress, 29);
    }

    private void paintSplash(Graphics g) {
        SplashScreen.drawSplash(g);
    }

    /**
     * Posts message to url and returns the whole response body, read byte by byte as chars. On any
     * failure "ERROR" is appended to whatever was already read. It blocks the caller, and
     * netTimeout is 6000 only while it runs.
     */
    public String postHttp(String message, String url) {
        netTimeout = 6000;
        HttpConnection httpconnection = null;
        DataInputStream datainputstream = null;
        DataOutputStream dataoutputstream = null;
        StringBuffer stringbuffer = new StringBuffer();
        try {
            httpconnection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
            httpconnection.setRequestMethod(HttpConnection.POST);
            dataoutputstream = httpconnection.openDataOutputStream();
            // message.getBytes() uses the platform's default encoding, and the bytes are written
            // one at a time.
            byte[] bytes = message.getBytes();
            int j;
            for (j = 0; j < bytes.length; j++) {
                dataoutputstream.writeByte(bytes[j]);
            }
            datainputstream = new DataInputStream(httpconnection.openInputStream());
            // Each byte becomes one char, so multi-byte text in the reply is not decoded.
            while ((j = datainputstream.read()) != -1) {
                stringbuffer.append((char) j);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stringbuffer.append("ERROR");
        } finally {
            try {
                if (httpconnection != null) {
                    httpconnection.close();
                }
                if (datainputstream != null) {
                    datainputstream.close();
                }
                if (dataoutputstream != null) {
                    dataoutputstream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        netTimeout = 0;
        return stringbuffer.toString();
    }
}
