/*
 * Keeps the sound switch, on at start, shared by screens and tests.
 */
package sk.minotra.tt;

public final class Settings {

    public static boolean musicOn = true;
}
