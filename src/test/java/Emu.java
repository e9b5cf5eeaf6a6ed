/*
 * Runs the game inside a headless MicroEmulator for the JUnit tests. start builds a JAD from the
 * packaged jar's manifest and launches the MIDlet on a daemon thread. The other helpers then reach
 * the running canvas through NineBall.display. They read and write its fields by reflection, send
 * key events through the emulator's display access, and poll with waitFor until the game reaches
 * an expected state. Every helper relies on start having run first, since before that
 * NineBall.display has no canvas to reach.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.FontManagerImpl;
import org.microemu.device.j2se.J2SEFont;

/**
 * Starts the packaged MIDlet in MicroEmulator's headless launcher, in the test's JVM, presses its
 * keys and reads or sets the canvas's fields. One MIDlet per JVM.
 */
final class Emu {
    /**
     * Raw key codes handed to the emulator's keyPressed and keyReleased. The tests name keys only
     * through these constants.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * Starts the MIDlet class with the attributes of target/nineball.jar's manifest, each
     * override given as name and value, and waits for the title screen.
     */
    static void start(String... overrides) throws Exception {
        Attributes attrs;
        try (JarFile jar = new JarFile("target/nineball.jar")) {
            attrs = jar.getManifest().getMainAttributes();
        }
        // Overrides are read in name/value pairs, so an odd count throws on the last name.
        for (int i = 0; i < overrides.length; i += 2) attrs.putValue(overrides[i], overrides[i + 1]);
        // The launcher reads the attributes from a JAD file, so they are written out as "Name:
        // value" lines to a temporary file that is deleted when the JVM exits.
        File jad = File.createTempFile("nineball", ".jad");
        jad.deleteOnExit();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Object, Object> e : attrs.entrySet()) sb.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
        Files.write(jad.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        // Record stores are kept in memory, so each JVM starts with none. The system class loader
        // means the NineBallCanvas, MenuList and InputCanvas that the tests touch directly are the
        // same classes the MIDlet runs.
        final String[] args = {"--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad.getPath(), "NineBall"};
        Thread t = new Thread(() -> Headless.main(args));
        // A daemon thread, so the launcher does not keep the JVM alive after the tests finish.
        t.setDaemon(true);
        t.start();
        // Waits for the display to exist and for gameState 1 with subState 2, which is taken as
        // the title screen being ready.
        waitFor("title", () -> NineBall.display != null && state() == 1 && (Integer) get("subState") == 2);
        ((FontManagerImpl) DeviceFactory.getDevice().getFontManager()).setFont("system", "bold", "small", new FixedFont());
        for (int i = 0; i < 4; i++) ((MenuList) get("menuPanel")).loadText(NineBallCanvas.helpFiles[i], i);
    }

    /**
     * The small bold system font, the one MenuList wraps and lays out its text with, measured as
     * a CJK font would be: every character 10 px wide, lines 12 px high. The machine's fonts
     * (with CJK glyphs or without) then change only how it is drawn, not the tests. The game
     * wrapped its help pages while loading, so start wraps them again with this font.
     */
    static class FixedFont implements J2SEFont {
        /**
         * drawn supplies only the AWT font used for painting; the measuring methods below ignore
         * it.
         */
        final J2SEFont drawn = (J2SEFont) ((FontManagerImpl) DeviceFactory.getDevice().getFontManager()).createSystemFont("SansSerif", "bold", 9, false);

        public java.awt.Font getFont() {
            return drawn.getFont();
        }

        public void setAntialiasing(boolean on) {
            drawn.setAntialiasing(on);
        }

        public int charWidth(char c) {
            return 10;
        }

        public int charsWidth(char[] c, int offset, int length) {
            // Every character counts as 10 px. For example, a 7-character line measures 70 px,
            // whatever its glyphs.
            return 10 * length;
        }

        public int stringWidth(String s) {
            return 10 * s.length();
        }

        public int getHeight() {
            return 12;
        }

        public int getBaselinePosition() {
            return 10;
        }
    }

    /**
     * Waits until one full redraw of the current screen draws a string containing expected, and
     * returns all the strings that redraw drew, a line each (the soft key labels last).
     */
    static String shown(String expected) {
        // An array, so the check lambda can keep the latest capture. If nothing matches, waitFor
        // throws after 5 s and the return is never reached.
        String[] text = {""};
        waitFor("screen showing " + expected, () -> {
            Screen s = new Screen();
            set("needsRedraw", true);
            // Paints on the test thread into a fresh Screen on each try, so text captured by an
            // earlier try never carries over.
            canvas().paint(s);
            text[0] = s.text.toString();
            return text[0].contains(expected);
        }, 5000);
        return text[0];
    }

    /** Records the strings a paint draws, and draws nothing. */
    static class Screen extends Graphics {
        final StringBuilder text = new StringBuilder();

        public void setColor(int rgb) {
        }

        public void setFont(Font font) {
        }

        public void setClip(int x, int y, int w, int h) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void drawRect(int x, int y, int w, int h) {
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }

        public void drawImage(Image img, int x, int y, int anchor) {
        }

        public void drawString(String str, int x, int y, int anchor) {
            // One line per string, in draw order. drawChar below adds one line per character.
            text.append(str).append('\n');
        }

        public void drawChar(char c, int x, int y, int anchor) {
            text.append(c).append('\n');
        }
    }

    static NineBallCanvas canvas() {
        return (NineBallCanvas) NineBall.display.getCurrent();
    }

    static Field field(String name) {
        // Searches NineBallCanvas and then each superclass in turn, so inherited fields are found
        // too. An IllegalArgumentException is thrown when no class declares the name.
        for (Class<?> c = NineBallCanvas.class; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** A static field of another class, such as MenuList's pages. */
    static Object read(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object get(String name) {
        try {
            Field f = field(name);
            // Static fields are read with a null target and do not depend on what is displayed.
            // Instance fields need canvas() to return the game's canvas; otherwise the failed cast
            // is rethrown as a RuntimeException.
            return f.get(Modifier.isStatic(f.getModifiers()) ? null : canvas());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int getInt(String name) {
        // Unboxes the value, so a field that is not an int fails with a ClassCastException.
        return (Integer) get(name);
    }

    static void set(String name, Object value) {
        try {
            Field f = field(name);
            // The value is unboxed to the field's type, so int fields take an Integer and boolean
            // fields a Boolean; any other type fails.
            f.set(Modifier.isStatic(f.getModifiers()) ? null : canvas(), value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int state() {
        return getInt("gameState");
    }

    /** Enters a state directly, as setRequestedState does, and waits for its input step. */
    static void enter(int state) {
        set("requestedState", state);
        // The game's own loop is expected to move gameState to requestedState. If it never does,
        // waitFor fails after 20 s.
        waitFor("state " + state, () -> state() == state);
        sleep(300);
    }

    /** Record 1 of the game's record store "JNineBallData", as the game wrote it. */
    static DataInputStream record() throws Exception {
        // false means the store must already exist; it is not created. The store is closed before
        // returning, and the stream reads the copy of the record that getRecord returned.
        RecordStore store = RecordStore.openRecordStore("JNineBallData", false);
        try {
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        } finally {
            store.closeRecordStore();
        }
    }

    /** Waits for a state and a few frames more, for its setup steps to run. */
    static void await(int state) {
        waitFor("state " + state, () -> state() == state);
        // Unlike enter, this only waits. The 300 ms lets the state's first frames run before the
        // test presses a key.
        sleep(300);
    }

    /**
     * Puts only the given balls on the table, each {index, x px, y px}, at rest; the others count
     * as pocketed by side 0. The next shot is not a break.
     */
    static void layout(double[]... balls) {
        // Positions are 16.16 fixed point: x = 52 px is stored as 52 * 65536 = 3407872.
        int[] x = (int[]) get("ballX"), y = (int[]) get("ballY");
        for (int i = 0; i < 10; i++) {
            // Every ball is first taken off the table and its velocity and spin arrays are zeroed,
            // so nothing keeps moving from an earlier shot.
            NineBallCanvas.ballActive[i] = 0;
            for (String a : new String[] {"velX", "velY", "spin", "spinVelX", "spinVelY"}) ((int[]) get(a))[i] = 0;
        }
        for (double[] b : balls) {
            int i = (int) b[0];
            // 0xffff marks a ball as on the table. ninePotted writes a side number into ballActive
            // to mark a ball pocketed by that side, which is why the cleared balls count for side
            // 0.
            NineBallCanvas.ballActive[i] = 0xffff;
            x[i] = (int) (b[1] * 65536);
            y[i] = (int) (b[2] * 65536);
        }
        NineBallCanvas.breakShot = false;
    }

    /** Sets the shooting side's aim point (px) and power, with the tip centred. */
    static void aim(double x, double y, int power) {
        int s = NineBallCanvas.side;
        // aimX and aimY are indexed [side][item]. Item 0 holds the aim point and item 1 of aimY
        // the power, both in 16.16. For example, power 10 is stored as 655360.
        int[][] ax = (int[][]) get("aimX"), ay = (int[][]) get("aimY");
        ax[s][0] = (int) (x * 65536);
        ay[s][0] = (int) (y * 65536);
        ay[s][1] = power << 16;
        // 0x20000 is 2.0 in 16.16 fixed point, written to both axes.
        ax[s][2] = ay[s][2] = 0x20000;
    }

    /** From the title: main menu, single player, level 1, up to the match intro (state 20). */
    static void singlePlayerMatch() {
        press(FIRE);
        await(2);
        // Row 1 of the main menu opens the level select, state 13. Fire there starts the match,
        // which reaches state 20.
        press(DOWN);
        press(FIRE);
        await(13);
        press(FIRE);
        await(20);
    }

    /** Enters the end of a shot (state 26) in which side potted the nine after a legal contact. */
    static void ninePotted(int side) {
        // Only the cue ball stays on the table, and ball 9 is marked as pocketed by side. firstHit
        // and targetBall are both 9, with no foul and one ball pocketed this shot, so state 26
        // sees a legal pot of the nine.
        layout(new double[] {0, 52, 150});
        NineBallCanvas.ballActive[9] = side;
        NineBallCanvas.side = side;
        NineBallCanvas.firstHit = 9;
        NineBallCanvas.targetBall = 9;
        NineBallCanvas.foul = false;
        NineBallCanvas.pocketedCount = 1;
        enter(26);
    }

    /**
     * Fire in the aiming state, then waits until the shot and its end-of-shot steps are over.
     * Returns the overlays shown meanwhile.
     */
    static Set<Integer> shoot() {
        Set<Integer> overlays = new HashSet<>();
        press(FIRE);
        // The first wait ends once firing leaves aiming state 21.
        waitFor("shot", () -> state() != 21);
        // Records overlayType on every 20 ms poll until gameState is something other than 26,
        // allowing 30 s.
        waitFor("end of shot", () -> {
            overlays.add(getInt("overlayType"));
            return state() != 26;
        }, 30000);
        sleep(300);
        return overlays;
    }

    /** One press and release, then a few frames for the game to read it. */
    static void press(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        // Equal head and tail in InputCanvas's buffer are taken to mean the game's loop has
        // consumed the queued press. The 120 ms after that gives the game time to act on it.
        waitFor("key read", () -> (Integer) read(InputCanvas.class, "bufferHead") == (Integer) read(InputCanvas.class, "bufferTail"));
        sleep(120);
    }

    /** Holds a key for ms milliseconds. */
    static void hold(int code, long ms) {
        // Unlike press, this does not wait for the queue. The key stays down for ms, long enough
        // for the game's key repeat to fire.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        sleep(ms);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        sleep(100);
    }

    static void pressUntil(int code, String what, Check c) {
        // Presses at most 20 times while c still fails, then gives c the usual 20 s. That last
        // wait covers an effect that lags the final press.
        for (int i = 0; i < 20 && !ok(c); i++) press(code);
        waitFor(what, c);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static boolean ok(Check c) {
        try {
            return c.ok();
        } catch (Exception e) {
            // Any exception from a check counts as "not yet". This lets a check read fields before
            // the canvas or display exists.
            return false;
        }
    }

    static void waitFor(String what, Check c) {
        waitFor(what, c, 20000);
    }

    static void waitFor(String what, Check c, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!ok(c)) {
            // The failure message includes gameState as it was when the time ran out.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + " (state " + state() + ")");
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Interruption is rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
