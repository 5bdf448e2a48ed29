package app.core;

import app.scene.Scene;

import filesystem.FileSystem;

import java.util.Vector;

import sk.minotra.event.GameEvent;

/**
 * Owns the scene and the input it queues; creating it also makes the FileSystem instance.
 */
public final class Engine
{
	private final Application		application;
	private final Scene			scene;
	private final Vector			events			= new Vector();

	public Engine(Application pApplication)
	{
		application = pApplication;
		scene = new Scene(pApplication, this);
		// The file system registers itself as FileSystem.getInstance().
		new FileSystem(this);
	}

	public static long getTime()
	{
		return System.currentTimeMillis();
	}

	public Scene getScene()
	{
		return scene;
	}

	public void post(GameEvent pEvent)
	{
		synchronized (events)
		{
			events.addElement(pEvent);
			events.notify();
		}
	}

	/**
	 * Waits for input until the next update is due, then hands all queued events to the
	 * application's onEvent on the calling thread.
	 */
	public void step()
	{
		GameEvent[] pending;
		synchronized (events)
		{
			long wait = Application.getLastTime(application) + Application.getInterval(application) - getTime();
			if (events.isEmpty() && wait > 0)
			{
				try
				{
					events.wait(wait);
				}
				catch (InterruptedException e) { }
			}
			pending = new GameEvent[events.size()];
			events.copyInto(pending);
			events.removeAllElements();
		}
		for (int i = 0; i < pending.length; i++)
		{
			application.onEvent(pending[i]);
		}
	}
}
