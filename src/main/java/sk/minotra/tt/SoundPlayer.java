/*
 * Plays sounds stored as resources through a single MMAPI Player slot. load records parallel
 * arrays of resource names, MIME type indexes and flag bytes. play creates and realizes a Player
 * for the requested index, or rewinds the one already in use, then loops it without end. stopAll,
 * disable and a repeated load release the slot. Sounds whose flag's low bit is set count as music,
 * and play skips them.
 */
package sk.minotra.tt;

import drm.FASTTrigger;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
  /**
   * A sound's mimeTypeIndexes entry selects from this table: 0 for MIDI, 1 for WAV.
   */
  private static final String[] MIME_TYPES = { "audio/midi", "audio/x-wav" };

  private String[] resourceNames;
  private byte[] mimeTypeIndexes;
  private byte[] flags;
  private boolean enabled = true;

  private boolean loaded;

  /**
   * The volume, player and playing-index arrays each hold one element, and every access uses slot
   * 0.
   */
  private int[] volumes = new int[1];

  private Player[] players = new Player[1];

  private int[] playingIndex = new int[1];

  public SoundPlayer(int numChannels)
  {
    //only one channel is used
    int channels = 1;

    // channels starts at 1, so the body runs exactly once: slot 0 gets volume 100 and playing
    // index -1, meaning nothing is playing.
    while (channels-- != 0)
    {
      volumes[0] = 100;

      playingIndex[0] = -1;
    }
  }

  private Player createPlayer(Player player, String resourceName, int index)
  {
    try
    {
      InputStream inputStream = getClass().getResourceAsStream(resourceName);

      //FAST trigger check
      FASTTrigger.triggerCheck(resourceName);


      player = Manager.createPlayer(inputStream, MIME_TYPES[index]);

      player.realize();

      return player;
    }
    catch (Throwable t)
    {
      // On any failure the partly built player, if there is one, is closed, and the method returns
      // null.
      if (player != null) player.close();
    }
    return null;
  }

  public final boolean load(String[] resourceNames, byte[] mimeTypeIndexes, byte[] flags)
  {
    if (loaded)
    {
      // On reload, the current sound is stopped if its index falls within the old flags array.
      for (int i = 0; i < this.flags.length; i++)
        if (playingIndex[0] == i)
        {
          playingIndex[0] = -1;
          stopPlayer(0);
        }
      this.flags = null;
      loaded = false;
    }

    this.flags = flags;
    this.resourceNames = resourceNames;
    this.mimeTypeIndexes = mimeTypeIndexes;
    return loaded = true;
  }

  public final int getFlag(int index)
  {
    // Only bit 0 is read, so a flag byte of 3 gives 1 and a flag byte of 2 gives 0.
    return ((flags[index] & 0x1) == 0 ? 0 : 1);
  }

  public final boolean play(int sndIndex, int channel)
  {
    if (enabled)
      if (loaded)
      {

        boolean isMusic = (flags[sndIndex] & 0x1) != 0;

        if (!isMusic)
        {
          // With volume 0 the call reports success without playing anything.
          if (volumes[0] == 0) return true;

          // A different sound releases the old player and builds a new one; the same sound reuses
          // its player, stopped and repositioned.
          if (playingIndex[0] != sndIndex)
          {
            stopPlayer(0);

            players[0] = createPlayer(players[0], resourceNames[sndIndex], mimeTypeIndexes[sndIndex]);
          }
          else
          {
            try
            {
              players[0].stop();

              players[0].setMediaTime(-1L);
            }
            catch (Throwable t)
            {
            }
          }

          // A failed creation returns false, and the playing index stays -1 because stopPlayer has
          // reset it.
          if (players[0] == null) return false;

          // In MMAPI a loop count of -1 repeats the sound until it is stopped.
          players[0].setLoopCount(-1);

          try
          {
            players[0].prefetch();
            players[0].start();
          }
          catch (Throwable t)
          {
            playingIndex[0] = -1;
            return false;
          }
          playingIndex[0] = sndIndex;
        }

      }
    // The result is also true when the player is disabled, not loaded, or the sound is music.
    return true;
  }

  public final void stopAll()
  {
    for (int i = 0; i < 1; i++)
      stopPlayer(i);
  }

  private void stopPlayer(int index)
  {
    if (players[index] == null) return;

    int state = 0;
    try {
      state = players[index].getState();
      // Stop errors are ignored so that close still runs.
      if ((state == Player.PREFETCHED) || (state == Player.STARTED)) players[index].stop();
    }
    catch (Throwable t) {
    }
    // The slot is closed and emptied even if stop failed, so a later play always builds a fresh
    // player.
    players[index].close();
    players[index] = null;
    playingIndex[index] = -1;
  }

  public final void disable(boolean disable)
  {
    // After disable(true), play returns true without playing anything.
    enabled = !disable;
    stopAll();
  }

  public final void setVolume(int channel, int volume)
  {
    // The volume is stored every time but applied at once only to a started player; otherwise play
    // reads the stored value only to check for zero.
    volumes[channel] = volume;
    Player plr = players[channel];
    if (plr != null) {
      if (plr.getState() == Player.STARTED)
      {
        VolumeControl volControl = (VolumeControl)plr.getControl("VolumeControl");
        // getControl may return null when the player has no volume control, in which case the
        // level is left unchanged.
        if (volControl != null) volControl.setLevel(volumes[channel]);
      }
    }
  }
}
