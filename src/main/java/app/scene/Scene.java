package app.scene;

import app.core.Application;
import app.core.Engine;
import app.graphics.PaintEvent;
import app.graphics.Surface;
import app.input.PointerEvent;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import sk.minotra.event.GameEvent;

/**
 * The scene: the full-screen canvas the application draws on. Pointer input is queued for the
 * engine, which hands it to the application on the runner thread.
 */
public final class Scene extends Canvas
{
	private final Application		application;
	private final Engine			engine;

	public Scene(Application pApplication, Engine pEngine)
	{
		application = pApplication;
		engine = pEngine;
		setFullScreenMode(true);
	}

	public void activate()
	{
		Display.getDisplay(application).setCurrent(this);
	}

	/**
	 * Returns once the paint has run, or at once while the scene is not shown.
	 */
	public void refresh()
	{
		repaint();
		serviceRepaints();
	}

	protected void paint(Graphics pGraphics)
	{
		application.paint(new PaintEvent(new Surface(pGraphics, getWidth(), getHeight())));
	}

	protected void pointerPressed(int pX, int pY)
	{
		engine.post(new GameEvent(new PointerEvent(PointerEvent.PRESSED, pX, pY)));
	}

	protected void pointerReleased(int pX, int pY)
	{
		engine.post(new GameEvent(new PointerEvent(PointerEvent.RELEASED, pX, pY)));
	}

	protected void pointerDragged(int pX, int pY)
	{
		engine.post(new GameEvent(new PointerEvent(PointerEvent.DRAGGED, pX, pY)));
	}
}
