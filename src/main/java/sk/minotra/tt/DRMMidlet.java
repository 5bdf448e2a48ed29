/*
 * Wraps the game's MIDlet lifecycle around a DRM canvas and ad flow. The constructor ensures a
 * FASTTrigger exists, copies three FAST-* application properties into FASTTrigger static flags,
 * publishes itself in the static midlet field and asks to become active. Until DRMStartGame sets
 * gameIsActive, startApp shows a fresh DRMCanvas. After that, startApp, pauseApp and DRMQuit
 * forward to the inherited game session. destroyApp shows a closing canvas instead of exiting, and
 * the real exit happens later through DRMQuit or DRMIQuit. loadVservAd stores the calling canvas
 * and requests a start, mid or end ad. startMainApp and resumeMainApp are the return paths that
 * hand control back.
 */
package sk.minotra.tt;

import drm.DRMCanvas;
import drm.DRMI;
import drm.FASTTrigger;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDletStateChangeException;

import vAdEngine.VservInterface;
import vAdEngine.VservManager;

public class DRMMidlet extends MyApplication implements DRMI, VservInterface {

    /**
     * False until DRMStartGame runs; it picks the DRM-canvas path or the game path in startApp,
     * pauseApp, DRMIQuit, resumeMainApp and loadVservAd.
     */
    private boolean gameIsActive = false;
    public static DRMMidlet midlet;
    /**
     * Set by loadVservAd and read then nulled by startMainApp and resumeMainApp, so one of those
     * return calls must follow a loadVservAd call on this instance.
     */
    public DRMCanvas theDRMCanvas = null;
    /**
     * Recorded by destroyApp and later passed on to the superclass by destroyGameSession; it stays
     * false if destroyApp never ran.
     */
    private boolean unconditional;

    public DRMMidlet() {

        try {
            // A trigger is built only when none is registered; any exception from building it is
            // swallowed and construction continues.
            if (FASTTrigger.midlet == null) {
                new FASTTrigger(this);
            }
        } catch (Exception badIdea) {
        }

    //debug

        String isItDebug = getAppProperty("FAST-debug");
        // Only the exact value "perpetuum-debug" turns debugging on, and any other value turns it
        // off; an absent property leaves the flag unchanged.
        if (isItDebug != null) {
            if (isItDebug.equals("perpetuum-debug")) {
                FASTTrigger.isDebug = true;
            } else {
                FASTTrigger.isDebug = false;
            }
        }

    //pause on ads?

        String pauseOnAd = getAppProperty("FAST-pauseOnAd");
        // Only "perpetuum-no" changes this flag, setting it to false; nothing in this constructor
        // sets it to true.
        if (pauseOnAd != null) {
            if (pauseOnAd.equals("perpetuum-no")) {
                FASTTrigger.shallPauseAndResumeGameOnAd = false;
            }
        }

    //show dialog?

        String excludeDialog = getAppProperty("FAST-excludeDialog");
        if (excludeDialog != null) {
            if (excludeDialog.equals("perpetuum-yes")) {
                FASTTrigger.shallShowDialog = false;
            }
        }

        if (FASTTrigger.isDebug) {
            System.out.println("DRM-create");
        }

        midlet = this;

        // MIDlet.resumeRequest asks the application manager to move this MIDlet into the active
        // state, which leads to startApp.
        resumeRequest();
    }

    public void DRMStartGame() {
        // The flag is set before calling startApp so that startApp takes the game branch and runs
        // startGameSession.
        gameIsActive = true;
        this.startApp();
    }

    public void startApp() {
        if (gameIsActive) {
            if (FASTTrigger.isDebug) {
                System.out.println("DRM-startApp, we are active");
            }

            //a dialog is showing: do not resume the game

            if (FASTTrigger.isInDialog) {
                // While an ad or dialog is open the resume is ignored; resumeMainApp restarts the
                // session once the dialog returns.
                if (FASTTrigger.isDebug) {
                    System.out.println("We are inside dialog while game is active, ignore return");
                }
            } else {
                if (FASTTrigger.isDebug) {
                    System.out.println("DRM-startApp. We did start from trigger");
                }
                try {
                    startGameSession();
                } catch (Exception manyExceptions) {
                    System.out.println("DRMMidlet, startApp error");
                }
            }
        } else {
            //first start: show the DRM interface

            if (FASTTrigger.isDebug) {
                System.out.println("DRM-startApp. This is the 1st time we are here, start DRM interface");
            }

            if (FASTTrigger.isInDialog) {
                if (FASTTrigger.isDebug) {
                    System.out.println("We are inside dialog while game is innactive, ignore return");
                }
            } else {
                // A new canvas is created on each inactive start rather than reusing theDRMCanvas.
                DRMCanvas newCanvas = new DRMCanvas(this);
                Display.getDisplay(this).setCurrent(newCanvas);
                newCanvas.start();
            }
        }
    }

    public void pauseApp() {
        if (FASTTrigger.isDebug) {
            System.out.println("DRM-pauseApp. gameIsActive: " + gameIsActive);
        }
        // Before the game starts there is no session to pause, so only the active case forwards to
        // the superclass.
        if (gameIsActive) {
            pauseGameSession();
        } else {
            //not active: do nothing
            if (FASTTrigger.isDebug) {
                System.out.println("DRM-pauseApp, do nothing");
            }
        }
    }

    //Shows the closing DRM canvas instead of destroying right away

    public void destroyApp(boolean _unconditional) {
        if (FASTTrigger.isDebug) {
            System.out.println("DRMMIdlet. destroyApp");
            System.out.println("DRMMIdlet. Is unconditional? " + _unconditional);
        }

        // Both values are set before end() runs. quitting makes loadVservAd choose the "end"
        // position and skip the ignore timer, and it stops DRMIQuit from re-entering destroyApp.
        unconditional = _unconditional;
        quitting = true;

        DRMCanvas drm = new DRMCanvas(this);
        Display.getDisplay(this).setCurrent(drm);
        drm.end();
    }

    private boolean quitting = false;
    private boolean immediatequit = false;

    public void DRMIQuit() {
        if (FASTTrigger.isDebug) {
            System.out.println("DRMIQuit");
            System.out.println("DRMIQuit. is Immediate quit? " + immediatequit);
            System.out.println("DRMIQuit. is gameIsActive ? " + gameIsActive);
            System.out.println("DRMIQuit. is Quitting ? " + quitting);
        }

        // An immediate quit is only armed by DRMQuit while the game is active. Otherwise a
        // running, not yet quitting game starts the closing sequence through destroyApp(false),
        // and an inactive game does nothing here.
        if (immediatequit) {
            notifyDestroyed();
        } else if (quitting == false && gameIsActive == true) {
            destroyApp(false);
        }
    }

    public void DRMQuit() {

        // The global ignore flag is raised before teardown begins.
        FASTTrigger.FASTGlobalIgnore = true;

        if (FASTTrigger.isDebug) {
            System.out.println("DRMQuit. is gameIsActive?" + gameIsActive);
        }

        if (gameIsActive) {
            // Setting immediatequit before the session is destroyed makes any later DRMIQuit exit
            // at once instead of starting destroyApp.
            immediatequit = true;
            destroyGameSession();
        }

        // Resetting these statics makes a later instance in the same VM behave like a first
        // launch; isFirstStart being true makes the next startGameSession reinitialize everything.
        DRMCanvas.isFirstStart = true;
        FASTTrigger.drmInterface = null;
        FASTTrigger.midlet = null;
        FASTTrigger.isInDialog = false;
        FASTTrigger.theFASTTriggerInstance = null;
        FASTTrigger.theTriggerUnits = null;
        theDRMCanvas = null;

        midlet = null;
        FASTTrigger.isDebug = false;
        notifyDestroyed();
    }

//--------------

    private void startGameSession() {
        if (FASTTrigger.isDebug) {
            System.out.println("aa() inside DRMMidlet");
        }
        try {
            // The first start resets the statics, runs the superclass initialization and sets the
            // go-ahead flag, without which MyApplication.startApp returns at once, then starts the
            // game. Later starts rerun super.startApp only when the game is meant to pause and
            // resume around ads.
            if (DRMCanvas.isFirstStart) {
                if (FASTTrigger.isDebug) {
                    System.out.println("sa() first start");
                }
                MyApplication.FASTClassInitializer();
                super.initializeConstructor();
                super.FASTGoAheadAndStartApp = true;
                super.startApp();
                // This is cleared only after super.startApp returns normally; if it throws, the
                // next call runs the full initialization again.
                DRMCanvas.isFirstStart = false;
            } else if (FASTTrigger.shallPauseAndResumeGameOnAd) {
                super.startApp();
            }
        } catch (Exception ex) {
            System.out.println("APP-error");
            ex.printStackTrace();
        }
    }

    private void pauseGameSession() {
        if (FASTTrigger.isDebug) {
            System.out.println("pa() inside DRMMidlet");
        }
        super.pauseApp();
    }

    private void destroyGameSession() {
        if (FASTTrigger.isDebug) {
            System.out.println("pa() inside DRMMidlet");
        }
        try {
            super.destroyApp(unconditional);
        } catch (MIDletStateChangeException ex) {
            ex.printStackTrace();
        }
    }

//--------------

    public void DRMRun() {
        try {
            // super.startApp does nothing here unless startGameSession has already set the
            // go-ahead flag.
            super.startApp();
        } catch (Exception ex) {
            System.out.println("APP-error");
            ex.printStackTrace();
        }
    }
//------------

    public void constructorMainApp() {
    }

    //----- FAST VIDEO DIALOGRETURN -----

       public void startMainApp() {

        // Clearing isInDialog first lets the next startApp call act instead of being ignored.
        FASTTrigger.isInDialog = false;

        if (FASTTrigger.isDebug) {
            System.out.println("DRMMidlet, startMainApp()");
        }

        theDRMCanvas.returnFromAdStartOrEnd();
        theDRMCanvas = null;
    }

    //----- FAST DIALOG RETURN -------------------
        public void resumeMainApp() {

        FASTTrigger.isInDialog = false;

        if (FASTTrigger.isDebug) {
            System.out.println("DRMMidlet, resumeMainApp()");
        }

        if (gameIsActive) {

            //return to the game session, restoring its saved display

            if (FASTTrigger.isDebug) {
                System.out.println("DRMMidlet. resumeMainApp() and we are active. is the saved display null?: " + (theDRMCanvas.getTheSavedGameDisplay() == null));
            }

            // The saved game display is restored before the session restarts, so the game
            // reappears in place of the ad canvas.
            if (theDRMCanvas.getTheSavedGameDisplay() != null) {
                Display.getDisplay(this).setCurrent(theDRMCanvas.getTheSavedGameDisplay());
            }

            startGameSession();

        } else {
            theDRMCanvas.returnFromAdStartOrEnd();
            }
            // This line is outside the if/else and runs in both branches.
            theDRMCanvas = null;
        }


    public void pauseTheAppNow() {

        // The call has two gates: this ad setting first, then the gameIsActive check inside
        // pauseApp.
        if (FASTTrigger.shallPauseAndResumeGameOnAd) {
            pauseApp();
        }
    }

    //----------------------

    public void loadVservAd(DRMCanvas theCanvas) {

        if (FASTTrigger.isDebug) {
            System.out.println("DRMMidlet. loadVservAd(). active = " + gameIsActive);
        }

        //start ignoring
        if (quitting == false) {
            // No timer is started during the closing sequence. theFASTTriggerInstance must be
            // non-null here, and DRMQuit clears it.
            FASTTrigger.theFASTTriggerInstance.startGlobalIgnoreTimer();
        }

        try {

            theDRMCanvas = theCanvas;

            Hashtable vservConfigTableAd = new Hashtable();

            //get the ID

            String theAdId = getAppProperty("FAST-GameID");

            // A null ID, or one shorter than three characters, exits at once unless debugging. In
            // debug mode a null ID just omits zoneId, while a short ID such as "ab" is still
            // passed on.
            if (theAdId == null || theAdId.length() < 3) {

                //invalid ID: quit unless debugging

                if (FASTTrigger.isDebug == false) {
                    notifyDestroyed();
                    return;
                }
            }

            if (theAdId != null) {
                vservConfigTableAd.put("zoneId", theAdId);
            }

            vservConfigTableAd.put("viewMandatory", "true");

            //decide which ad position to show
            String positionToLoad = "";
            // quitting is tested first, so quitting after the game has started asks for "end"
            // rather than "mid".
            if (quitting) {
                positionToLoad = "end";
            } else if (gameIsActive) {
                positionToLoad = "mid";
            } else {
                positionToLoad = "start";
            }

            if (FASTTrigger.isDebug) {
                System.out.println("loadVservAd. Loading position : " + positionToLoad);
            }

            vservConfigTableAd.put("showAt", positionToLoad);

            // The manager is not kept; it receives this object as its VservInterface.
            new VservManager(this, vservConfigTableAd);

        } catch (Exception ex) {
            System.out.println("LoadVservAd Exception");
            ex.printStackTrace();
        }
    }
}
