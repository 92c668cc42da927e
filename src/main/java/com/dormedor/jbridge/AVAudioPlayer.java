/*
 * Wraps an ExoPlayer for one local file behind an Objective-C facing player class. The constructor
 * prepares the file. play and pause only toggle play-when-ready, so calling play before
 * preparation finishes starts playback once the player is ready. As listener, this object fills
 * duration on ready and calls back into native code through nativeObject when playback ends. stop
 * releases the player, after which this object cannot play again.
 */
package com.dormedor.jbridge;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import java.io.File;

import org.lorsatia.bridge.BasicBridgedObject;
import org.lorsatia.bridge.BridgedToNativeObjC;
import org.lorsatia.bridge.NativeClass;
import org.lorsatia.bridge.NativeLanguages;

/**
 * Plays one file through an ExoPlayer. Duration is in seconds and stays 0 until the player
 * reports ready.
 */
@NativeClass(language = NativeLanguages.OBJC)
public class AVAudioPlayer extends BasicBridgedObject implements Player.Listener {

    private ExoPlayer exoPlayer;
    private MediaItem mediaItem;
    private double duration = 0;

    public AVAudioPlayer(Context context, String fullPath) {
        // Built on the main looper so that listener callbacks arrive on the main thread.
        exoPlayer = new ExoPlayer.Builder(context).setLooper(Looper.getMainLooper()).build();
        // Registered before prepare so the first ready state is observed.
        exoPlayer.addListener(this);

        mediaItem = MediaItem.fromUri(Uri.fromFile(new File(fullPath)));
        // Without a media item nothing is prepared, and the player stays idle.
        if(mediaItem != null) {
            exoPlayer.setMediaItem(mediaItem);
            exoPlayer.prepare();
        }
    }

    @BridgedToNativeObjC
    private native void _playbackFinished(long nativeObject);

    public double getDuration() {
        return duration;
    }

    public boolean isPlaying() {
        return exoPlayer.isPlaying();
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (playbackState == Player.STATE_READY) {
            long d = exoPlayer.getDuration();
            if (d != C.TIME_UNSET) {
                // ExoPlayer reports milliseconds, so 2500 becomes 2.5 seconds. An unset duration
                // leaves the previous value in place.
                duration = d / 1000.0;
            }
        } else if (playbackState == Player.STATE_ENDED) {
            playbackFinished();
        }
    }

    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    public void play() {
        exoPlayer.setPlayWhenReady(true);
    }

    protected void playbackFinished() {
        _playbackFinished(nativeObject);
    }

    /**
     * Stopping releases the player with its listener and playback thread.
     */
    public void stop() {
        pause();
        exoPlayer.stop();
        exoPlayer.release();
    }
}
