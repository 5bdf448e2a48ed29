/*
 * Checks that pointer input and painting on the engine's scene reach the game's current screen.
 * Before each test it starts the game and swaps MyApplication.currentScreen for a recording
 * screen. After each test it puts the main screen back before quitting, so recorded calls come
 * only from the code under test.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static support.Emulator.await;
import static support.Emulator.display;
import static support.Emulator.quitGame;
import static support.Emulator.startGame;

import app.graphics.Surface;
import java.util.List;
import java.util.Vector;
import javax.microedition.midlet.MIDlet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import sk.minotra.tt.MyApplication;
import sk.minotra.tt.Screen;

public class EngineTest {

    /** Takes the main screen's place and notes what reaches it, and on which thread. */
    static class RecordingScreen extends Screen {
        /**
         * A Vector-backed list, since the runner thread adds calls while the test thread reads the
         * size and contents.
         */
        final List<String> calls = new Vector<>();
        /**
         * Volatile because the runner thread writes these and the test thread polls them.
         */
        volatile Thread updateThread, inputThread;
        volatile Surface surface;

        public void update(long time) { updateThread = Thread.currentThread(); }
        public void paint(Surface s) { surface = s; }
        public void pointerPressed(int x, int y) { input("pressed " + x + "," + y); }
        public void pointerReleased(int x, int y) { input("released " + x + "," + y); }
        public void pointerDragged(int x, int y) { input("dragged " + x + "," + y); }
        public void pause() { }
        public void resume() { }

        private void input(String call) {
            inputThread = Thread.currentThread();
            calls.add(call);
        }
    }

    private MIDlet midlet;
    private Screen mainScreen;
    private final RecordingScreen screen = new RecordingScreen();

    @Before
    public void startTheGame() throws Exception {
        midlet = startGame();
        mainScreen = MyApplication.currentScreen;
        MyApplication.currentScreen = screen;
    }

    @After
    public void quit() {
        // Restored before quitGame so the quit reaches the main screen rather than the recorder.
        MyApplication.currentScreen = mainScreen;
        quitGame(midlet);
    }

    @Test
    public void pointerOnTheSceneReachesTheScreenOnTheRunnerThread() {
        display(midlet).pointerPressed(10, 20);
        display(midlet).pointerDragged(11, 21);
        display(midlet).pointerReleased(12, 22);

        // Also waiting for an update makes sure the update thread is recorded before the two
        // threads are compared.
        await("the pointer events and an update", () -> screen.calls.size() == 3 && screen.updateThread != null);
        assertEquals("[pressed 10,20, dragged 11,21, released 12,22]", screen.calls.toString());
        // One thread for both shows the input was handed on through Engine.step, not handled on
        // the thread that called the canvas.
        assertSame(screen.updateThread, screen.inputThread);
    }

    @Test
    public void scenePaintReachesTheScreen() {
        app.scene.Scene scene = Application.getInstance().getEngine().getScene();
        // refresh returns only after paint has run, so the surface can be checked at once without
        // waiting.
        scene.refresh();

        assertEquals(scene.getWidth(), screen.surface.getWidth());
        assertEquals(scene.getHeight(), screen.surface.getHeight());
    }
}
