package sk.minotra.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static support.Emulator.player;

import javax.microedition.media.Player;
import org.junit.Test;

public class SoundPlayerTest {

    private final SoundPlayer soundPlayer = new SoundPlayer(1);

    @Test
    public void playingTheSameSoundAgainRewindsItsPlayer() throws Exception {
        soundPlayer.load(Resources.soundFiles, Resources.soundTypes, new byte[] {0});
        assertTrue(soundPlayer.play(0, 0));
        Player first = player(soundPlayer);

        assertTrue(soundPlayer.play(0, 0));
        assertSame(first, player(soundPlayer));
        assertEquals(Player.STARTED, first.getState());
    }

    @Test
    public void musicFlaggedSoundStartsNothing() throws Exception {
        soundPlayer.load(Resources.soundFiles, Resources.soundTypes, new byte[] {1});

        assertTrue(soundPlayer.play(0, 0));
        assertNull(player(soundPlayer));
    }

    @Test
    public void disableStopsTheSoundAndSilencesLaterPlays() throws Exception {
        soundPlayer.load(Resources.soundFiles, Resources.soundTypes, new byte[] {0});
        soundPlayer.play(0, 0);

        soundPlayer.disable(true);
        assertNull(player(soundPlayer));
        assertTrue(soundPlayer.play(0, 0));
        assertNull(player(soundPlayer));
    }
}
