/*
 * Opens help from main-menu row 6 and checks the topic list. It then opens the first topic and
 * scrolls its text, and backs out with the right soft key, first to the list and then to the main
 * menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpTest {
    @Test
    public void topicsPagesScrollingAndBack() throws Exception {
        Emu.start();
        Emu.press(Emu.FIRE);
        Emu.await(2);
        for (int i = 0; i < 6; i++) Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.await(12);
        String list = Emu.shown("\u6E38\u620F\u8BB0\u5F55");
        assertTrue(list.contains("\u6E38\u620F\u89C4\u5219\n\u6309\u952E\u8BF4\u660E\n\u6E38\u620F\u6A21\u5F0F\n"));

        Emu.press(Emu.FIRE);
        assertTrue((Boolean) Emu.read(MenuList.class, "textMode"));
        TextPage page = ((TextPage[]) Emu.read(MenuList.class, "pages"))[0];
        Emu.shown(page.getLine(0));
        int lines = ((int[]) Emu.read(MenuList.class, "pageLength"))[0];
        // Scrolling is only possible when the page has more lines than listPageLength fits on
        // screen.
        assertTrue("longer than the screen", lines > (Integer) Emu.read(MenuList.class, "listPageLength"));
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        assertEquals(2, Emu.read(MenuList.class, "yOffset"));
        assertFalse(Emu.shown(page.getLine(2)).contains(page.getLine(0)));
        Emu.press(Emu.UP);
        assertEquals(1, Emu.read(MenuList.class, "yOffset"));

        // In text mode the right soft key returns to the topic list, and pressing it again there
        // returns to the main menu.
        Emu.press(Emu.RIGHT_SOFT);
        Emu.shown("\u6E38\u620F\u8BB0\u5F55");
        assertFalse((Boolean) Emu.read(MenuList.class, "textMode"));
        Emu.press(Emu.RIGHT_SOFT);
        Emu.await(2);
    }
}
