/*
 * Checks MenuList's cursor and scrolling and its help-text wrapping on one 176 by 207 instance
 * created once for all tests, reading private fields by reflection through Emu.read. The list test
 * paints once before reading the page length and trying keys; the text tests compare the wrapped
 * lines with the raw resource.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuListTest {
    private static MenuList menu;

    @BeforeClass
    public static void started() throws Exception {
        Emu.start();
        menu = new MenuList(176, 207);
    }

    private static int cursor() {
        return (Integer) Emu.read(MenuList.class, "cursor");
    }

    private static int top() {
        return (Integer) Emu.read(MenuList.class, "topItem");
    }

    @Test
    public void theListWrapsAndScrolls() {
        String[] labels = new String[15];
        int[] order = new int[15];
        for (int i = 0; i < 15; i++) {
            labels[i] = "item " + i;
            order[i] = 14 - i;
        }
        menu.setItems("list", labels, order);
        menu.setTextMode(false);
        menu.paint(new Emu.Screen(), null);
        int page = (Integer) Emu.read(MenuList.class, "listPageLength");
        assertTrue(page < 15);

        // Key 16 on the first item wraps the cursor to the last item and scrolls so the last page
        // shows: with a page of 10 rows the top becomes 5.
        assertEquals(97, menu.handleKey(16));
        assertEquals(14, cursor());
        assertEquals(15 - page, top());
        // Key 17 on the last item wraps back to item 0 and the top row follows.
        assertEquals(98, menu.handleKey(17));
        assertEquals(0, cursor());
        assertEquals(0, top());
        // Stepping down page times from item 0 lands one row past the visible page, which scrolls
        // the list by a single row, not by a page.
        for (int i = 0; i < page; i++) menu.handleKey(17);
        assertEquals(page, cursor());
        assertEquals("scrolled by one", 1, top());
        // Key 13 returns the order entry of the item under the cursor rather than its index, so
        // cursor page gives 14 - page.
        assertEquals(14 - page, menu.handleKey(13));
        assertEquals(99, menu.handleKey(18));
    }

    @Test
    public void helpTextsWrapIntoLinesNoWiderThanTheScreenLess15px() throws Exception {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        for (int i = 0; i < 4; i++) {
            menu.loadText("/help" + i + ".str", i);
            TextPage page = ((TextPage[]) Emu.read(MenuList.class, "pages"))[i];
            int lines = ((int[]) Emu.read(MenuList.class, "pageLength"))[i];
            StringBuilder all = new StringBuilder();
            for (int l = 0; l < lines; l++) {
                String line = page.getLine(l);
                all.append(line);
                // Newlines are removed before measuring, so only visible text counts against the
                // 161 px limit.
                assertTrue(line, font.stringWidth(line.replace("\n", "")) <= 176 - 15);
            }
            DataInputStream in = new DataInputStream(MenuList.class.getResourceAsStream("/help" + i + ".str"));
            StringBuilder text = new StringBuilder();
            // The resource starts with a count byte followed by that many UTF strings; their
            // concatenation must equal the joined lines, so wrapping neither drops nor adds a
            // character.
            for (int n = in.read(); n > 0; n--) text.append(in.readUTF());
            assertEquals(text.toString(), all.toString());
        }
    }

    @Test
    public void aTextEndingInAWordAfterASpaceLoadsWhole() {
        menu.loadText("/lastWord.str", 0);
        assertEquals(1, ((int[]) Emu.read(MenuList.class, "pageLength"))[0]);
        assertEquals("one two", ((TextPage[]) Emu.read(MenuList.class, "pages"))[0].getLine(0));
    }
}
