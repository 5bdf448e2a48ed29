/*
 * Stand-in for the ad SDK's manager, which cannot be had here. It shows no ad: it prints the
 * request and, on a thread of its own, hands control back as the SDK does when its ad closes.
 */
package vAdEngine;

import java.util.Hashtable;

public class VservManager implements Runnable {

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
        if ("mid".equals(config.get("showAt"))) {
            midlet.resumeMainApp();
        } else {
            midlet.startMainApp();
        }
    }
}
