/*
 * Opens each main-menu row in turn and checks the state it reaches and the way back. Rows that
 * reach state 36 show that screen's text, then return with left soft to the title and fire to the
 * menu. The other rows return with right soft. The quit row raises a question that right soft
 * dismisses.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void itemsOpenTheirScreensAndBackReturnsToTheTitle() throws Exception {
        Emu.start();
        Emu.press(Emu.FIRE);
        Emu.await(2);
        Emu.press(Emu.UP);
        assertEquals(8, Emu.read(MenuList.class, "cursor"));
        Emu.press(Emu.DOWN);
        assertEquals(0, Emu.read(MenuList.class, "cursor"));

        // practice, single player, two players, challenge, settings, records, help, customer info
        int[] screens = {36, 13, 36, 36, 10, 11, 12, 3};
        for (int item = 0; item < screens.length; item++) {
            // Each return to state 2 is expected to put the cursor back on row 0, so pressing down
            // item times reaches that row.
            for (int i = 0; i < item; i++) Emu.press(Emu.DOWN);
            Emu.press(Emu.FIRE);
            Emu.await(screens[item]);
            if (screens[item] == 36) {
                Emu.shown("\u8BC4\u6D4B\u7248\u7ED3\u675F");
                Emu.press(Emu.LEFT_SOFT);
                Emu.await(1);
                Emu.press(Emu.FIRE);
            } else {
                Emu.press(Emu.RIGHT_SOFT);
            }
            Emu.await(2);
        }
        for (int i = 0; i < 8; i++) Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        assertTrue((Boolean) Emu.get("showQuit"));
        Emu.press(Emu.RIGHT_SOFT);
        assertFalse((Boolean) Emu.get("showQuit"));

        // Right soft on the main menu goes back to the title screen, state 1.
        Emu.press(Emu.RIGHT_SOFT);
        Emu.await(1);
    }
}
