/*
 * Drives PlayerService through its AIDL interface, as a bound client would, with ShadowMediaPlayer
 * supplying each file's duration. The calls go in order: setFilePath, then startPlayer, then seek
 * or stop. The tests check how seek clamps its position and returns, and that starting again after
 * playback has finished creates a new MediaPlayer once the old one is released.
 */
package com.galdador.android.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    @Test
    public void seekIsClampedToTheFileAndRefusedWhenStopped() throws Exception {
        // The file gets a duration of 5000 ms and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/voice/a.amr"),
                new ShadowMediaPlayer.MediaInfo(5_000, 0));
        IPlayerService player = IPlayerService.Stub.asInterface(
                Robolectric.setupService(PlayerService.class).onBind(null));
        player.setFilePath("/voice/a.amr");
        player.startPlayer();
        // Seeking past the end gives 5000 and seeking below zero gives 0; once stopped, seek
        // refuses with -1.
        assertEquals(5_000L, player.seek(7_000L));
        assertEquals(0L, player.seek(-20L));
        assertEquals(2_000L, player.seek(2_000L));
        player.stopPlayer();
        assertEquals(-1L, player.seek(1_000L));
    }

    @Test
    public void playingAgainAfterTheEndReleasesTheFinishedPlayer() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/voice/b.amr"),
                new ShadowMediaPlayer.MediaInfo(1_000, 0));
        List<MediaPlayer> created = new ArrayList<MediaPlayer>();
        // Every MediaPlayer that gets created is recorded, so the first one can still be inspected
        // after the service has dropped it.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created.add(mediaPlayer));
        IPlayerService player = IPlayerService.Stub.asInterface(
                Robolectric.setupService(PlayerService.class).onBind(null));
        player.setFilePath("/voice/b.amr");
        player.startPlayer();
        // Two seconds is longer than the 1000 ms file, so playback has completed before the stop
        // and the new start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        player.stopPlayer();
        player.startPlayer();
        assertEquals(2, created.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(created.get(1)).getState());
    }
}
