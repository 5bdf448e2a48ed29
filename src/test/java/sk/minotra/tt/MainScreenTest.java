/*
 * Drives MainScreen through the emulator. It covers toggling sound with taps on the sound entry, a
 * press dragged off the entries, exit, and platform pause and resume. Each test sets music on,
 * starts the game and waits for the sound player to reach STARTED, so every check starts from a
 * playing sound.
 */
package sk.minotra.tt;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.Emulator.await;
import static support.Emulator.display;
import static support.Emulator.current;
import static support.Emulator.player;
import static support.Emulator.printed;
import static support.Emulator.quitGame;
import static support.Emulator.running;
import static support.Emulator.startGame;
import static support.Emulator.tapSoundEntry;

import drm.DRMCanvas;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainScreenTest {

    private MIDlet midlet;

    @Before
    public void startTheGame() throws Exception {
        Settings.musicOn = true;
        midlet = startGame();
        await("the sound", () -> playing());
    }

    @Test
    public void soundEntryTurnsTheSoundOffAndOnAgain() throws Exception {
        tapSoundEntry(midlet);
        await("the sound to stop", () -> !Settings.musicOn);
        assertNull(player(MyApplication.soundPlayer));

        tapSoundEntry(midlet);
        await("the sound to start again", () -> Settings.musicOn && playing());
        quitGame(midlet);
    }

    @Test
    public void pressDraggedOffTheEntriesAndReleasedDoesNothing() throws Exception {
        display(midlet).pointerPressed(10, soundEntryY());
        // y 1 lies above the sound row whenever top() is above 1. entryAt then gives NONE, and the
        // release matches no entry.
        display(midlet).pointerDragged(10, 1);
        display(midlet).pointerReleased(10, 1);
        // There is nothing to await, so a fixed sleep lets the runner thread handle the queued
        // events first.
        Thread.sleep(300);

        assertTrue(Settings.musicOn);
        assertTrue(playing());
        quitGame(midlet);
    }

    @Test
    public void exitEntryEndsTheRunnerAndTheDrmExitFlowFollows() {
        int before = printed().length();
        quitGame(midlet);

        // The runner thread must disappear, and output after quitting must hold the end ad
        // request.
        await("the runner loop to end", () -> !running("app.core.AppRunner"));
        assertTrue(printed().substring(before).contains("Ad stand-in: zone 0001, showAt end"));
        assertNull(DRMMidlet.midlet);
        assertTrue(DRMCanvas.isFirstStart);
    }

    @Test
    public void platformPauseStopsTheSoundAndResumeStartsIt() throws Exception {
        display(midlet).pointerPressed(10, soundEntryY());
        // The sleep lets the press reach MainScreen before pauseApp, so the pause has a pressed
        // entry to drop.
        Thread.sleep(300);
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertNull(player(MyApplication.soundPlayer));

        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertTrue(playing());
        // The pause dropped the pressed entry, so this release does not turn the sound off.
        display(midlet).pointerReleased(10, soundEntryY());
        Thread.sleep(300);
        assertTrue(Settings.musicOn);
        quitGame(midlet);
    }

    private int soundEntryY() {
        // Two pixels above the middle, where the sound row ends. With a 30-pixel row and height
        // 320, top is 130 and y 158 gives (158 - 130) / 30 = 0, the sound entry.
        return current(midlet).getHeight() / 2 - 2;
    }

    private static boolean playing() {
        Player player = player(MyApplication.soundPlayer);
        // Needs both a player and the STARTED state; a player that exists but is stopped does not
        // count.
        return player != null && player.getState() == Player.STARTED;
    }
}
