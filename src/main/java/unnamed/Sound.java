/*
 * Plays WAV clips through MMAPI, making a fresh Player on each play and closing the track's
 * previous one first. Every constructed Sound joins one shared list, so stopAll and setVolume
 * reach all tracks. A play with a loop count of 0 or less makes that track the single music track
 * and halts whichever track held that role before. Mute, volume and vibration are static settings
 * shared by every track, and turning mute on stops everything at once.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One sound track (a WAV clip) played through an MMAPI Player. The static members act on every
 * track: the looping one is the music that stop() ends.
 */
public class Sound {
    /**
     * Each constructed track is kept here, so the static calls can reach all of them.
     */
    private static final Vector tracks = new Vector();
    private static Sound music;
    private static boolean mute;
    /**
     * Passed to VolumeControl.setLevel, where MMAPI levels run from 0 to 100, so the default is
     * full volume.
     */
    private static int volume = 100;
    private static boolean vibration;
    /**
     * Set by the first failed play, so the log message appears once; nothing here clears it again.
     */
    private static boolean noOutput;

    private final byte[] data;
    private Player player;

    public Sound(byte[] data) {
        this.data = data;
        tracks.addElement(this);
    }

    /**
     * Plays the track loopCount times; 0 loops it until it is stopped.
     */
    public void play(int loopCount) {
        if (mute || data == null || data.length == 0) {
            return;
        }
        // Closing the old player first means replaying the same track restarts it instead of
        // leaving two players running.
        halt();
        if (loopCount <= 0) {
            if (music != null) {
                music.halt();
            }
            music = this;
        }
        try {
            player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
            player.realize();
            // In MMAPI a loop count of -1 means forever: play(0) passes -1, and play(3) passes 3.
            player.setLoopCount(loopCount <= 0 ? -1 : loopCount);
            // Controls can be read only once the player is realized, so the volume is applied
            // after realize and before start.
            applyVolume();
            player.start();
        } catch (Throwable e) {
            // A machine without an audio line fails every play: say so once.
            if (!noOutput) {
                noOutput = true;
                Log.print(new StringBuffer().append("no sound: ").append(e.getMessage()).toString());
            }
            // Without a player, halt and applyVolume pass over this track.
            player = null;
        }
    }

    private void halt() {
        if (player != null) {
            try {
                player.close();
            } catch (Throwable e) {
            }
            // The player is dropped even when close threw, so the next play starts clean.
            player = null;
        }
    }

    private void applyVolume() {
        if (player != null) {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            // A player may offer no volume control, and then it plays at its own level.
            if (control != null) {
                control.setLevel(volume);
            }
        }
    }

    /**
     * Stops the music.
     */
    public static void stop() {
        if (music != null) {
            music.halt();
            music = null;
        }
    }

    public static void stopAll() {
        for (int i = 0; i < tracks.size(); i++) {
            ((Sound) tracks.elementAt(i)).halt();
        }
        // Music is cleared because its player was halted along with the others.
        music = null;
    }

    public static void setMute(boolean on) {
        mute = on;
        if (on) {
            stopAll();
        }
    }

    public static void setVolume(int level) {
        volume = level;
        for (int i = 0; i < tracks.size(); i++) {
            ((Sound) tracks.elementAt(i)).applyVolume();
        }
    }

    public static void setVibration(boolean on) {
        vibration = on;
    }

    /**
     * Needs vibration switched on and a running MIDlet; ms is handed straight to Display.vibrate.
     */
    public static void vibrate(int ms) {
        if (vibration && AppHost.midlet != null) {
            Display.getDisplay(AppHost.midlet).vibrate(ms);
        }
    }
}
