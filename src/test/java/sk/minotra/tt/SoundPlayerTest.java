/*
 * Plays one sound on a one-channel SoundPlayer and checks, by reading the Player held on that
 * channel, when play creates, reuses or withholds a Player, while play returns true every time.
 */
package sk.minotra.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static support.Emulator.player;

import javax.microedition.media.Player;
import org.junit.Test;

public class SoundPlayerTest {

    @Test
    public void sameSoundRewindsMusicStartsNothingAndDisableOrMuteSilences() {
        SoundPlayer soundPlayer = new SoundPlayer(1);
        soundPlayer.load(Resources.soundFiles, Resources.soundTypes, new byte[] {0});
        assertTrue(soundPlayer.play(0, 0));
        Player first = player(soundPlayer);
        assertTrue(soundPlayer.play(0, 0));
        // A second play of the same sound keeps the same Player object on the channel, and that
        // Player stays started.
        assertSame(first, player(soundPlayer));
        assertEquals(Player.STARTED, first.getState());

        soundPlayer.disable(true);
        assertNull(player(soundPlayer));
        // While disabled, play still returns true but puts no Player on the channel.
        assertTrue(soundPlayer.play(0, 0));
        assertNull(player(soundPlayer));
        soundPlayer.disable(false);
        soundPlayer.setVolume(0, 0);
        assertTrue(soundPlayer.play(0, 0));
        assertNull(player(soundPlayer));
        soundPlayer.setVolume(0, 100);
        assertTrue(soundPlayer.play(0, 0));
        assertNotNull(player(soundPlayer));

        SoundPlayer music = new SoundPlayer(1);
        // Loaded with 1 in place of 0 in the byte array, play returns true yet the channel stays
        // empty.
        music.load(Resources.soundFiles, Resources.soundTypes, new byte[] {1});
        assertTrue(music.play(0, 0));
        assertNull(player(music));
    }
}
