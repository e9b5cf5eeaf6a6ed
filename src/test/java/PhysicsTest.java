/*
 * Tests ball motion by placing balls with Emu.layout ({ball, x, y} in pixels), writing velocities
 * straight into the canvas's arrays and stepping updatePhysics frame by frame. The four arrays are
 * fetched once and shared by all tests, so writes reach the canvas directly; values are 16.16
 * fixed point, which px turns back into pixels.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The ball rules, run through the canvas's own updatePhysics while the game waits on the title. */
public class PhysicsTest {
    private static int[] x, y, vx, vy;

    @BeforeClass
    public static void started() throws Exception {
        Emu.start();
        x = (int[]) Emu.get("ballX");
        y = (int[]) Emu.get("ballY");
        vx = (int[]) Emu.get("velX");
        vy = (int[]) Emu.get("velY");
    }

    private static void run(int frames) {
        for (int i = 0; i < frames; i++) Emu.canvas().updatePhysics();
    }

    private static double px(int v) {
        return v / 65536.0;
    }

    @Test
    public void ballsThatMeetExchangeTheVelocityAlongTheLineOfCentres() {
        Emu.layout(new double[] {0, 40, 60}, new double[] {1, 60, 60});
        // 2 << 16 is 2 px per frame in 16.16 fixed point.
        vx[0] = 2 << 16;
        run(8);
        assertTrue(vx[1] > 0);
        assertTrue("the cue ball keeps a fifth", vx[0] < vx[1] / 3);
        assertEquals(0, vy[1]);

        // The object ball 4 px lower makes the same shot an off-centre hit.
        Emu.layout(new double[] {0, 40, 60}, new double[] {1, 60, 64});
        vx[0] = 2 << 16;
        run(8);
        // At contact the centres are 9 px apart with 4 px between them in y.
        double ratio = (double) vy[1] / vx[1];
        // The object ball leaves along the line of centres, so vy/vx should be 4 / sqrt(65), about
        // 0.496, within 0.08.
        assertEquals(4 / Math.sqrt(81 - 16), ratio, 0.08);
        assertTrue("the cue ball goes off the other way", vy[0] < 0);
    }

    @Test
    public void aCushionSendsABallBack() {
        Emu.layout(new double[] {1, 30, 60});
        vx[1] = -2 << 16;
        run(15);
        assertTrue(vx[1] > 0);
        // Moving left 2 px a frame from x 30, the ball reaches the cushion within the 15 frames,
        // and ending at or right of 15.5 px shows it bounced instead of going through.
        assertTrue(px(x[1]) >= 15.5);
        assertEquals(0xffff, NineBallCanvas.ballActive[1]);
    }

    @Test
    public void aBallInAPocketMouthIsPocketed() {
        // Ball 1 heads diagonally into the corner pocket, ball 2 left toward a side pocket at y
        // 90, and ball 3 down onto the bottom rail at x 52, where there is no pocket.
        Emu.layout(new double[] {1, 22, 20}, new double[] {2, 25, 90}, new double[] {3, 52, 150});
        vx[1] = vy[1] = -1 << 16;
        vx[2] = -2 << 16;
        vy[3] = 2 << 16;
        run(20);
        assertNotEquals("corner", 0xffff, NineBallCanvas.ballActive[1]);
        assertNotEquals("side", 0xffff, NineBallCanvas.ballActive[2]);
        assertEquals("a rail between the pockets", 0xffff, NineBallCanvas.ballActive[3]);
    }

    @Test
    public void overlappingBallsArePushedApart() {
        Emu.layout(new double[] {1, 50, 60}, new double[] {2, 53, 61});
        // One frame must move two balls that start about 3.16 px apart out to at least the 9 px at
        // which balls touch.
        run(1);
        double dx = px(x[2] - x[1]), dy = px(y[2] - y[1]);
        assertTrue(Math.sqrt(dx * dx + dy * dy) >= 9);
    }
}
