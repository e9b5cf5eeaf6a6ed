/*
 * Opens each item of the in-game menu from aiming state 24 and checks where it leads. Resume,
 * restart, settings and help are checked by their states. The quit question is answered no. The
 * record question is answered with the left soft key, which ends the test on the title screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class InGameMenuTest {
    /**
     * The left soft key opens the menu, state 35, from the current state. The cursor is then moved
     * down item rows and fire is pressed.
     */
    private static void openMenuItem(int item) {
        Emu.press(Emu.LEFT_SOFT);
        Emu.await(35);
        for (int i = 0; i < item; i++) Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
    }

    @Test
    public void resumeRestartSettingsHelpAndTheTwoQuestions() throws Exception {
        Emu.start();
        Emu.singlePlayerMatch();
        Emu.press(Emu.FIRE);
        Emu.await(24);

        openMenuItem(0);
        Emu.await(24);
        // Right soft in state 24 moves on to aiming state 21, and the menu opens from there as
        // well.
        Emu.press(Emu.RIGHT_SOFT);
        Emu.await(21);
        openMenuItem(1);
        Emu.await(20);
        Emu.press(Emu.FIRE);
        Emu.await(24);

        openMenuItem(2);
        Emu.await(10);
        assertFalse("two rows only", Emu.shown("\u58F0\u97F3").contains("\u5220\u9664\u8BB0\u5F55"));
        Emu.press(Emu.RIGHT_SOFT);
        Emu.await(35);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.await(24);

        openMenuItem(3);
        Emu.await(12);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.await(35);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.await(24);

        openMenuItem(5);
        Emu.shown("\u771F\u7684\u8981\u9000\u51FA\u5417?");
        // Right soft answers the quit question no: showQuit clears and the game stays in the menu,
        // state 35.
        Emu.press(Emu.RIGHT_SOFT);
        assertFalse((Boolean) Emu.get("showQuit"));
        assertEquals(35, Emu.state());
        Emu.press(Emu.RIGHT_SOFT);
        Emu.await(24);

        openMenuItem(4);
        Emu.shown("\u5C1A\u672A\u4FDD\u5B58\u5230\u7EAA\u5F55");
        // The left soft key on the record question leaves the match for the title screen, state 1.
        Emu.press(Emu.LEFT_SOFT);
        Emu.await(1);
    }
}
