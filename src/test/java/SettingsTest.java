/*
 * Walks the settings screen, the fifth main-menu entry, through the sound toggle, restoring
 * defaults and deleting records. After each change it checks both the in-memory value and the
 * saved record, so every setting must be written as soon as it changes.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

public class SettingsTest {
    private static boolean soundOn() {
        return ((boolean[]) Emu.get("soundOn"))[0];
    }

    @Test
    public void soundRestoreDefaultsAndDeleteRecords() throws Exception {
        Emu.start();
        Emu.press(Emu.FIRE);
        Emu.await(2);
        for (int i = 0; i < 4; i++) Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.await(10);
        assertTrue(Emu.shown("\u5220\u9664\u8BB0\u5F55").contains("\u5F00"));

        Emu.press(Emu.FIRE);
        assertFalse(soundOn());
        assertTrue(Emu.shown("\u58F0\u97F3").contains("\u5173"));
        assertFalse(Emu.record().readBoolean());

        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.shown("\u6062\u590D\u9ED8\u8BA4\u8BBE\u7F6E\u5417?");
        // The left soft key answers yes to the prompt, turning sound back on.
        Emu.press(Emu.LEFT_SOFT);
        assertTrue(soundOn());
        assertTrue(Emu.record().readBoolean());

        Emu.set("maxLevel", 5);
        ((int[]) Emu.get("scores"))[2] = 7;
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.shown("\u7EAA\u5F55\u4E2D\u7684\u6240\u6709\u6570\u636E\u5417?");
        // The right soft key answers no, which the unchanged maxLevel of 5 confirms.
        Emu.press(Emu.RIGHT_SOFT);
        assertEquals("no keeps the records", 5, Emu.getInt("maxLevel"));
        // Asked again, the left soft key now confirms and the level falls back to 1.
        Emu.press(Emu.FIRE);
        Emu.press(Emu.LEFT_SOFT);
        Emu.await(1);
        assertEquals(1, Emu.getInt("maxLevel"));
        DataInputStream saved = Emu.record();
        // Ten bytes (two flags and the long play time) lead to the level byte; sixteen more (two
        // score and win pairs) lead to the third score, cleared from 7 to 0.
        saved.skipBytes(10);
        assertEquals(1, saved.readByte());
        saved.skipBytes(16);
        assertEquals(0, saved.readInt());
    }
}
