/*
 * Destroys the running game through the platform rather than the exit entry. It expects the end ad
 * request and the wrapper's statics back at their first-start values.
 */
package drm;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.Emulator.awaitQuit;
import static support.Emulator.printed;
import static support.Emulator.startGame;

import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** A JVM of its own: the game's runner loop goes on after a platform destroy. */
public class PlatformDestroyTest {

    @Test
    public void platformDestroyOfTheGameAsksForTheEndAdAndResetsTheWrapper() throws Exception {
        MIDlet midlet = startGame();
        // Output is read from here on, so only what the destroy prints counts.
        int before = printed().length();

        // destroyApp(true) is the unconditional form, so the game cannot refuse it.
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);

        awaitQuit();
        assertTrue(printed().substring(before).contains("Ad stand-in: zone 0001, showAt end"));
        assertNull(sk.minotra.tt.DRMMidlet.midlet);
        assertNull(FASTTrigger.theFASTTriggerInstance);
        assertTrue(DRMCanvas.isFirstStart);
    }
}
