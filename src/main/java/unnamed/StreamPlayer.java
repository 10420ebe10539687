/*
 * Plays audio from a StreamBuffer on a high-priority worker thread using up to two MMAPI players.
 * run waits for buffered data, then builds player1. In chain mode 0 each built player starts at
 * once, and every end of media rebuilds player1 from the next drained chunk. In mode 1 the two
 * players alternate, one prefetching while the other plays. Status and errors go to the
 * RadioScreen callback.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class StreamPlayer extends WorkerThread implements PlayerListener
{
    private Player player1;
    private Player player2;

    private StreamBuffer buffer;
    /**
     * 0 replays player1 chunk by chunk; 1 alternates two players. For any other value run builds
     * player1 but never starts it.
     */
    private int chainMode;
    /**
     * Kept so every newly created player starts at the current level, 0 to 100 as VolumeControl
     * defines.
     */
    private int volume = 80;
    private RadioScreen callback;

    public StreamPlayer(RadioScreen callback, StreamBuffer buffer, int chainMode, int volume)
    {
        this.callback = callback;
        this.buffer = buffer;
        this.chainMode = chainMode;
        this.volume = volume;
    }

    public final void start()
    {
        this.thread.setPriority(Thread.MAX_PRIORITY);
        super.start();
    }

    private void notifyStatus(String status)
    {
        if (this.callback == null)
        {
            return;
        }

        this.callback.logStatus(status);
    }

    public final void setVolume(int value)
    {
        // Stored first so players created later start at this level, then applied to any existing
        // player.
        this.volume = value;

        if (this.player1 != null)
        {
            Logger.log("player1 volume: " + value);
            ((VolumeControl) player1.getControl("VolumeControl")).setLevel(value);
        }

        if (this.player2 != null)
        {
            Logger.log("player2 volume: " + value);
            ((VolumeControl) player2.getControl("VolumeControl")).setLevel(value);
        }
    }

    public final void stop()
    {
        super.stop();
        try
        {
            if (this.player1 != null)
            {
                releasePlayer(player1);
            }

            if (this.player2 != null)
            {
                releasePlayer(player2);
            }
        }
        catch (Exception ex)
        {
            notifyError("Cannot stop player: " + ex.getMessage());
        }
    }

    /**
     * Moves the player down its lifecycle one state at a time: STARTED to PREFETCHED by stop,
     * PREFETCHED to REALIZED by deallocate, then close from REALIZED or UNREALIZED. The state is
     * read again after each step, so a player in any of these states ends closed.
     */
    private void releasePlayer(Player player)
    {
        try
        {
            if (player != null)
            {
                if (player.getState() == Player.STARTED)
                {
                    player.stop();
                }

                if (player.getState() == Player.PREFETCHED)
                {
                    player.deallocate();
                }

                if ((player.getState() == Player.REALIZED) || (player.getState() == Player.UNREALIZED))
                {
                    player.close();
                }

                Logger.log("Clearing player resourses..");
                long free1 = Runtime.getRuntime().freeMemory();
                Logger.log("Free memory(before) - " + free1);
                System.gc();
                long free2 = Runtime.getRuntime().freeMemory();
                Logger.log("Free memory(after) - " + free2);
            }
        }
        catch (Exception ex)
        {
            System.gc();
            notifyError("Cannot reset player: " + ex.getMessage());
        }
    }

    private boolean isMimeSupported(String mime)
    {
        String[] supportedContents = Manager.getSupportedContentTypes(null);

        for (int i = 0; i < supportedContents.length; i++)
        {
            if (mime.equalsIgnoreCase(supportedContents[i]))
            {
                return true;
            }
        }

        // fall back to a supported type known under another name
        for (int i = 0; i < supportedContents.length; i++)
        {
            // A type the device does not list is accepted when a listed equivalent exists, and the
            // buffer's MIME type is rewritten to it. audio/aacp becomes audio/aac; audio/mpeg
            // becomes whichever of audio/mp3 or audio/mpeg3 appears first in the device list.
            if (supportedContents[i].equalsIgnoreCase("audio/aac") && mime.equalsIgnoreCase("audio/aacp"))
            {
                buffer.setMimeType("audio/aac");
                return true;
            }
            if (supportedContents[i].equalsIgnoreCase("audio/mp3") && mime.equalsIgnoreCase("audio/mpeg"))
            {
                buffer.setMimeType("audio/mp3");
                return true;
            }
            if (supportedContents[i].equalsIgnoreCase("audio/mpeg3") && mime.equalsIgnoreCase("audio/mpeg"))
            {
                buffer.setMimeType("audio/mpeg3");
                return true;
            }
        }

        return false;
    }

    private Player createPlayer(Player oldplayer) throws Exception
    {
        Logger.log("StreamPlayer.getPlayer");

        // Polls every 100 ms until the buffer has data or the player is stopped, blocking
        // whichever thread calls it, including the listener callback.
        while (!this.stopped && this.buffer.isEmpty())
        {
            Logger.log("Sleeping..");
            Thread.sleep(100);
        }

        // Continues only while thread is still the thread that entered run and stopped is false.
        if (this.thread == this.runningThread && !this.stopped)
        {
            if (oldplayer != null)
            {
                // Removing the listener before release stops the old player's closing events from
                // setting off another chain step.
                oldplayer.removePlayerListener(this);
                releasePlayer(oldplayer);
            }
            InputStream astream = buffer.drain();
            if (astream == null)
            {
                //no more buffers created. error.
                this.stopped = true;
                return null;
            }

            if (!isMimeSupported(buffer.getMimeType()))
            {
                notifyError("Phone does not support mime type: " + buffer.getMimeType());
                return null;
            }

            Logger.log("Loading media..");
            // realize, the volume setting and prefetch all finish before the player is returned,
            // so a later start only has to begin playback. Devices without a volume control keep
            // their default level.
            Player player = Manager.createPlayer(astream, buffer.getMimeType());
            player.addPlayerListener(this);
            player.realize();
            VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
            if (vc != null)
            {
                vc.setLevel(volume);
            }

            player.prefetch();
            astream.close();
            System.gc();
            Logger.log("Player is ready ");
            return player;
        }

        return null;
    }

    private void preparePlayer1()
    {
        Logger.log("StreamPlayer.preparePlayer1");
        try
        {
            if (this.thread == this.runningThread && !this.stopped)
            {
                this.player1 = createPlayer(player1);
                // Mode 0 starts the new player at once. In mode 1 it is started later, by run or
                // by the end-of-media handler.
                if (this.chainMode == 0)
                {
                    playPlayer1();
                }
            }
        }
        catch (Exception ex)
        {
            notifyError("Cannot prepare player1: " + ex.getMessage());
        }
    }

    private void preparePlayer2()
    {
        Logger.log("StreamPlayer.preparePlayer2");
        try
        {
            if (this.thread == this.runningThread && !this.stopped)
            {
                this.player2 = createPlayer(player2);
                if (this.chainMode == 0)
                {
                    playPlayer2();
                }
            }
        }
        catch (Exception ex)
        {
            notifyError("Cannot prepare player2: " + ex.getMessage());
        }
    }

    private void playPlayer1()
    {
        Logger.log("StreamPlayer.playStream1");
        try
        {
            if (this.thread != this.runningThread)
            {
                return;
            }
            if (this.stopped)
            {
                return;
            }
            if (this.player1 == null)
            {
                return;
            }
            notifyStatus("Playing..");
            Logger.log("Playing player1..");
            this.player1.start();
            // In mode 1, starting one player immediately prepares the other from the next chunk,
            // so it is prefetched while this one plays.
            if (this.chainMode == 1)
            {
                preparePlayer2();
            }
        }
        catch (Exception ex)
        {
            notifyError("Cannot play player1: " + ex.getMessage());
        }
    }

    private void playPlayer2()
    {
        Logger.log("StreamPlayer.playStream2");
        try
        {
            if (this.thread != this.runningThread)
            {
                return;
            }
            if (this.stopped)
            {
                return;
            }
            if (this.player2 == null)
            {
                return;
            }
            notifyStatus("Playing..");
            Logger.log("Playing player2..");
            this.player2.start();
            if (this.chainMode == 1)
            {
                preparePlayer1();
            }
        }
        catch (Exception ex)
        {
            notifyError("Cannot play player2: " + ex.getMessage());
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData)
    {
        try
        {
            if (event == PlayerListener.END_OF_MEDIA)
            {
                Logger.log("Finished playing");
                // Outside mode 1, the finished player1 is replaced by one built from the next
                // chunk, which starts at once in mode 0.
                if (this.chainMode != 1)
                {
                    preparePlayer1();
                    return;
                }

                // When player1 ends, player2 starts and player1 is rebuilt; the finished player is
                // now neither field, so the handler returns. When player2 ends, player1 starts and
                // player2 is rebuilt.
                if (player == this.player1)
                {
                    playPlayer2();
                }

                if (player != this.player2)
                {
                    return;
                }

                playPlayer1();
            }
        }
        catch (Exception e)
        {
            notifyError("Cannot update player: " + e.getMessage());
        }
    }

    private void notifyError(String error)
    {
        if (this.callback == null)
        {
            return;
        }

        this.callback.report(error);
    }

    public final void run()
    {
        this.runningThread = Thread.currentThread();
        Logger.log("StreamPlayer.run");
        // Polls every 100 ms until the buffer holds data and isEnded returns true, or until the
        // worker is stopped or replaced.
        while (this.thread == this.runningThread && !this.stopped && (this.buffer.isEmpty() || !this.buffer.isEnded()))
        {
            try
            {
                Thread.sleep(100);
            }
            catch (Exception ignored)
            {
                //ignored
            }
        }
        try
        {
            if (this.thread == this.runningThread && !this.stopped)
            {
                Logger.log("Radio player starting..");
                notifyStatus("Starting..");
                // Playback begins only when StreamBuffer.getMarker() is 0; otherwise run ends
                // without creating a player.
                if (StreamBuffer.getMarker() == 0)
                {
                    preparePlayer1();
                    // In mode 0 preparePlayer1 has already started playback; mode 1 needs this
                    // explicit start, which in turn prepares player2.
                    if (chainMode == 1)
                    {
                        playPlayer1();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            if (this.callback != null)
            {
                this.callback.report(ex.getMessage());
            }
        }
    }
}
