/*
 * Checks the title: idling opens the main menu (state 2) only after more than 8 s, and any key,
 * here 7, opens it too. On the title the right soft key opens a quit dialog that a second right
 * soft key closes; the left soft key confirms and the game loop stops, seen as animTick no longer
 * advancing.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TitleTest {
    @Test
    public void idleOrAKeyOpensTheMenuAndTheQuitDialogAsksFirst() throws Exception {
        Emu.start();
        long start = System.currentTimeMillis();
        Emu.waitFor("main menu after idling", () -> Emu.state() == 2, 20000);
        assertTrue(System.currentTimeMillis() - start > 8000);
        Emu.await(2);

        Emu.press(Emu.RIGHT_SOFT);
        Emu.await(1);
        Emu.press('7');
        Emu.await(2);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.await(1);

        Emu.press(Emu.RIGHT_SOFT);
        assertTrue(Emu.shown("\u771F\u7684\u8981\u9000\u51FA\u5417?").endsWith("\u662F\n\u5426\n"));
        Emu.press(Emu.RIGHT_SOFT);
        assertFalse((Boolean) Emu.get("showQuit"));
        assertEquals(1, Emu.state());

        Emu.press(Emu.RIGHT_SOFT);
        Emu.press(Emu.LEFT_SOFT);
        int tick = Emu.getInt("animTick");
        Thread.sleep(500);
        assertEquals("the game loop ended", tick, Emu.getInt("animTick"));
    }
}
