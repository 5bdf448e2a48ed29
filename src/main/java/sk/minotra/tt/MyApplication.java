/*
 * Base game application that keeps screen, input, font and sound state in static fields. It
 * creates the MainScreen lazily on the first update and routes pointer events, painting and pause,
 * resume and destroy callbacks to the current screen. Startup has two steps. initializeConstructor
 * loads the font and sounds and records the instance. startApp reaches startAppAbstract only once
 * FASTGoAheadAndStartApp has been set. FASTClassInitializer clears the static screen state so a
 * restart begins blank.
 */
package sk.minotra.tt;

import app.core.Application;

import app.input.EventFilter;
import app.input.PointerEvent;
import app.log.Log;
import app.graphics.PaintEvent;
import app.graphics.Surface;
import sk.minotra.event.GameEvent;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MyApplication extends Application {

    /**
     * Set only in initializeConstructor, so getInstance returns null before that runs.
     */
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    static public Screen currentScreen;
    static public MainScreen currentScreenHolder;
    static public ScreenCache screenCache;
    static public InputState inputState;
    static public boolean showLoadingText;
    static private Font font;
    static public SoundPlayer soundPlayer;
    static private boolean musicStopped;

    public final synchronized void update() {
        if (currentScreen == null) {
            // The first update creates the main screen and stores it in both fields. Each update
            // then advances it by the fixed value 33, whatever time has really elapsed.
            currentScreen = currentScreenHolder = new MainScreen();
        }

        if (currentScreen != null) {
            currentScreen.update(33L);
        }
    }

    public final void onEvent(GameEvent gameEvent) {

        // Only pointer events are handled; all others return immediately.
        if (!EventFilter.isPointerEvent(gameEvent)) {
            return;
        }

        PointerEvent pointerEvent = (PointerEvent) gameEvent.getData();

        // Other types are ignored.
        switch (pointerEvent.type) {
            // Each case logs enter and leave at level 100 around the forwarding. Events that
            // arrive before the first update are dropped because there is no screen yet.
            case PointerEvent.PRESSED:
                int x = pointerEvent.x;
                int y = pointerEvent.y;

                Log.enter(100, "MyApplication", "pointerPressed(" + x + ", " + y + ")");
                if (currentScreen != null) {
                    currentScreen.pointerPressed(x, y);
                }
                Log.leave(100, "MyApplication", "pointerPressed()");
                return;
            case PointerEvent.RELEASED:
                x = pointerEvent.x;
                y = pointerEvent.y;

                Log.enter(100, "MyApplication", "pointerReleased(" + x + ", " + y + ")");
                if (currentScreen != null) {
                    currentScreen.pointerReleased(x, y);
                }
                Log.leave(100, "MyApplication", "pointerReleased()");
                return;
            case PointerEvent.DRAGGED:
                x = pointerEvent.x;
                y = pointerEvent.y;
                Log.enter(100, "MyApplication", "pointerDragged(" + x + ", " + y + ")");
                if (currentScreen != null) {
                    currentScreen.pointerDragged(x, y);
                }
                Log.leave(100, "MyApplication", "pointerDragged()");
                return;
        }
    }

    public final void paint(PaintEvent paintEvent) {
        Surface paintSurface = paintEvent.getSurface();
        // The loading text takes priority over the screen. On a 240x320 surface the black pass
        // draws at (120,160) and the white pass at (119,159), with the text's top edge at
        // mid-height.
        if (showLoadingText) {
            int width = paintSurface.getWidth();
            int height = paintSurface.getHeight();
            paintSurface.clear(0);
            paintSurface.setClip(0, 0, width, height);
            Graphics graphics = paintSurface.getGraphics();
            String s = Texts.get(Texts.LOADING);
            graphics.setFont(font);
            graphics.setColor(0);
            // The text is drawn in black, then in white one pixel up and left, which gives a shadow.
            graphics.drawString(s, width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
            graphics.setColor(0xffffff);
            graphics.drawString(s, width / 2 - 1, height / 2 - 1, Graphics.HCENTER | Graphics.TOP);
        } else if (currentScreen != null) {
            currentScreen.paint(paintSurface);
        }
    }

    public final void onPause() {
        Log.enter(100, "MyApplication", "onPause()");
        // soundPlayer is created only in initializeConstructor and FASTClassInitializer does not
        // clear it, so pausing assumes initialization has already run.
        soundPlayer.stopAll();
        if (currentScreen != null) {
            currentScreen.pause();
        }
        Log.leave(100, "MyApplication", "onPause()");
    }

    public final void onStart() {
        // Starting is handled exactly like resuming.
        onResume();
    }

    public final void onResume() {
        Log.enter(100, "MyApplication", "onResume()");
        if (currentScreen != null) {
            currentScreen.resume();
        }
        Log.leave(100, "MyApplication", "onResume()");
    }

    public final void onDestroy() {
        Log.info(100, "MyApplication", "onStop()");

        // musicStopped is set, so a repeated destroy does not stop the music again.
        if (Settings.musicOn && !musicStopped) {
            musicStopped = true;
            Log.info(100, "MyApplication", "StopMusic");
            // disable(false) re-enables the player and then stops every sound.
            soundPlayer.disable(false);
            soundPlayer.stopAll();
        }
        if (currentScreen != null) {
            currentScreen.pause();
        }
    }

    //set by DRMMidlet once the application may really start
    boolean FASTGoAheadAndStartApp;

    public void startApp() {

        if (!FASTGoAheadAndStartApp) {
            return;
        }

        startAppAbstract();
    }

    //resets the static state before a (re)start
    public static void FASTClassInitializer() {

        // soundPlayer and instance are not reset here; initializeConstructor replaces them on the
        // next start.
        currentScreen = null;
        currentScreenHolder = null;
        screenCache = null;
        inputState = null;
        showLoadingText = false;
        font = null;
        musicStopped = false;

        Application.FASTClassInitializerAbstract();
    }

    public void initializeConstructor() {
        Log.setLevel(1000);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        soundPlayer = new SoundPlayer(1);
        soundPlayer.load(Resources.soundFiles, Resources.soundTypes, Resources.soundFlags);
        // getFlag yields 0 or 1 from a sound's flag byte, and that value is used here as the
        // channel index.
        soundPlayer.setVolume(soundPlayer.getFlag(0), 100);
        soundPlayer.setVolume(soundPlayer.getFlag(Resources.soundIndex), 100);

        instance = this;

        initializeConstructorAbstract();
    }

    /**
     * Empty default, overridden by DRMMidlet.
     */
    public void DRMIQuit() {
    }
}
