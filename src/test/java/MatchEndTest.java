/*
 * Drives single-player racks to their end: one match is started for the whole class, and each test
 * sets side and target straight into NineBallCanvas's static fields, lays out balls, then follows
 * the game's numbered states with key presses. The first test pots the nine twice and checks the
 * raised level both in memory and in the saved record. The second marks the computer one rack up
 * and lets it pot the nine.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** Racks and match ends in single-player mode, level 1. */
public class MatchEndTest {
    @BeforeClass
    public static void singlePlayerMatch() throws Exception {
        Emu.start();
        Emu.singlePlayerMatch();
    }

    /** Side 0 pots the nine with a cut shot into the top left pocket. */
    private static void potTheNine() {
        Emu.enter(21);
        NineBallCanvas.side = 0;
        NineBallCanvas.targetBall = 9;
        // Moving straight up from x 28.364, the cue ball meets the nine when their centres are 9
        // px apart, at y 26.364, so the line of centres lies at 45° (6.364 px each way) and sends
        // the nine up and left into the top left pocket.
        Emu.layout(new double[] {0, 28.364, 60}, new double[] {9, 22, 20});
        Emu.aim(28.364, 20, 40);
        Emu.shoot();
    }

    @Test
    public void twoRacksWinTheMatchRaiseTheLevelAndContinueOpensTheTrialNotice() throws Exception {
        potTheNine();
        assertEquals(31, Emu.state());
        assertTrue(NineBallCanvas.rackWon[0][0]);
        assertEquals(1, NineBallCanvas.racksWon[0]);
        Emu.press(Emu.FIRE);
        Emu.await(24);
        assertTrue("re-racked for the next break", NineBallCanvas.breakShot);
        // 0xffff in ballActive marks a ball on the table, so ball 5 being back shows the table was
        // re-racked.
        assertEquals(0xffff, NineBallCanvas.ballActive[5]);

        potTheNine();
        assertEquals(31, Emu.state());
        Emu.press(Emu.FIRE);
        Emu.await(30);
        assertEquals(2, Emu.getInt("maxLevel"));
        DataInputStream saved = Emu.record();
        // The ten skipped bytes are the two leading flags and the long play time that
        // RecordStoreTest reads ahead of the level byte.
        saved.skipBytes(10);
        assertEquals(2, saved.readByte());

        Emu.shown("\u7EE7\u7EED");
        Emu.press(Emu.FIRE);
        Emu.await(36);
        Emu.enter(30);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.await(1);
    }

    @Test
    public void theComputerPottingTheNineLosesTheRackAndTwoLoseTheMatch() throws Exception {
        Emu.enter(20);
        Emu.press(Emu.FIRE);
        Emu.await(24);
        NineBallCanvas.racksWon[1] = 1;
        Emu.ninePotted(1);
        Emu.await(32);
        assertTrue(NineBallCanvas.rackWon[1][0]);
        Emu.press(Emu.FIRE);
        Emu.await(34);
        Emu.shown("\u91CD\u6765");
        Emu.press(Emu.FIRE);
        Emu.await(20);
        Emu.enter(34);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.await(1);
    }
}
