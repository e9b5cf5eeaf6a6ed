/*
 * Checks that pausing the MIDlet or hiding the canvas stops the animation loop, and that resuming
 * or showing the canvas again restarts it with a full redraw. paintStep is set to 5 beforehand, so
 * seeing it back at 1 can only come from a full redraw, and animTick shows whether frames run.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.microemu.MIDletBridge;
import org.junit.Test;

public class PauseResumeTest {
    private static void assertLoopStopped() {
        // The first sleep lets a frame already under way finish before the tick is sampled; an
        // unchanged tick over the next 400 ms means no frame ran.
        Emu.sleep(150);
        int tick = Emu.getInt("animTick");
        Emu.sleep(400);
        assertEquals(tick, Emu.getInt("animTick"));
    }

    /** A paint that is not a full redraw leaves this step alone; a full redraw starts over at 0. */
    private static void assertRedrawnWholeAndGoingOn() {
        int tick = Emu.getInt("animTick");
        Emu.waitFor("a full redraw", () -> Emu.getInt("paintStep") == 1);
        Emu.waitFor("the loop going on", () -> Emu.getInt("animTick") > tick + 5);
    }

    @Test
    public void pausedOrHiddenTheLoopStopsAndOnResumeRedrawsEverything() throws Exception {
        Emu.start();
        Emu.press(Emu.FIRE);
        Emu.await(2);

        MIDletBridge.getMIDletAccess().pauseApp();
        assertFalse(SplashScreen.busy);
        assertLoopStopped();
        Emu.set("paintStep", 5);
        MIDletBridge.getMIDletAccess().startApp();
        assertRedrawnWholeAndGoingOn();

        NineBallCanvas canvas = Emu.canvas();
        NineBall.display.setCurrent(new Form("other"));
        // setCurrent gives nothing to wait on, so the test polls the canvas's paused field until
        // the hide has taken effect.
        Emu.waitFor("hidden", () -> (Boolean) Emu.field("paused").get(canvas));
        assertLoopStopped();
        Emu.set("paintStep", 5);
        NineBall.display.setCurrent(canvas);
        assertRedrawnWholeAndGoingOn();
        assertEquals(2, Emu.state());
    }
}
