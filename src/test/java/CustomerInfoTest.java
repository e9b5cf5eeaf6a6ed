/*
 * Opens the customer-information row of the main menu, row 7, and moves through its three pages.
 * Up and down switch pages, and fire moves forward from the first and last pages; each page is
 * checked by the text it draws. The screen is left twice: by fire at the end, and by the right
 * soft key.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CustomerInfoTest {
    @Test
    public void threePagesForwardAndBackWithTheManifestVersion() throws Exception {
        Emu.start();
        Emu.press(Emu.FIRE);
        Emu.await(2);
        for (int i = 0; i < 7; i++) Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.await(3);
        // The expected version is read from the packaged jar's MIDlet-Version attribute, so the
        // check follows whatever version was built.
        String version = "V" + new java.util.jar.JarFile("target/nineball.jar").getManifest().getMainAttributes().getValue("MIDlet-Version");
        assertTrue(Emu.shown("\u7248\u672C\u53F7").contains(version + "\n"));
        Emu.press(Emu.DOWN);
        Emu.shown("www.games.example");
        Emu.press(Emu.UP);
        Emu.shown(version);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        Emu.shown("(C) Example");
        Emu.press(Emu.UP);
        Emu.shown("support@mail.example");
        Emu.press(Emu.DOWN);
        // Fire on the last page returns to the main menu, state 2.
        Emu.press(Emu.FIRE);
        Emu.await(2);

        for (int i = 0; i < 7; i++) Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.await(3);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.await(2);
    }
}
