/*
 * Reaches the trial notice (state 36) twice from the main menu, and the download page it leads to
 * (promoPhase 3). The first time, up and down flip toggle between 0 and 1 and the left soft key
 * goes back to state 1. The second time the other option is taken with FIRE, and System.out is
 * captured to see the platform request printed before the MIDlet ends.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.microemu.MIDletBridge;
import org.junit.Test;

public class TrialNoticeTest {
    @Test
    public void noticeThenDownloadPageWhoseChoiceIsRequestedBeforeTheMIDletEnds() throws Exception {
        Emu.start();
        Emu.press(Emu.FIRE);
        Emu.await(2);
        Emu.press(Emu.FIRE);
        Emu.await(36);
        Emu.shown("\u8BC4\u6D4B\u7248\u7ED3\u675F");
        Emu.press(Emu.FIRE);
        Emu.waitFor("download page", () -> Emu.getInt("promoPhase") == 3);
        assertEquals(0, Emu.getInt("toggle"));
        Emu.press(Emu.DOWN);
        assertEquals(1, Emu.getInt("toggle"));
        Emu.press(Emu.UP);
        assertEquals(0, Emu.getInt("toggle"));
        Emu.press(Emu.LEFT_SOFT);
        Emu.await(1);

        Emu.press(Emu.FIRE);
        Emu.await(2);
        Emu.press(Emu.FIRE);
        Emu.await(36);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitFor("download page", () -> Emu.getInt("promoPhase") == 3);
        Emu.press(Emu.DOWN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // System.out is swapped only around this press and restored in finally, so a timeout does
        // not leave it captured for later tests.
        System.setOut(new PrintStream(out, true));
        try {
            Emu.press(Emu.FIRE);
            Emu.waitFor("the platform request", () -> out.toString().contains(
                    "the following URL: http://download.example/Game/Game.jsp?companyID=partner&gameID=nineball&mobileType=N7610&redirectType=1"));
        } finally {
            System.setOut(stdout);
        }
        assertFalse("the MIDlet ended", MIDletBridge.getCurrentMIDlet() instanceof NineBall);
    }
}
