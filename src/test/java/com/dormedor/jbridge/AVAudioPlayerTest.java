/*
 * Robolectric tests for AVAudioPlayer: a generated WAV file is loaded, played, paused, resumed to
 * its end and stopped, and a missing file must leave the player idle. Playback runs on its own
 * thread, so waitFor drives the main looper and polls until the expected state is reached.
 */
package com.dormedor.jbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dormedor.completeanatomy.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AVAudioPlayerTest {

    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Half a second of 16-bit mono silence at 8000 Hz.
     */
    private File writeWav() throws IOException {
        int dataSize = 8000;
        // A 44-byte header then 8000 data bytes, zero from allocate, so the body is silence. At
        // 8000 samples a second of 2 bytes each the byte rate is 16000, and 8000 / 16000 gives the
        // 0.5 s duration the test expects.
        ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields in order: RIFF size 36 + data size, fmt chunk size 16, PCM format 1, one
        // channel, sample rate, byte rate, block align 2, 16 bits.
        wav.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataSize);
        File file = new File(activity.getCacheDir(), "sound.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        return file;
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            // Advances the main looper 20 ms per round so posted player callbacks run, then sleeps
            // briefly for the playback thread. It gives up after 10 s and returns the last check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        return condition.getAsBoolean();
    }

    private static long playbackThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ExoPlayer:Playback")).count();
    }

    @Test
    public void playsAWavFileToTheEnd() throws Exception {
        AVAudioPlayer player = new AVAudioPlayer(activity, writeWav().getPath());
        assertTrue(waitFor(() -> player.getDuration() > 0));
        assertEquals(0.5, player.getDuration(), 0.01);

        player.play();
        assertTrue(waitFor(player::isPlaying));
        player.pause();
        assertTrue(waitFor(() -> !player.isPlaying()));
        player.play();
        assertTrue(waitFor(() -> NativeLog.calls().contains("_playbackFinished(0)")));

        // Counted before the second player exists; after stop the count must fall back to it,
        // showing that stop ends that player's playback thread.
        long playbackThreads = playbackThreads();
        AVAudioPlayer stopped = new AVAudioPlayer(activity, writeWav().getPath());
        stopped.play();
        assertTrue(waitFor(stopped::isPlaying));
        stopped.stop();
        assertFalse(stopped.isPlaying());
        assertTrue(waitFor(() -> playbackThreads() == playbackThreads));
    }

    @Test
    public void aMissingFileLeavesThePlayerIdle() throws Exception {
        AVAudioPlayer player = new AVAudioPlayer(activity, new File(activity.getCacheDir(), "missing.wav").getPath());
        player.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(player.isPlaying());
        assertEquals(0, player.getDuration(), 0);
    }
}
