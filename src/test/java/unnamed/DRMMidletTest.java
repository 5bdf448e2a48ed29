package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.Emulator.EXAMPLE;
import static support.Emulator.FIRE;
import static support.Emulator.await;
import static support.Emulator.awaitQuit;
import static support.Emulator.press;
import static support.Emulator.printed;
import static support.Emulator.start;

import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class DRMMidletTest {

    @Test
    public void playAsksForTheStartAdAndStartsTheGameThenDestroyAsksForTheEndAd() throws Exception {
        MIDlet midlet = start(EXAMPLE, "FAST-debug: perpetuum-debug");
        press(midlet, FIRE);
        // The captured output holds everything printed since Emulator loaded, so this polls it for
        // up to ten seconds.
        await("DRMStartGame", () -> printed().contains("DRM-startApp, we are active"));
        assertTrue(printed().contains("Ad stand-in: zone 0001, showAt start"));

        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        awaitQuit();
        assertTrue(printed().contains("Ad stand-in: zone 0001, showAt end"));
        assertNull(DRMMidlet.midlet);
    }
}
