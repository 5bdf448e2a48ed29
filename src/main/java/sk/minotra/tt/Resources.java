package sk.minotra.tt;

/**
 * The sounds that SoundPlayer loads. A type indexes SoundPlayer's MIME types (0 MIDI, 1 WAV); bit
 * 0 of a flag marks music, which SoundPlayer does not play, and is also the channel that
 * MyApplication sets the volume of, so it stays clear for the one channel there is.
 */
public final class Resources {

    public static final String[] soundFiles = { "/sound.mid" };
    public static final byte[] soundTypes = { 0 };
    public static final byte[] soundFlags = { 0 };
    public static final int soundIndex = 0;
}
