package unnamed;

import drm.DRMCanvas;
import drm.DRMI;
import drm.DRMMidlet2;
import drm.FASTTrigger;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;

import vAdEngine.VservInterface;
import vAdEngine.VservManager;

public class DRMMidlet extends DRMMidlet2 implements DRMI,VservInterface{
	/**
	 * DRM interface example code
	 */
	
	//controls whether the game is running or not
	private boolean gameIsActive = false;
	
	public static DRMMidlet midlet;
	
	public DRMCanvas theDRMCanvas = null;

	
	/**
	* We're not doing Ad-Requests on Midlet Constructor.
	* Perpetuum Mobile Constructor takes a DRMMidlet reference as parameter 
	* and shall be called within this constructor as below
	*/
	public DRMMidlet(){
		
		//don't call it if an instance has already been created
		try{
			// FASTTrigger.midlet is static, so a trigger is built only once per VM. Any exception
			// is swallowed so the constructor always reaches the property reads and resumeRequest.
			if (FASTTrigger.midlet == null){
				new FASTTrigger(this);
			}
		} catch (Exception e){
			//safety measure, in case some heinous thing happens. 
		}
		
		//a developer can set debug = false for production
		String isItDebug = this.getAppProperty("FAST-debug");
		// FAST-debug only changes isDebug when the property exists. The exact value
		// "perpetuum-debug" turns it on, any other value turns it off, and an absent property
		// leaves the previous value.
		if (isItDebug != null){
			if (isItDebug.equals("perpetuum-debug")){
				FASTTrigger.isDebug = true;
			} else{
				FASTTrigger.isDebug = false;
			}
		}
		//a developer can set this to perpetuum-no to stop the perpetuum mobile from pausing the application and resuming on ad display
		String pauseOnAd = this.getAppProperty("FAST-pauseOnAd");
		// Only the exact value "perpetuum-no" clears the flag. Absent or other values keep
		// whatever FASTTrigger already holds.
		if (pauseOnAd != null){
			if (pauseOnAd.equals("perpetuum-no")){
				FASTTrigger.shallPauseAndResumeGameOnAd = false;
			} 
		}
		//a developer can set the perperuum mobile to use dialog or use textbox for user interaction
		String excludeDialog = this.getAppProperty("FAST-excludeDialog");
		if (excludeDialog != null){
			if (excludeDialog.equals("perpetuum-yes")){
				FASTTrigger.shallShowDialog = false;
			} 
		}
		

		
		if (FASTTrigger.isDebug) System.out.println("DRM-create");
		
		midlet = this;

		// The static reference is set first, so code running after the platform answers this
		// request can reach the midlet.
		this.resumeRequest();
	}
	
	/**
	 * Marks the game as active and starts it
	 */
	public void DRMStartGame(){
		gameIsActive = true;
		// gameIsActive must be set before startApp, or startApp would take the first-start branch
		// and show the start ad again.
		startApp();

	}
	
	
	/**
	 * when the game session is just starting, this method is called.
	 * with the code below, we run the game session ignoring ad-triggers
	 * check if not running
	 */
	public void startApp(){
		if (gameIsActive){
			if (FASTTrigger.isDebug) System.out.println("DRM-startApp, we are active");
			// While a dialog is open, startApp returns without resuming. The resume then comes
			// from resumeMainApp or startMainApp, which clear isInDialog.
			if (FASTTrigger.isInDialog){
				if (FASTTrigger.isDebug) System.out.println("We are inside dialog while game is active, ignore return");
				return;
			}
			if (FASTTrigger.isDebug) System.out.println("DRM-startApp. We did start from trigger");
			try{
				resumeGame();
			} catch (Exception e){
				System.out.println("DRMMidlet, startApp error");
				//do nothing, game is over anyway.
			}
		} else {
			/*
			This is what happens on start:
			1) New DRM canvas is told to start and then it displays the new Vserv ad
			2) Vserv pilot calls inside the DRMMIdlet for the ad
			3) On vservReady, the publisher can handle the ad accordingly: draw it on screen or maybe inform the user other than with the ad. 
			4) Vserv notifies the pilot when the ad is closed, then the pilot notifies the DRMMidlet wrapper and only then we can resume the game.
			We are loading an ad ignoring triggers, then if ad times out or is terminated by user input, we startGame		
			*/

			if (FASTTrigger.isDebug) System.out.println("DRM-startApp. This is the 1st time we are here, start DRM interface");
			if (FASTTrigger.isInDialog){
				if (FASTTrigger.isDebug) System.out.println("We are inside dialog while game is innactive, ignore return");
				return;
			}
			DRMCanvas newCanvas = new DRMCanvas(this);
			Display.getDisplay(this).setCurrent(newCanvas);
			newCanvas.start();
		}
	}
	
	public void pauseApp(){
		if (FASTTrigger.isDebug) System.out.println("DRM-pauseApp. gameIsActive: " + gameIsActive);
		// Before the game is active, platform pauses are ignored, so a pause during the start ad
		// does not reach pauseGame.
		if (gameIsActive){
			pauseGame();
		} else{
			if (FASTTrigger.isDebug) System.out.println("DRM-pauseApp, do nothing");
		}
	}
	
	public void destroyApp(boolean _unconditional){
		if (FASTTrigger.isDebug) System.out.println("DRMMIdlet. destroyApp");
		if (FASTTrigger.isDebug) System.out.println("DRMMIdlet. Is unconditional? " + _unconditional);
		// quitting must be true before end() so loadVservAd picks the "end" position and skips the
		// global ignore timer.
		unconditional = _unconditional;
		quitting = true;
		DRMCanvas drm = new DRMCanvas(this);
		Display.getDisplay(this).setCurrent(drm);
		drm.end();
		
	}
	
	
	private boolean quitting = false, unconditional, immediatequit = false;

	
	
	
	/**
	 * This is the method which should be called when we want to quit the game
	 * shall only be quit because of actual application closing
	 */
	public void DRMIQuit(){
		if (FASTTrigger.isDebug) System.out.println("DRMIQuit");
		if (FASTTrigger.isDebug) System.out.println("DRMIQuit. is Immediate quit? " + immediatequit);
		if (FASTTrigger.isDebug) System.out.println("DRMIQuit. is gameIsActive ? " + gameIsActive);
		if (FASTTrigger.isDebug) System.out.println("DRMIQuit. is Quitting ? " + quitting);

		// immediatequit is set only by DRMQuit for an active game. The quitting check keeps a
		// second call from showing the end ad twice.
		if (immediatequit){
			this.notifyDestroyed();
		} else if (!quitting){
			if (gameIsActive){
				//not quitting yet, go through destroyApp to show the end ad
				destroyApp(false);
			}
		}
	}
	
	public void DRMQuit(){
		// All static state is reset so a later instance in the same VM starts fresh. For example,
		// a null FASTTrigger.midlet lets the next constructor build a new trigger.
		FASTTrigger.FASTGlobalIgnore = true;


		if (FASTTrigger.isDebug) System.out.println("DRMQuit. is gameIsActive?" + gameIsActive);
		if (gameIsActive){
			immediatequit = true;
			quitGame();
		}
		DRMCanvas.isFirstStart = true;
		
		FASTTrigger.drmInterface = null;
		FASTTrigger.midlet = null;
		FASTTrigger.isInDialog = false;
		FASTTrigger.theFASTTriggerInstance = null;
		FASTTrigger.theTriggerUnits = null;
		theDRMCanvas = null;
		midlet = null;
		FASTTrigger.isDebug = false;
		
		this.notifyDestroyed();
	}
	
	private void resumeGame(){
		if (FASTTrigger.isDebug) System.out.println("aa() inside DRMMidlet");
		/* Put your game resume code here
		
		Please note that this method is called when an internal Perpetuum Mobile dialog closes.
		*/
	}
	
	private void pauseGame(){
		if (FASTTrigger.isDebug) System.out.println("pa() inside DRMMidlet");
		/* Put your game pause code here
		*/
	}
	private void quitGame(){
		if (FASTTrigger.isDebug) System.out.println("pa() inside DRMMidlet");
		
		/* Put your game exit code here
		
		Stop the main game loop when the user quits the application
		*/

	}

	public void DRMRun(){
		/* leave this method empty
		*/
	}
	
	public void constructorMainApp(){
		/* MIDLET Constructor of the main game code, left empty here
		*/
	}
	
	public void startMainApp(){
		FASTTrigger.isInDialog = false;
		if (FASTTrigger.isDebug) System.out.println("DRMMidlet, startMainApp()");
		//returning from the ad, we need to start the application for real now
		theDRMCanvas.returnFromAdStartOrEnd();
		// This depends on loadVservAd having stored the canvas. Clearing it means each ad return
		// is handled only once.
		theDRMCanvas = null;
		
	}
	
	public void resumeMainApp(){
		FASTTrigger.isInDialog = false;
		if (FASTTrigger.isDebug) System.out.println("DRMMidlet, resumeMainApp()");
		if (this.gameIsActive){
			//game is active: restore the saved game display and resume
			if (FASTTrigger.isDebug) System.out.println("DRMMidlet. resumeMainApp() and we are active. is the saved display null?: " + (theDRMCanvas.getTheSavedGameDisplay() == null));
			if (theDRMCanvas.getTheSavedGameDisplay() != null){
				Display.getDisplay(this).setCurrent(theDRMCanvas.getTheSavedGameDisplay());
			}
			resumeGame();
		} else {
			//game not active yet, return from the start or end ad
			theDRMCanvas.returnFromAdStartOrEnd();
		}
		theDRMCanvas = null;
	}
	
	public void pauseTheAppNow(){
		if (FASTTrigger.shallPauseAndResumeGameOnAd){
			//only call it if the developer has not disabled this behavior
			pauseApp();
		}
	}
public void loadVservAd(DRMCanvas theCanvas){
		
		if (FASTTrigger.isDebug) System.out.println("DRMMidlet. loadVservAd(). active = " + gameIsActive);
		
		if (!quitting){
			// No global ignore timer is started for the end ad.
			FASTTrigger.theFASTTriggerInstance.startGlobalIgnoreTimer();
		}
		
		try {
			theDRMCanvas = theCanvas;
			
		
			//the bellow three lines get the ad set-up
			Hashtable vservConfigTableAd = new Hashtable();
			
			String theAdId = getAppProperty("FAST-GameID");
			// An id that is null or shorter than 3 characters ends the app, but only outside debug
			// mode. In debug mode loading goes on.
			if ((theAdId == null) || (theAdId.length() < 3)){
				//the developer has not set up the ad id, exit the app
				
				if (!FASTTrigger.isDebug){
					this.notifyDestroyed();
					return;
				}
			}
			
			if (theAdId != null) vservConfigTableAd.put("zoneId", theAdId);
			vservConfigTableAd.put("viewMandatory", "true");
			String positionToLoad = "";
			// Quitting takes precedence over activity, so an active game that quits loads "end",
			// not "mid".
			if (quitting){
				positionToLoad = "end";
				//end ad displays when the user quits the game
			} else if (gameIsActive){
				positionToLoad = "mid";
			} else {
				positionToLoad = "start";
			}
			
			if (FASTTrigger.isDebug) System.out.println("loadVservAd. Loading position : " + positionToLoad);
			
			vservConfigTableAd.put("showAt",positionToLoad);
			//VservManager have to be created with a parent class of type VservInterface
			new VservManager(this, vservConfigTableAd);

		}catch(Exception e) {
				System.out.println("LoadVservAd Exception");
				e.printStackTrace();
			}
	}
}
