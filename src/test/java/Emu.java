import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the packaged MIDlet in MicroEmulator's headless launcher, in the test's JVM, presses its
 * keys and reads or sets the canvas's fields. One MIDlet per JVM.
 */
final class Emu {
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
        for (int i = 0; i < overrides.length; i += 2) attrs.putValue(overrides[i], overrides[i + 1]);
        File jad = File.createTempFile("nineball", ".jad");
        jad.deleteOnExit();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Object, Object> e : attrs.entrySet()) sb.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
        Files.write(jad.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        final String[] args = {"--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad.getPath(), "NineBall"};
        Thread t = new Thread(() -> Headless.main(args));
        t.setDaemon(true);
        t.start();
        waitFor("title", () -> NineBall.display != null && state() == 1 && (Integer) get("subState") == 2);
    }

    static NineBallCanvas canvas() {
        return (NineBallCanvas) NineBall.display.getCurrent();
    }

    static Field field(String name) {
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
            return field(name).get(NineBall.display == null ? null : NineBall.display.getCurrent());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int getInt(String name) {
        return (Integer) get(name);
    }

    static void set(String name, Object value) {
        try {
            field(name).set(canvas(), value);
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
        waitFor("state " + state, () -> state() == state);
        sleep(300);
    }

    /** One press and release, then a few frames for the game to read it. */
    static void press(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        sleep(160);
    }

    /** Holds a key for ms milliseconds. */
    static void hold(int code, long ms) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        sleep(ms);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        sleep(100);
    }

    static void pressUntil(int code, String what, Check c) {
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
            return false;
        }
    }

    static void waitFor(String what, Check c) {
        waitFor(what, c, 20000);
    }

    static void waitFor(String what, Check c, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!ok(c)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + " (state " + state() + ")");
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
