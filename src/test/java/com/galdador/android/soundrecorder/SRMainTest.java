/*
 * Tests SRMain, the recordings list, together with a real PlayerService bound in the same process.
 * setUp routes SRMain's bindService to the service binder and keeps that same binder as the test's
 * own IPlayerService, so the test sees the same player state that the screen controls. place()
 * writes a small file into the voice folder with a chosen modified time and registers a fake
 * duration for it. open() builds the screen and lets the first load finish. Because playback
 * starts on another thread, settle() and advance() combine real sleeps with main-looper idling.
 * The tests cover ordering, the empty view, the player controls, a playback error, headset keys,
 * calls, and delete and rename through the option dialog.
 */
package com.galdador.android.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galdador.android.acersoundrecorder.Host;
import com.galdador.android.acersoundrecorder.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import mediastore.MediaStoreStub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SRMainTest {

    private File voice;
    private IPlayerService player;
    private ActivityController<SRMain> controller;

    @Before
    public void setUp() {
        Host.mountStorage(500);
        // This is the same external voice folder that the recorder screen writes into.
        voice = new File(Environment.getExternalStorageDirectory(), "voice");
        voice.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        // setComponentNameAndServiceForBindService makes SRMain's bindService deliver this binder,
        // so the activity and the test talk to the same service.
        IBinder binder = Robolectric.setupService(PlayerService.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), binder);
        player = IPlayerService.Stub.asInterface(binder);
    }

    @After
    public void tearDown() {
        // Only tests that opened the screen leave a controller set; it is taken through the rest
        // of its lifecycle so that each test ends with the activity destroyed.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Three bytes keep the file non-empty, because empty .amr files are removed when the list
     * opens. The modified time sets the list order, and the registered MediaInfo gives the player
     * the duration for this path.
     */
    private File place(String name, long modified, int durationMs) throws IOException {
        File f = new File(voice, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] {1, 2, 3});
        }
        // Times are in milliseconds; the larger value is the newer file and is listed first, so
        // 2_000_000 comes before 1_000_000.
        f.setLastModified(modified);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return f;
    }

    private SRMain open() {
        controller = Robolectric.buildActivity(SRMain.class).setup();
        // The first file's duration loads behind a progress dialog, 100 ms after the list opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller.get();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsNewestFirstSplitAtTheLastSpaceWithDurations() throws Exception {
        // Durations are shown as "01:05" for 65_000 ms and as "1:02:05" for 3_725_000 ms, which is
        // 1 h 2 min 5 s. The name "2026-02-01 10-00-00" is split into line1 "2026-02-01" and line2
        // "10-00-00".
        place("2026-01-01 10-00-00.amr", 1_000_000L, 65_000);
        place("2026-02-01 10-00-00.amr", 2_000_000L, 3_725_000);
        SRMain activity = open();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        View first = list.getChildAt(0);
        assertEquals("2026-02-01", text(first, R.id.line1));
        assertEquals("10-00-00", text(first, R.id.line2).trim());
        assertEquals("1:02:05", text(first, R.id.time));
        assertEquals("01:05", text(list.getChildAt(1), R.id.time));
    }

    /** Waits for SRMain's player thread to start the file, then runs what it posted. */
    private void settle() throws Exception {
        // Polls up to 200 times at 10 ms each, so at most about 2 s, and stops as soon as the
        // service reports playing. If playback never starts, as in the error test, it waits the
        // full time.
        for (int i = 0; i < 200 && !player.isPlaying(); i++) {
            Thread.sleep(10);
        }
        // The extra sleep gives the player thread time to post its UI updates, and the idle then
        // runs them.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void advance(int seconds) throws Exception {
        // Moves the main looper's clock forward so that the periodic progress updates fire, then
        // waits for and runs whatever the player thread posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyViewShowsWhenThereIsNoAmrFile() throws Exception {
        // A zero-length .amr file, an empty upper-case .AMR file and a .txt file are placed; none
        // of them ends up as a list entry.
        File empty = new File(voice, "empty.amr");
        empty.createNewFile();
        new FileOutputStream(new File(voice, "memo.AMR")).close();
        place("memo.txt", 1_000L, 1_000);
        SRMain activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.playerlayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emp).getVisibility());
        // The empty .amr file is deleted from disk, not just hidden.
        assertFalse(empty.exists());
    }

    @Test
    public void tappingAnItemPlaysItAndTheControlsWork() throws Exception {
        place("2026-03-01 10-00-00.amr", 1_000_000L, 10_000);
        place("2026-03-02 10-00-00.amr", 2_000_000L, 20_000);
        SRMain activity = open();
        View screen = activity.getWindow().getDecorView();
        ListView list = activity.findViewById(R.id.list);
        SeekBar bar = activity.findViewById(android.R.id.progress);
        ImageView pause = activity.findViewById(R.id.pause);

        // Position 1 is the older file, the one that lasts 10 s.
        list.performItemClick(list.getChildAt(1), 1, 1);
        settle();
        assertTrue(player.isPlaying());
        assertEquals(10_000, player.getDuration());
        assertEquals("00:10", text(screen, R.id.durationview));
        assertEquals(R.drawable.ic_action_pause, shadowOf(pause.getDrawable()).getCreatedFromResId());
        advance(3);
        assertEquals("00:03", text(screen, R.id.timeview));
        // The bar counts in 10 ms units, so 3 s of playback reads 300.
        assertEquals(3, bar.getProgress() / 100);

        // Calls the listener directly with fromUser true, as a drag would; 500 units become 5_000
        // ms.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
        advance(0);
        assertEquals(5_000, player.getCurrentPosition());
        assertEquals("00:05", text(screen, R.id.timeview));

        // The same button toggles playback, and its icon switches between the pause and play
        // drawables.
        pause.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_action_play, shadowOf(pause.getDrawable()).getCreatedFromResId());
        pause.performClick();
        assertTrue(player.isPlaying());

        // From the older file at index 1, prev moves up to the newer 20 s file at index 0, and
        // next moves back down.
        activity.findViewById(R.id.prev).performClick();
        settle();
        assertEquals(20_000, player.getDuration());
        assertEquals("00:20", text(screen, R.id.durationview));
        activity.findViewById(R.id.next).performClick();
        settle();
        assertEquals(10_000, player.getDuration());
    }

    @Test
    public void aFileThatCannotBePlayedShowsTheErrorToast() throws Exception {
        place("2026-04-01 10-00-00.amr", 2_000_000L, 10_000);
        // The broken file is the older of the two, so it sits at position 1; addException makes
        // setting it as the data source throw an IOException.
        File broken = place("2026-03-31 10-00-00.amr", 1_000_000L, 10_000);
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()),
                new IOException("unreadable"));
        SRMain activity = open();
        ListView list = activity.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        settle();
        assertFalse(player.isPlaying());
        assertEquals(activity.getString(R.string.play_error), ShadowToast.getTextOfLatestToast());
    }

    private void pressKey(int keyCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sends the key press as a MEDIA_BUTTON broadcast carrying an ACTION_DOWN KeyEvent, then
        // drains the looper so the receiver runs.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headsetKeysControlThePlayer() throws Exception {
        place("2026-05-01 10-00-00.amr", 1_000_000L, 10_000);
        place("2026-05-02 10-00-00.amr", 2_000_000L, 20_000);
        open();
        // Play/pause with nothing playing starts the newest file, 20 s long; next then moves to
        // the 10 s file and previous moves back.
        pressKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        settle();
        assertEquals(20_000, player.getDuration());
        pressKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        settle();
        assertEquals(10_000, player.getDuration());
        pressKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        settle();
        assertEquals(20_000, player.getDuration());
        pressKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // No settle is needed here, because the pause is already visible once the broadcast has
        // been delivered.
        assertFalse(player.isPlaying());
    }

    @Test
    public void anIncomingCallPausesPlaybackUntilItEnds() throws Exception {
        place("2026-06-01 10-00-00.amr", 1_000_000L, 10_000);
        open();
        controller.pause().stop().destroy();
        SRMain activity = open();
        // With nothing playing, the pause button starts playback.
        activity.findViewById(R.id.pause).performClick();
        settle();
        assertTrue(player.isPlaying());
        ShadowTelephonyManager phone = shadowOf(activity.getSystemService(TelephonyManager.class));
        // A ringing call pauses playback once the main looper runs the call-state callback; going
        // back to idle resumes it.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
    }

    @Test
    public void leavingTheListBeforeThePlayerIsBoundKeepsTheAppRunning() throws Exception {
        // A new process starts with no recorder; the service connection comes later.
        Field recorder = SRMain.class.getDeclaredField("mRecorder");
        recorder.setAccessible(true);
        recorder.set(null, null);
        place("2026-06-02 10-00-00.amr", 1_000_000L, 1_000);
        // The activity is taken through create, start and resume without setup's visible step and
        // without idling, so the service connection is never delivered. The test passes if the
        // pause, stop and destroy that follow throw nothing.
        controller = Robolectric.buildActivity(SRMain.class).create().start().resume();
        controller.pause().stop().destroy();
        // The controller is cleared so that tearDown does not try to destroy the activity a second
        // time.
        controller = null;
    }

    private void touch(View view, int action) {
        // The event is placed at the child's centre in the list's coordinates, using getTop plus
        // half the height, and dispatched to the parent list, which hit-tests it as it would a
        // finger.
        MotionEvent event = MotionEvent.obtain(0, 0, action, view.getWidth() / 2f,
                view.getTop() + view.getHeight() / 2f, 0);
        ((View) view.getParent()).dispatchTouchEvent(event);
        event.recycle();
    }

    /** Long-presses the item, leaves the options and comes back, then picks the option. */
    private void chooseOption(SRMain activity, int item, int option) {
        ListView list = activity.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(list.getChildAt(item), MotionEvent.ACTION_DOWN);
        // Holding the finger down for one second passes the long-press timeout, so SRMain starts
        // the option dialog with a "name" extra.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(list.getChildAt(item), MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        String name = started.getStringExtra("name");
        OptionDialog dialog = Robolectric.buildActivity(OptionDialog.class, started).setup()
                .pause().stop().restart().start().resume().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The title drops the last four characters, the ".amr" extension, so "2026-08-02
        // 10-00-00.amr" becomes "2026-08-02 10-00-00".
        assertEquals(name.substring(0, name.length() - 4), text(dialog.getWindow().getDecorView(),
                R.id.file_name_title));
        ListView options = dialog.findViewById(R.id.item_list);
        // Option 0 is Delete and option 1 is Rename.
        assertEquals(dialog.getString(option == 0 ? R.string.delete : R.string.rename),
                text(options.getChildAt(option), R.id.option_text_view));
        options.performItemClick(options.getChildAt(option), option, option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String toastText() {
        // Toasts here carry a custom view, so their text is read from R.id.toast_text and not from
        // the toast's plain text.
        return text(ShadowToast.getLatestToast().getView(), R.id.toast_text);
    }

    /** The media store, keeping the last cursor that it handed out. */
    public static class KeepingMediaStore extends MediaStoreStub {
        /**
         * Keeps the last cursor handed out, so the delete test can check that SRMain closed the
         * cursor it queried.
         */
        Cursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String order) {
            return last = super.query(uri, projection, selection, args, order);
        }
    }

    @Test
    public void deleteRemovesTheFileItsMediaRowAndKeepsThePlayingFile() throws Exception {
        // Registered under the "media" authority, so resolver calls for MediaStore URIs reach this
        // stub.
        KeepingMediaStore store = Robolectric.setupContentProvider(KeepingMediaStore.class, "media");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        File newest = place("2026-07-03 10-00-00.amr", 3_000_000L, 3_000);
        place("2026-07-02 10-00-00.amr", 2_000_000L, 2_000);
        place("2026-07-01 10-00-00.amr", 1_000_000L, 1_000);
        // Inserts one media row per placed file, with the file path in the DATA column.
        for (File f : voice.listFiles()) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Audio.Media.DATA, f.getPath());
            resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        }
        SRMain activity = open();
        // The first file is already loaded after open, so two next presses select index 2, the
        // oldest file, which lasts 1 s.
        activity.findViewById(R.id.next).performClick();
        activity.findViewById(R.id.next).performClick();

        chooseOption(activity, 0, 0);
        assertFalse(newest.exists());
        assertEquals(activity.getString(R.string.delete_item_success), toastText());
        // The cursor that SRMain queried for the deleted file's row has been closed.
        assertTrue(store.last.isClosed());
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA};
        try (Cursor rows = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, null)) {
            // Two rows remain, and neither of them points at the deleted path.
            assertEquals(2, rows.getCount());
            while (rows.moveToNext()) {
                assertFalse(newest.getPath().equals(rows.getString(1)));
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        // The playing file has moved from index 2 to index 1, still shows its play icon, and its
        // duration "00:01" is kept.
        View playing = list.getChildAt(1);
        assertEquals("2026-07-01", text(playing, R.id.line1));
        assertEquals(View.VISIBLE, playing.findViewById(R.id.play_icon).getVisibility());
        assertEquals("00:01", text(activity.getWindow().getDecorView(), R.id.durationview));
    }

    private void rename(SRMain activity, String name) {
        // Rename is option 1 on item 0, and its text field starts out with the name minus ".amr".
        chooseOption(activity, 0, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.edit_file_name);
        assertEquals("2026-08-02 10-00-00", edit.getText().toString());
        edit.setText(name);
        dialog.findViewById(R.id.button_OK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void renameRefusesBadOrTakenNamesAndKeepsThePlayingFile() throws Exception {
        File newest = place("2026-08-02 10-00-00.amr", 2_000_000L, 2_000);
        place("2026-08-01 10-00-00.amr", 1_000_000L, 1_000);
        SRMain activity = open();
        activity.findViewById(R.id.next).performClick();

        // A name containing ' or / is refused with the same toast, and the name of another
        // existing recording is refused as taken; in every refused case the file stays where it
        // was.
        rename(activity, "a'b");
        assertEquals(activity.getString(R.string.filename_can_not_contains), toastText());
        rename(activity, "a/b");
        assertEquals(activity.getString(R.string.filename_can_not_contains), toastText());
        rename(activity, "2026-08-01 10-00-00");
        assertEquals(activity.getString(R.string.filename_already_exist), toastText());
        assertTrue(newest.exists());

        File renamed = new File(voice, "meeting notes.amr");
        // The new path needs its own media info so the player can load the renamed file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(renamed.getPath()),
                new ShadowMediaPlayer.MediaInfo(2_000, 0));
        rename(activity, "meeting notes");
        assertFalse(newest.exists());
        assertTrue(renamed.exists());
        ListView list = activity.findViewById(R.id.list);
        // The renamed entry splits into "meeting" and "notes", and the older file at index 1,
        // selected by the one next press, still shows as playing.
        assertEquals("meeting", text(list.getChildAt(0), R.id.line1));
        assertEquals("notes", text(list.getChildAt(0), R.id.line2).trim());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.play_icon).getVisibility());
    }
}
