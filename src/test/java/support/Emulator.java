package support;

import static org.junit.Assert.fail;

import app.scene.Scene;
import drm.DRMCanvas;
import drm.FASTTrigger;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import sk.minotra.tt.MyApplication;
import sk.minotra.tt.SoundPlayer;

/** Runs the MIDlets in MicroEmulator as the README starts them, and acts on them as a user does. */
public final class Emulator {

    public static final String GAME = "sk.minotra.tt.DRMMidlet";
    public static final String EXAMPLE = "unnamed.DRMMidlet";
    public static final int FIRE = Canvas.KEY_NUM5;
    public static final int DOWN = Canvas.KEY_NUM8;

    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                printed.write(b);
            }
        }, true));
    }

    /** Starts the MIDlet and returns it once its DRM start screen is current. */
    public static MIDlet start(String midletClass, String... settings) throws Exception {
        MIDlet midlet = launch(midletClass, settings);
        await("the DRM start screen", () -> current(midlet) instanceof DRMCanvas);
        // A user sees the screen before pressing: its first paint sets the page size that scrolling uses.
        Thread.sleep(100);
        return midlet;
    }

    /**
     * Launches the MIDlet with the shipped JAD, each "Key: value" setting replacing or adding a
     * line, and returns it once constructed.
     */
    public static MIDlet launch(String midletClass, String... settings) throws Exception {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("src/main/jad/tt.jad"))) {
            boolean replaced = false;
            for (String setting : settings) {
                replaced |= key(setting).equals(key(line));
            }
            if (!replaced) {
                lines.add(line);
            }
        }
        for (String setting : settings) {
            lines.add(setting);
        }
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        Files.write(jad.toPath(), lines);
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad.getPath(), midletClass});
        return FASTTrigger.midlet;
    }

    /** Starts the game and plays: returns once its main screen is up on the scene. */
    public static MIDlet startGame(String... settings) throws Exception {
        MIDlet midlet = start(GAME, settings);
        press(midlet, FIRE);
        await("the game's main screen", () -> MyApplication.currentScreen != null && current(midlet) instanceof Scene);
        return midlet;
    }

    /** Taps the game's exit entry and waits for the wrapper to quit. */
    public static void quitGame(MIDlet midlet) {
        tap(midlet, 10, current(midlet).getHeight() / 2 + 2);
        awaitQuit();
    }

    public static void tapSoundEntry(MIDlet midlet) {
        tap(midlet, 10, current(midlet).getHeight() / 2 - 2);
    }

    /** Waits for the wrapper to reset its statics and the MIDlet's notifyDestroyed to return. */
    public static void awaitQuit() {
        await("the wrapper to quit", () -> FASTTrigger.midlet == null && !running("javax.microedition.midlet.MIDlet"));
    }

    /** Whether a thread is running code of the class. */
    public static boolean running(String className) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Displayable current(MIDlet midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }

    public static DisplayAccess display(MIDlet midlet) {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases the key, then gives the DRM canvas's loop, which reads one key a pass, time to take it. */
    public static void press(MIDlet midlet, int key) throws InterruptedException {
        display(midlet).keyPressed(key);
        display(midlet).keyReleased(key);
        Thread.sleep(100);
    }

    public static void tap(MIDlet midlet, int x, int y) {
        display(midlet).pointerPressed(x, y);
        display(midlet).pointerReleased(x, y);
    }

    public static String printed() {
        return printed.toString();
    }

    /** The player on the sound player's one channel, or null. */
    public static Player player(SoundPlayer soundPlayer) {
        try {
            Field players = SoundPlayer.class.getDeclaredField("players");
            players.setAccessible(true);
            return ((Player[]) players.get(soundPlayer))[0];
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static String key(String line) {
        return line.substring(0, Math.max(0, line.indexOf(':')));
    }
}
