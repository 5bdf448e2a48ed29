package drm;

/**
 * *
 * ****************************************************************************
 * The interface to implement the functions in the main DRMMidlet
 * ****************************************************************************
 */
public abstract interface DRMI {

    public abstract void DRMStartGame();
    public abstract void DRMQuit();
    public abstract void DRMIQuit();
    public abstract void DRMRun();
    /**
     * The implementing class must also extend MIDlet, because FASTTrigger casts this interface to
     * MIDlet.
     */
    public abstract void loadVservAd(DRMCanvas _DRMCanvas);
    public abstract void pauseTheAppNow();
}
