/*
 * Feeds key events by hand to a separate InputCanvas that the test creates. The game's loop is
 * paused beforehand and resumed after the class, so it does not take keys meanwhile.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** InputCanvas's key queue and key repeat; the game's loop is paused so that it reads no keys. */
public class InputCanvasTest {
    private static InputCanvas input;

    @BeforeClass
    public static void started() throws Exception {
        Emu.start();
        Emu.canvas().pause();
        Emu.sleep(200);
        input = new InputCanvas();
    }

    @AfterClass
    public static void resumed() {
        Emu.canvas().resume();
    }

    @Test
    public void theQueueHoldsAtMost14Presses() {
        input.clearKeys();
        for (int i = 0; i < 20; i++) {
            input.keyPressed(Canvas.KEY_NUM1);
            input.keyReleased(Canvas.KEY_NUM1);
        }
        int queued = 0;
        while (input.pollKey() == 2) queued++;
        assertEquals(14, queued);
        assertEquals(0, input.pollKey());
    }

    @Test
    public void aHeldKeyRepeatsAfterTheDelayThenEveryRepeatCount() {
        input.clearKeys();
        input.keyPressed(Canvas.KEY_NUM2);
        // The first processKeys call reports the new press as 3, the up value KeyInput accepts for
        // key 2.
        input.processKeys(5, 2);
        assertEquals(3, input.keysPressed);
        List<Integer> repeats = new ArrayList<>();
        for (int call = 1; call <= 12; call++) {
            input.processKeys(5, 2);
            assertEquals(0, input.keysPressed);
            if (input.actionCode == 3) repeats.add(call);
        }
        // Counting that first call as 0, the held key repeats on calls 5, 7, 9 and 11, which
        // matches arguments 5 and 2. keysPressed stays 0 during repeats.
        assertEquals(Arrays.asList(5, 7, 9, 11), repeats);
        input.keyReleased(Canvas.KEY_NUM2);
        input.processKeys(5, 2);
        // Once the key is released, the next processKeys leaves actionCode at 0.
        assertEquals(0, input.actionCode);
    }
}
