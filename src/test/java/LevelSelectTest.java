/*
 * Checks the single-player level select. It opens at maxLevel, capped at 99, and up and down wrap
 * between 1 and that top level. Only level 1 starts a match; other levels lead to state 36.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelSelectTest {
    private static int level() {
        return Emu.getInt("level");
    }

    @Test
    public void levelsWrapUpToTheHighestReachedAndOnlyLevelOneStarts() throws Exception {
        Emu.start();
        Emu.set("maxLevel", 3);
        openLevelSelect();
        assertEquals(3, level());
        // Up counts up and wraps from the top level to 1: 3 goes to 1. Down counts down and wraps
        // the other way: 1 goes to 3, then 2.
        Emu.press(Emu.UP);
        assertEquals(1, level());
        Emu.press(Emu.DOWN);
        assertEquals(3, level());
        Emu.press(Emu.DOWN);
        assertEquals(2, level());
        Emu.press(Emu.FIRE);
        // Level 2 leads to state 36 instead of a match. Left soft there returns to the title,
        // state 1.
        Emu.await(36);
        Emu.press(Emu.LEFT_SOFT);
        Emu.await(1);

        Emu.set("maxLevel", 100);
        openLevelSelect();
        // With maxLevel 100 the select opens at 99, and up from 99 wraps to 1.
        assertEquals(99, level());
        Emu.press(Emu.DOWN);
        assertEquals(98, level());
        Emu.press(Emu.UP);
        Emu.press(Emu.UP);
        assertEquals(1, level());
        Emu.press(Emu.DOWN);
        assertEquals(99, level());
        Emu.press(Emu.UP);
        Emu.press(Emu.FIRE);
        Emu.await(20);
        assertEquals(1, Emu.getInt("gameMode"));
    }

    private static void openLevelSelect() {
        Emu.press(Emu.FIRE);
        Emu.await(2);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.await(13);
    }
}
