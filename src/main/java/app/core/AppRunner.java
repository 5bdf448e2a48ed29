package app.core;

import drm.DRMI;
import drm.FASTTrigger;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Runs the application loop on its own thread, started by startAppAbstract.
 */
final class AppRunner implements Runnable
{
	private final Application		app;

	AppRunner(Application pApplication)
	{
		this.app = pApplication;
	}
	
	public final void run()
	{
		Application pApplication = app;
		
    	Application.setStarted(pApplication, true);
		// The scene is activated on this thread before the first engine step.
		Application.getEngine(pApplication).getScene().activate();
		// the engine is stepped on every pass, the application only once the interval has elapsed
		do
		{
			Application.stepEngine(pApplication);
			long time = Engine.getTime();
			// Elapsed time is measured from the last update rather than the last pass, so after a
			// slow pass the update runs at once.
			Application.setElapsed(pApplication, time - Application.getLastTime(pApplication));
			if (Application.getElapsed(pApplication) >= Application.getInterval(pApplication))
			{
				Application.setLastTime(pApplication, time);
				pApplication.update();
				Application.nextTick();
			}
		}
		while (Application.isRunning(pApplication));
		// Reached only after stop has cleared running.
		try
		{
			pApplication.destroyApp(true);
		}
		catch (MIDletStateChangeException pEx)
		{
			pEx.printStackTrace();
		}
		MIDlet pMIDlet = pApplication;
		try
		{
			((DRMI) FASTTrigger.midlet).DRMIQuit();
		}
		catch (Exception e) { }
		pMIDlet.resumeRequest();
	}
}
