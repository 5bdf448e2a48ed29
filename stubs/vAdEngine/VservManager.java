/*
 * Stand-in for the ad SDK's manager, which cannot be had here. It shows no ad: it prints the
 * request and, on a thread of its own, hands control back as the SDK does when its ad closes,
 * after the time an ad would be on screen. The wrapper relies on that time: DRMCanvas.start pauses
 * the game only after it has asked for the mid-game ad.
 */
package vAdEngine;

import java.util.Hashtable;

public class VservManager implements Runnable {

    private static final long AD_TIME = 500;

    private final VservInterface midlet;
    private final Hashtable config;

    /**
     * The config holds zoneId, viewMandatory and showAt ("start", "mid" or "end").
     */
    public VservManager(VservInterface midlet, Hashtable config) {
        this.midlet = midlet;
        this.config = config;
        System.out.println("Ad stand-in: zone " + config.get("zoneId") + ", showAt " + config.get("showAt"));
        new Thread(this).start();
    }

    public void run() {
        try {
            Thread.sleep(AD_TIME);
        } catch (InterruptedException e) {
        }
        if ("mid".equals(config.get("showAt"))) {
            midlet.resumeMainApp();
        } else {
            midlet.startMainApp();
        }
    }
}
