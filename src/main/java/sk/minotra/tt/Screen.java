package sk.minotra.tt;

import app.graphics.Surface;

/**
 * The base of the game's screens. MyApplication drives the current one: it updates and paints it,
 * hands it the pointer and pauses and resumes it with the application.
 */
public abstract class Screen {

    public abstract void update(long time);

    public abstract void paint(Surface surface);

    public abstract void pointerPressed(int x, int y);

    public abstract void pointerReleased(int x, int y);

    public abstract void pointerDragged(int x, int y);

    public abstract void pause();

    public abstract void resume();
}
