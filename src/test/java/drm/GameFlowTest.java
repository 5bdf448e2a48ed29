package drm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.Emulator.DOWN;
import static support.Emulator.FIRE;
import static support.Emulator.GAME;
import static support.Emulator.await;
import static support.Emulator.awaitQuit;
import static support.Emulator.current;
import static support.Emulator.player;
import static support.Emulator.press;
import static support.Emulator.printed;
import static support.Emulator.quitGame;
import static support.Emulator.running;
import static support.Emulator.start;
import static support.Emulator.startGame;
import static support.Emulator.tap;
import static support.Emulator.tapSoundEntry;

import app.scene.Scene;
import java.util.Vector;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import org.microemu.app.ui.Message;
import sk.minotra.tt.MyApplication;
import sk.minotra.tt.Settings;

public class GameFlowTest {

    @Test
    public void tapOnPlayAsksForTheStartAdThenStartsTheGame() throws Exception {
        MIDlet midlet = start(GAME);
        DRMCanvas startScreen = (DRMCanvas) current(midlet);
        // The Play button is the upper one of the two, just above the middle of the screen.
        tap(midlet, 10, startScreen.getHeight() / 2 - 10);

        await("the game's main screen", () -> MyApplication.currentScreen != null && current(midlet) instanceof Scene);
        assertTrue(printed().contains("Ad stand-in: zone 0001, showAt start"));
        assertTrue(running("app.core.AppRunner"));
        quitGame(midlet);
    }

    @Test
    public void buyAsksThePlatformForTheStoreThenQuitsAfterTheDelay() throws Exception {
        Vector<Long> requested = new Vector<>();
        Message.addListener((level, title, text, throwable) -> {
            if (text.contains("http://localhost/buy")) {
                requested.add(System.currentTimeMillis());
            }
        });
        int before = printed().length();
        MIDlet midlet = start(GAME);
        press(midlet, DOWN);
        press(midlet, FIRE);

        await("the Buy request", () -> !requested.isEmpty());
        awaitQuit();
        // Headless refuses the request, so the quit waits QUIT_DELAY passes of at least 20 ms.
        assertTrue(System.currentTimeMillis() - requested.get(0) >= 150);
        assertFalse(printed().substring(before).contains("showAt"));
    }

    @Test
    public void openingTheWatchedSoundBringsUpTheMidGameScreenUntilItsIgnoreTimeRunsOut() throws Exception {
        Settings.musicOn = true;
        // The global ignore time of 1 s is over at once, so the main screen's sound fires the trigger.
        MIDlet midlet = startGame("FAST-GlobalIgnoreTime: 1", "FAST-Trigger: /sound.mid:3");
        Displayable scene = current(midlet);

        await("the mid-game screen and the game paused", () -> current(midlet) instanceof DRMCanvas && player(MyApplication.soundPlayer) == null);
        press(midlet, FIRE);
        await("the game's scene again", () -> current(midlet) == scene && player(MyApplication.soundPlayer) != null);
        assertTrue(printed().contains("showAt mid"));

        // Within the trigger's own ignore time the sound opens without a mid-game screen.
        tapSoundEntry(midlet);
        tapSoundEntry(midlet);
        await("the sound", () -> Settings.musicOn && player(MyApplication.soundPlayer) != null);
        Thread.sleep(1500);
        assertTrue(current(midlet) == scene);

        // Once it has run out, it fires again.
        Thread.sleep(1500);
        tapSoundEntry(midlet);
        tapSoundEntry(midlet);
        await("the mid-game screen again", () -> current(midlet) instanceof DRMCanvas);
        press(midlet, FIRE);
        await("the game's scene again", () -> current(midlet) == scene && player(MyApplication.soundPlayer) != null);
        quitGame(midlet);
    }

    @Test
    public void withTheDialogExcludedTheTriggerGoesStraightToTheMidAdAndTheGameResumes() throws Exception {
        Settings.musicOn = true;
        try {
            MIDlet midlet = startGame("FAST-GlobalIgnoreTime: 1", "FAST-Trigger: /sound.mid:3", "FAST-excludeDialog: perpetuum-yes");
            Displayable scene = current(midlet);
            Player first = player(MyApplication.soundPlayer);

            // The pause closes the first player, and the resume after the ad starts a new one.
            await("the game's sound again", () -> current(midlet) == scene && player(MyApplication.soundPlayer) != null
                    && player(MyApplication.soundPlayer) != first);
            assertTrue(printed().contains("showAt mid"));
            quitGame(midlet);
        } finally {
            // Nothing in the wrapper sets it back.
            FASTTrigger.shallShowDialog = true;
        }
    }
}
