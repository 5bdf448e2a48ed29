/*
 * Stand-in for the ad SDK's callback interface, which cannot be had here: the calls that
 * VservManager makes back into the MIDlet once its ad is over.
 */
package vAdEngine;

public interface VservInterface {

    void startMainApp();

    void resumeMainApp();
}
