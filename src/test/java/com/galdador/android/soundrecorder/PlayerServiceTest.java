package com.galdador.android.soundrecorder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    @Test
    public void seekIsClampedToTheFileAndRefusedWhenStopped() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/voice/a.amr"),
                new ShadowMediaPlayer.MediaInfo(5_000, 0));
        IPlayerService player = IPlayerService.Stub.asInterface(
                Robolectric.setupService(PlayerService.class).onBind(null));
        player.setFilePath("/voice/a.amr");
        player.startPlayer();
        assertEquals(5_000L, player.seek(7_000L));
        assertEquals(0L, player.seek(-20L));
        assertEquals(2_000L, player.seek(2_000L));
        player.stopPlayer();
        assertEquals(-1L, player.seek(1_000L));
    }
}
