/*
 * Runs the application loop on its own thread: each pass steps the engine, and update and the tick
 * counter advance only once a full interval has elapsed. When running turns false it destroys the
 * app, calls the quit hook and requests resume.
 */
package app.core;

import drm.DRMI;
import drm.FASTTrigger;

import javax.microedition.midlet.MIDletStateChangeException;

final class AppRunner implements Runnable
{
	private final Application		app;

	AppRunner(Application pApplication)
	{
		this.app = pApplication;
	}
	
	public final void run()
	{
    	Application.setStarted(app, true);
		Application.getEngine(app).getScene().activate();
		// the engine is stepped on every pass, the application only once the interval has elapsed
		do
		{
			Application.stepEngine(app);
			long time = Engine.getTime();
			Application.setElapsed(app, time - Application.getLastTime(app));
			// With interval 33 and lastTime 1000, a pass at 1030 gives elapsed 30 and skips
			// update; a pass at 1034 gives 34, runs update and moves lastTime to 1034.
			if (Application.getElapsed(app) >= Application.getInterval(app))
			{
				Application.setLastTime(app, time);
				app.update();
				Application.nextTick();
			}
		}
		while (Application.isRunning(app));
		// A failing destroyApp is only printed, so the quit call and resumeRequest still run.
		try
		{
			app.destroyApp(true);
		}
		catch (MIDletStateChangeException pEx)
		{
			pEx.printStackTrace();
		}
		try
		{
			((DRMI) FASTTrigger.midlet).DRMIQuit();
		}
		catch (Exception e) { }
		app.resumeRequest();
	}
}
