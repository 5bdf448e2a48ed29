package sk.minotra.tt;

import app.core.Application;
import app.graphics.Surface;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's main screen: a sound entry above an exit entry, drawn as centred text rows around
 * the middle of the scene. A press or drag marks the entry under the pointer, and a release on
 * the marked entry acts on it.
 */
public class MainScreen extends Screen {

    private static final int NONE = -1;
    private static final int SOUND = 0;
    private static final int EXIT = 1;

    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private int pressed = NONE;

    public MainScreen() {
        if (Settings.musicOn) {
            playSound();
        }
    }

    /**
     * Repaints the scene once per update.
     */
    public void update(long time) {
        Application.getInstance().updateScene();
    }

    public void paint(Surface surface) {
        int width = surface.getWidth();
        surface.clear(0);
        surface.setClip(0, 0, width, surface.getHeight());
        Graphics graphics = surface.getGraphics();
        graphics.setFont(font);
        for (int entry = SOUND; entry <= EXIT; entry++) {
            int text = entry == EXIT ? Texts.EXIT : (Settings.musicOn ? Texts.SOUND_ON : Texts.SOUND_OFF);
            // The pressed entry is drawn in yellow, the others in white.
            graphics.setColor(entry == pressed ? 0xffff00 : 0xffffff);
            graphics.drawString(Texts.get(text), width / 2, top() + entry * rowHeight(), Graphics.TOP | Graphics.HCENTER);
        }
    }

    public void pointerPressed(int x, int y) {
        pressed = entryAt(y);
    }

    public void pointerDragged(int x, int y) {
        pressed = entryAt(y);
    }

    public void pointerReleased(int x, int y) {
        int entry = pressed;
        pressed = NONE;
        if (entry == NONE || entry != entryAt(y)) {
            return;
        }
        if (entry == SOUND) {
            Settings.musicOn = !Settings.musicOn;
            if (Settings.musicOn) {
                playSound();
            } else {
                MyApplication.soundPlayer.stopAll();
            }
        } else {
            // Ends the runner loop, which then leads into the DRM exit flow.
            Application.getInstance().stop();
        }
    }

    public void pause() {
        pressed = NONE;
    }

    public void resume() {
        if (Settings.musicOn) {
            playSound();
        }
    }

    private void playSound() {
        MyApplication.soundPlayer.play(Resources.soundIndex, 0);
    }

    private int rowHeight() {
        return font.getHeight() * 2;
    }

    /**
     * The sound entry's row ends at the middle of the scene, the exit entry's row starts there.
     */
    private int top() {
        return Application.getInstance().getEngine().getScene().getHeight() / 2 - rowHeight();
    }

    private int entryAt(int y) {
        int entry = y < top() ? NONE : (y - top()) / rowHeight();
        return entry > EXIT ? NONE : entry;
    }
}
