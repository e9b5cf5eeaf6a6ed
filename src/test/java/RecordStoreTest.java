/*
 * Checks the saved record's byte layout and that loadRecords reads it back. Values are set in the
 * canvas through Emu and by state 2 the record holds, in order: the sound flag, a second flag,
 * play time as a long, the level as one byte, and four pairs of score and win-count ints with
 * nothing after them.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.lang.reflect.Method;

import org.junit.Test;

public class RecordStoreTest {
    @Test
    public void recordsWrittenOnTheWayAreReadBackAtStartIncludingLevel100() throws Exception {
        Emu.start();
        boolean[] sound = (boolean[]) Emu.get("soundOn");
        int[] scores = (int[]) Emu.get("scores"), wins = (int[]) Emu.get("winCounts");
        sound[0] = false;
        Emu.set("playTime", 5000000L);
        Emu.set("maxLevel", 100);
        for (int i = 0; i < 4; i++) {
            scores[i] = 11 + i;
            wins[i] = 21 + i;
        }
        Emu.press(Emu.FIRE);
        Emu.await(2);

        DataInputStream saved = Emu.record();
        assertFalse(saved.readBoolean());
        assertTrue(saved.readBoolean());
        assertTrue(saved.readLong() >= 5000000L);
        // The level is stored in a single signed byte, so 100 still fits under its limit of 127.
        assertEquals(100, saved.readByte());
        for (int i = 0; i < 4; i++) {
            assertEquals(11 + i, saved.readInt());
            assertEquals(21 + i, saved.readInt());
        }
        assertEquals(-1, saved.read());

        // Scores are reset and sound set back on first, so the values checked after loading can
        // only come from the record; loadRecords is private, hence the reflection.
        Emu.canvas().resetScores();
        sound[0] = true;
        Method load = NineBallCanvas.class.getDeclaredMethod("loadRecords");
        load.setAccessible(true);
        load.invoke(Emu.canvas());
        assertFalse(sound[0]);
        assertEquals(100, Emu.getInt("maxLevel"));
        assertTrue((Long) Emu.get("playTime") >= 5000000L);
        assertEquals(14, scores[3]);
        assertEquals(24, wins[3]);
    }
}
