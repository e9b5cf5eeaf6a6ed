/*
 * Both tests share one MIDlet, started once in started, so the second test picks up the game
 * wherever the first left it. Each test sets gameMode before entering its mode's state and later
 * checks that the mode survived into the match.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Two-player and challenge modes, behind the trial gate: their states are entered directly. */
public class GatedModesTest {
    @BeforeClass
    public static void started() throws Exception {
        Emu.start();
    }

    @Test
    public void twoPlayersTakeTurnsWithNoComputer() {
        Emu.set("gameMode", 2);
        Emu.enter(14);
        Emu.shown("\u9009\u624B1-\u9009\u624B2");
        // Fire on the two-player screen, state 14, leads to the match intro, state 20.
        Emu.press(Emu.FIRE);
        Emu.await(20);
        assertEquals(2, Emu.getInt("gameMode"));
        Emu.press(Emu.FIRE);
        Emu.await(24);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.await(21);
        // Ball 1 lies straight up the table from the cue ball, with the aim on its centre. After
        // the shot, the turn has passed to side 1 and the game waits in aiming state 21 for a
        // person, with computerTurn false.
        Emu.layout(new double[] {0, 52, 150}, new double[] {1, 52, 110}, new double[] {9, 70, 40});
        Emu.aim(52, 110, 15);
        Emu.shoot();
        assertEquals(1, NineBallCanvas.side);
        assertEquals(21, Emu.state());
        assertFalse((Boolean) Emu.read(NineBallCanvas.class, "computerTurn"));
    }

    @Test
    public void challengeDifficultyWrapsAndAWonMatchAddsRacksAndAWin() {
        Emu.set("gameMode", 3);
        Emu.enter(15);
        Emu.set("difficulty", 1);
        // Up lowers the difficulty and wraps, so 1 goes to 0 and then to 3. Down raises it and
        // wraps, so 3 goes to 0. The final up takes 0 back to 3.
        Emu.press(Emu.UP);
        Emu.press(Emu.UP);
        assertEquals(3, Emu.getInt("difficulty"));
        Emu.press(Emu.DOWN);
        assertEquals(0, Emu.getInt("difficulty"));
        Emu.press(Emu.UP);
        Emu.press(Emu.FIRE);
        Emu.await(20);
        assertEquals(3, Emu.getInt("gameMode"));
        assertEquals("expert's computer skill", 99, Emu.getInt("skill"));

        // Index 3 holds the challenge mode's tallies. A won match adds 1 to each: 5 becomes 6 and
        // 2 becomes 3.
        int[] scores = (int[]) Emu.get("scores"), wins = (int[]) Emu.get("winCounts");
        scores[3] = 5;
        wins[3] = 2;
        winMatch();
        assertEquals(6, scores[3]);
        assertEquals(3, wins[3]);

        Emu.enter(20);
        // Starting at 9999, neither tally grows after another win.
        scores[3] = 9999;
        wins[3] = 9999;
        winMatch();
        assertEquals(9999, scores[3]);
        assertEquals(9999, wins[3]);
    }

    /** Side 0, one rack up, pots the nine. */
    private static void winMatch() {
        Emu.press(Emu.FIRE);
        Emu.await(24);
        NineBallCanvas.racksWon[0] = 1;
        Emu.ninePotted(0);
        // State 31 follows the winning pot. Fire there moves on to state 30, and the tallies are
        // checked only after that.
        Emu.await(31);
        Emu.press(Emu.FIRE);
        Emu.await(30);
    }
}
