/*
 * Checks how a shot is judged in two-player mode: the class forces gameMode 2 and enters state 14
 * directly to start one match, and each test is put back in aiming state 21 with side 0 to play
 * and ball 1 as target. A test lays out balls, aims, shoots and reads the outcome from the
 * collection Emu.shoot returns and NineBallCanvas's static fields. Every foul ends with side 1
 * holding the ball in hand in state 24.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** What a shot leads to, in two-player mode (behind the trial gate, entered directly). */
public class ShotOutcomeTest {
    @BeforeClass
    public static void twoPlayerMatch() throws Exception {
        Emu.start();
        Emu.set("gameMode", 2);
        Emu.enter(14);
        Emu.press(Emu.FIRE);
        Emu.await(20);
        Emu.press(Emu.FIRE);
        Emu.await(24);
    }

    @Before
    public void aiming() {
        // Resetting state, side and target before each test keeps a previous shot, which may have
        // passed the turn, from changing the next.
        Emu.enter(21);
        NineBallCanvas.side = 0;
        NineBallCanvas.targetBall = 1;
    }

    @Test
    public void firstContactWithAnotherBallIsAFoulAndTheNineComesBack() {
        // The cue ball hits the nine first and sends it into the top left pocket.
        Emu.layout(new double[] {0, 34, 32}, new double[] {1, 60, 150}, new double[] {9, 22, 20});
        // From (34, 32) the aim point (22, 20) lies 12 px up and left, straight at the nine, so
        // the nine is the first ball touched.
        Emu.aim(22, 20, 40);
        // In these tests 2 comes with each foul and 1 with each change of side.
        assertTrue(Emu.shoot().containsAll(Arrays.asList(2, 1, 3)));
        assertEquals(9, NineBallCanvas.firstHit);
        assertEquals(0xffff, NineBallCanvas.ballActive[9]);
        // The returned nine is spotted at x 52 px, the same spot the pocketed cue ball gets below.
        assertEquals(52 << 16, ((int[]) Emu.get("ballX"))[9]);
        assertFoulGivesBallInHandToSide(1);
    }

    @Test
    public void pocketedCueBallIsAFoulAndComesBack() {
        Emu.layout(new double[] {0, 30, 28}, new double[] {1, 60, 150}, new double[] {9, 70, 40});
        // From (30, 28) toward (16, 14) the cue ball runs at 45° into the top left pocket with no
        // ball in its path.
        Emu.aim(16, 14, 50);
        assertTrue(Emu.shoot().contains(2));
        assertEquals(0xffff, NineBallCanvas.ballActive[0]);
        assertEquals(52 << 16, ((int[]) Emu.get("ballX"))[0]);
        assertFoulGivesBallInHandToSide(1);
    }

    @Test
    public void noContactIsAFoul() {
        Emu.layout(new double[] {0, 52, 150}, new double[] {1, 30, 40}, new double[] {9, 70, 40});
        // Aiming straight down from (52, 150) sends the cue ball away from both balls, so firstHit
        // stays -1.
        Emu.aim(52, 170, 10);
        assertTrue(Emu.shoot().contains(2));
        assertEquals(-1, NineBallCanvas.firstHit);
        assertFoulGivesBallInHandToSide(1);
    }

    @Test
    public void nothingPocketedPassesTheTurn() {
        Emu.layout(new double[] {0, 52, 150}, new double[] {1, 52, 110}, new double[] {9, 70, 40});
        Emu.aim(52, 110, 15);
        assertTrue(Emu.shoot().containsAll(Arrays.asList(4, 1)));
        assertEquals(1, NineBallCanvas.firstHit);
        assertFalse(NineBallCanvas.foul);
        assertEquals(1, NineBallCanvas.side);
        assertEquals(21, Emu.state());
    }

    @Test
    public void legalPocketKeepsTheTurnAndTheLowestBallLeftIsNext() {
        // A cut shot: ball 1 goes along the line of centres into the top left pocket.
        Emu.layout(new double[] {0, 28.364, 60}, new double[] {1, 22, 20}, new double[] {3, 60, 120}, new double[] {9, 70, 150});
        // The same 45° cut as in MatchEndTest, here on ball 1.
        Emu.aim(28.364, 20, 40);
        assertFalse(Emu.shoot().contains(1));
        assertEquals(0, NineBallCanvas.ballActive[1]);
        assertEquals(1, NineBallCanvas.pocketedCount);
        assertFalse(NineBallCanvas.foul);
        assertEquals(0, NineBallCanvas.side);
        // Ball 2 was never laid out, so with 1 gone the lowest ball left is 3.
        assertEquals(3, NineBallCanvas.targetBall);
        assertEquals(21, Emu.state());
    }

    private static void assertFoulGivesBallInHandToSide(int side) {
        assertTrue(NineBallCanvas.foul);
        assertEquals(side, NineBallCanvas.side);
        assertEquals(24, Emu.state());
    }
}
