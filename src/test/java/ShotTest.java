/*
 * Follows one break through each input stage, each reached with the right soft key: placing the
 * cue ball (24), aim (21), power (22) and tip (23). In aimX and aimY the second index picks the
 * stage's value. FIRE then shoots and the test waits until every ball has stopped.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ShotTest {
    @Test
    public void placeAimPowerTipAndFire() throws Exception {
        Emu.start();
        Emu.singlePlayerMatch();
        Emu.press(Emu.FIRE);
        Emu.await(24);
        int[] ballX = (int[]) Emu.get("ballX"), ballY = (int[]) Emu.get("ballY");
        int[][] aimX = (int[][]) Emu.get("aimX"), aimY = (int[][]) Emu.get("aimY");

        // On the break the cue ball is not placed above y 132 px.
        Emu.press(Emu.UP);
        assertEquals(132 << 16, ballY[0]);
        Emu.press(Emu.LEFT);
        assertEquals(51 << 16, ballX[0]);

        Emu.press(Emu.RIGHT_SOFT);
        Emu.await(21);
        int x = aimX[0][0];
        Emu.press(Emu.RIGHT);
        assertEquals(x + (1 << 16), aimX[0][0]);

        Emu.press(Emu.RIGHT_SOFT);
        Emu.await(22);
        assertEquals(80 << 16, aimY[0][1]);
        Emu.hold(Emu.UP, 1500);
        // Holding up for 1.5 s stops at 100 instead of climbing further; one down press then takes
        // off 1.
        assertEquals(100 << 16, aimY[0][1]);
        Emu.press(Emu.DOWN);
        assertEquals(99 << 16, aimY[0][1]);

        Emu.press(Emu.RIGHT_SOFT);
        Emu.await(23);
        for (int i = 0; i < 3; i++) Emu.press(Emu.LEFT);
        assertEquals(0, aimX[0][2]);
        for (int i = 0; i < 5; i++) Emu.press(Emu.DOWN);
        assertEquals(4 << 16, aimY[0][2]);

        Emu.press(Emu.FIRE);
        Emu.waitFor("the cue ball moving", () -> ((int[]) Emu.get("velY"))[0] < 0);
        assertEquals(26, Emu.state());
        // State 26 lasts while balls move; 30 s leaves room for the whole break to settle.
        Emu.waitFor("every ball at rest", () -> Emu.state() != 26, 30000);
        for (int i = 0; i < 10; i++) {
            assertEquals(0, ((int[]) Emu.get("velX"))[i]);
            assertEquals(0, ((int[]) Emu.get("velY"))[i]);
        }
        // The cue ball is no longer at the y it was placed at, so the shot moved it.
        assertNotEquals(132 << 16, ballY[0]);
    }
}
