/*
 * Base MIDlet that owns one Engine and drives its lifecycle. initializeConstructorAbstract sets
 * the singleton, creates the engine and fixes the update interval, and must run before
 * startAppAbstract. On its first call, startAppAbstract runs onStart, records the start time and
 * launches an AppRunner thread. The package-level static accessors let that runner read and write
 * the timing fields and the running flag. stop ends the runner loop, while pause and resume only
 * toggle the paused flag that updateScene checks.
 */
package app.core;

import app.graphics.PaintEvent;
import app.log.Log;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import sk.minotra.event.GameEvent;

public abstract class Application extends MIDlet
{	
	public static Application		getInstance()				{ return instance; }
	public final Engine				getEngine()					{ return engine; }
	public abstract void			paint(PaintEvent pEvent);
	public void						onEvent(GameEvent pEvent)	{ }
	public void						onDestroy()					{ }
	public void						onPause()					{ }
	public void						onResume()					{ }
	public void						onStart()					{ }
	
	/**
	 * Clearing running ends the runner loop after its current pass, and the runner then calls
	 * destroyApp.
	 */
	public final void stop()
	{
		Log.enter(2, "SIMPLE", "Application.stop()");
		onDestroy();
		running = false;
		Log.leave(2, "SIMPLE", "Application.stop()");
	}
	
	/**
	 * The runner thread is not halted: it keeps stepping the engine and calling update, and only
	 * updateScene checks paused.
	 */
	public final void pause()
	{
		Log.enter(2, "SIMPLE", "Application.pause()");
		onPause();
		paused = true;
		Log.leave(2, "SIMPLE", "Application.pause()");
	}
	
	public final void resume()
	{
		// onResume runs only after a pause. Repeated calls do nothing.
		if (!paused) return;
		Log.enter(2, "SIMPLE", "Application.resume()");
		paused = false;
		onResume();
		Log.leave(2, "SIMPLE", "Application.resume()");
	}
	
	public abstract void update();
	
	public final void updateScene()
	{
		if (paused) return;
		engine.getScene().refresh();
	}
	
	public void startAppAbstract()
	{
		// started is set here, before the runner thread begins, so a later start resumes the
		// application instead of starting a second runner.
		if (started) { resume(); return; }
		started = true;
		
		Log.enter(2, "SIMPLE", "Application.start()");
		
		onStart();
		
		running = true;
		// Starting lastTime at now makes the first update wait a full interval.
		lastTime = Engine.getTime();
		updateCounter = 0L;
		new Thread(new AppRunner(this)).start();
		Log.leave(2, "SIMPLE", "Application.start()");
	}
	
	public void destroyApp(boolean pUnconditional) throws MIDletStateChangeException
	{
		onDestroy();
	}
	
	public void pauseApp()
	{
		pause();
	}
		
	
	/**
	 * Set by initializeConstructorAbstract and cleared by FASTClassInitializerAbstract, so
	 * getInstance returns null outside that span.
	 */
	private static Application		instance;
	
	private	Engine					engine;
	
	/**
	 * Static, so it is shared by all instances; nextTick advances it once per update.
	 */
	private static long				updateCounter;
	private long					interval;
	private long					elapsed;
	private long					lastTime;
	
	private boolean					started;
	/**
	 * Written by stop on another thread and read by the runner on each pass; volatile makes the
	 * change visible to the loop.
	 */
	private volatile boolean		running;
	private boolean					paused;
	
	public void initializeConstructorAbstract()
	{
		engine = null;
		Log.setLevel(0);
		Log.info(0, "SIMPLE", "SIMPLE Version : 0.8.34 [2012/9/1] (C)Sample Studio 2010-2012");
		
		Log.enter(2, "SIMPLE", "Application.Application()");
		
		instance = this;
		Log.debug(2, "SIMPLE", "pSingleton = " + instance.toString());
		
		engine = new Engine(this);
		
		updateCounter = 0L;
		// Integer division gives 1000 / 30 = 33 ms, about 30.3 updates per second.
		setUpdatesPerSecond(30);
		
		started = false;
		running = false;
		paused = false;
		Log.leave(2, "SIMPLE", "Application.Application()");
	}
	
	static Engine getEngine(Application pApplication)
	{
		return pApplication.engine;
	}
	
	/**
	 * Returns the count before incrementing.
	 */
	static long nextTick()
	{
		return updateCounter++;
	}
	
	static long setLastTime(Application pApplication, long pLastTime)
	{
		return pApplication.lastTime = pLastTime;
	}
	
	static long getInterval(Application pApplication)
	{
		return pApplication.interval;
	}
	
	static long getElapsed(Application pApplication)
	{
		return pApplication.elapsed;
	}
	
	static long setElapsed(Application pApplication, long pElapsed)
	{
		return pApplication.elapsed = pElapsed;
	}
	
	static long getLastTime(Application pApplication)
	{
		return pApplication.lastTime;
	}
	
	private void setUpdatesPerSecond(int pUpdatesPerSecond)
	{
		Log.enter(2, "SIMPLE", "Application.setUpdatesPerSecond(" + Integer.toString(pUpdatesPerSecond) + ")");
		// A value above 1000 gives interval 0, so every pass updates; zero throws
		// ArithmeticException.
		interval = 1000 / pUpdatesPerSecond;
		Log.leave(2, "SIMPLE", "Application.setUpdatesPerSecond()");
	}
	
	static boolean isRunning(Application pApplication)
	{
		return pApplication.running;
	}
	
	static void       stepEngine(Application pApplication)
	{
		pApplication.getEngine().step();
	}
	
	// the flag is always set, whatever is passed
	static boolean setStarted(Application pApplication, boolean pBoolean)
	{
		return pApplication.started = true;
	}

	public void DRMIQuit() { }
	
	public static void FASTClassInitializerAbstract()
	{
		instance = null;
	}
}
