/*
 * Maps each id constant to a fixed string by array index.
 */
package sk.minotra.tt;

/**
 * The game's text table.
 */
public final class Texts {

    public static final int LOADING = 0;
    public static final int SOUND_ON = 1;
    public static final int SOUND_OFF = 2;
    public static final int EXIT = 3;

    private static final String[] texts = { "Loading...", "Sound: on", "Sound: off", "Exit" };

    public static String get(int id) {
        // The ids must equal their strings' positions; any other id throws
        // ArrayIndexOutOfBoundsException.
        return texts[id];
    }
}
