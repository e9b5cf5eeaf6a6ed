/*
 * Runs Emu.start on another thread so this one can poll the state every 5 ms while loading goes
 * on, recording the splash (100) and loading-bar (137) states before the title (1). It then checks
 * that all 29 load steps ran, all 18 images exist and the four help pages loaded, none starting
 * with ERR:.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashThenLoadingBarThenTitleWithEveryAssetLoaded() throws Exception {
        Thread t = new Thread(() -> {
            try {
                Emu.start();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
        Emu.waitFor("canvas", () -> NineBall.display != null && NineBall.display.getCurrent() != null);
        boolean splash = false, loading = false;
        while (Emu.state() != 1) {
            splash |= Emu.state() == 100;
            loading |= Emu.state() == 137;
            Thread.sleep(5);
        }
        t.join();
        assertTrue("splash", splash);
        assertTrue("loading bar", loading);
        assertEquals(29, NineBallCanvas.loadProgress);
        assertFalse((Boolean) Emu.get("loadFailed"));
        for (int i = 0; i < 18; i++) assertNotNull("image " + i, NineBallCanvas.images[i]);
        TextPage[] pages = (TextPage[]) Emu.read(MenuList.class, "pages");
        int[] lengths = (int[]) Emu.read(MenuList.class, "pageLength");
        for (int i = 0; i < 4; i++) {
            assertTrue(lengths[i] > 1);
            assertFalse(pages[i].getLine(0).startsWith("ERR:"));
        }
    }
}
