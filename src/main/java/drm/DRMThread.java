package drm;

/**
 * *
 * ****************************************************************************
 * A DRM internal thread class which has an instance of the interface class and running in its own thread. The
 * DRMRun function is then called from run()
 * ****************************************************************************
 */
public class DRMThread extends Thread {

    /**
     * Static, so each new DRMThread replaces the reference for every instance; run() calls the
     * interface that was set last.
     */
    public static DRMI midlet; /* Reference to the MIDlet running the thread */

    /**
     * *
     * ****************************************************************************
     * The constructor. A DRMI instance is given as parameter. The DRMRun
     * function is then called from within a thread.
     * ****************************************************************************
     */
    public DRMThread(DRMI _midlet) {
        midlet = _midlet;
    }

    public void run() {
        midlet.DRMRun();
    }
}
