/*
 * Plays a single-player match up to the player's shot, makes that shot a foul, and checks that the
 * computer then plays a whole turn. The turn is checked through the states it passes, the side
 * that shot, and the first ball struck.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ComputerTurnTest {
    @Test
    public void computerTakesBallInHandAimsAtTheLegalBallAndShoots() throws Exception {
        Emu.start();
        Emu.singlePlayerMatch();
        Emu.press(Emu.FIRE);
        Emu.await(24);
        Emu.press(Emu.RIGHT_SOFT);
        Emu.await(21);

        // The player's shot touches nothing: a foul, so the computer gets ball in hand.
        Emu.layout(new double[] {0, 52, 150}, new double[] {2, 40, 70}, new double[] {9, 70, 40});
        NineBallCanvas.targetBall = 2;
        Emu.aim(52, 170, 10);
        Emu.press(Emu.FIRE);

        // A state is added only when it differs from the last one recorded, so the list shows the
        // order of states rather than how long each lasted.
        List<Integer> states = new ArrayList<>();
        Emu.waitFor("the computer's shot", () -> {
            int s = Emu.state();
            if (states.isEmpty() || states.get(states.size() - 1) != s) states.add(s);
            // While the game is in any of states 21 to 23 during this wait, computerTurn must be
            // set.
            if (s == 21 || s == 22 || s == 23) assertTrue((Boolean) Emu.read(NineBallCanvas.class, "computerTurn"));
            return states.contains(25) && s == 26;
        }, 30000);
        assertEquals(1, NineBallCanvas.side);
        List<Integer> turn = states.subList(states.indexOf(25), states.size());
        // The computer's turn starts at state 25, moves through 21, 22 and 23, and ends in state
        // 26.
        assertEquals(java.util.Arrays.asList(25, 21, 22, 23, 26), turn);
        // firstHit as the shot left it: the computer's next search reuses the field.
        int[] firstHit = {0};
        Emu.waitFor("end of the computer's shot", () -> {
            int hit = NineBallCanvas.firstHit;
            if (Emu.state() != 26) return true;
            firstHit[0] = hit;
            return false;
        }, 30000);
        // Ball 2 is the target ball, so the computer's cue ball struck the legal ball first.
        assertEquals(2, firstHit[0]);
    }
}
