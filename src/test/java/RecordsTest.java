/*
 * Sets play time, level and the per-difficulty scores and win counts, opens the sixth main-menu
 * entry, and checks the time split and the drawn digits.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RecordsTest {
    @Test
    public void playTimeLevelAndChallengeRecords() throws Exception {
        Emu.start();
        Emu.press(Emu.FIRE);
        Emu.await(2);
        Emu.set("playTime", 3723000L);
        Emu.set("maxLevel", 100);
        int[] scores = (int[]) Emu.get("scores"), wins = (int[]) Emu.get("winCounts");
        for (int i = 0; i < 4; i++) {
            scores[i] = i + 1;
            wins[i] = 10 * (i + 5);
        }
        for (int i = 0; i < 5; i++) Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.await(11);
        // 3723000 ms is 1 h 2 min 3 s; seconds is only bounded by 5 because play time keeps
        // counting.
        assertEquals(1, Emu.getInt("hours"));
        assertEquals(2, Emu.getInt("minutes"));
        assertTrue(Emu.getInt("seconds") <= 5);
        // Numbers are drawn a digit at a time, units first; the level shows 00 and the level-100 mark.
        String shown = Emu.shown("\u4E13\u5BB6");
        assertTrue(shown.contains("\u4F60\u7684\u7EA7\u522B\n0\n0\n"));
        // Each label is followed by its score, then its win count digit by digit from the units:
        // row 0 has score 1 and 50 wins, drawn 1, 0, 5.
        assertTrue(shown.contains("\u5BB9\u6613\n1\n0\n5\n\u666E\u901A\n2\n0\n6\n\u8270\u96BE\n3\n0\n7\n\u4E13\u5BB6\n4\n0\n8\n"));
        assertTrue(shown.contains("1\n2\n0\n"));
        Emu.press(Emu.RIGHT_SOFT);
        Emu.await(2);
    }
}
