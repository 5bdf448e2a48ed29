/*
 * Checks that a game id shorter than three characters passes only with the debug attribute. With
 * it, the start ad is asked for with zone "ab". Without it, FIRE on the start screen destroys the
 * MIDlet and no ad is asked for.
 */
package drm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.Emulator.FIRE;
import static support.Emulator.GAME;
import static support.Emulator.await;
import static support.Emulator.press;
import static support.Emulator.printed;
import static support.Emulator.quitGame;
import static support.Emulator.start;
import static support.Emulator.startGame;

import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameIdTest {

    @Test
    public void gameIdShorterThanThreeCharactersMakesPlayExitUnlessDebugging() throws Exception {
        MIDlet debugging = startGame("FAST-GameID: ab", "FAST-debug: perpetuum-debug");
        assertTrue(printed().contains("Ad stand-in: zone ab, showAt start"));
        quitGame(debugging);

        // Last: this exit leaves the wrapper's statics as they are.
        int before = printed().length();
        // Only output printed after this point is searched, so the earlier debugging run's
        // "showAt" does not count.
        MIDlet midlet = start(GAME, "FAST-GameID: ab");
        press(midlet, FIRE);
        await("the MIDlet to be destroyed", () -> MIDletBridge.getMIDletContext(midlet) == null);
        assertFalse(printed().substring(before).contains("showAt"));
    }
}
