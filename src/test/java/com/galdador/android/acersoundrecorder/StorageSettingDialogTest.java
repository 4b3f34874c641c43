/*
 * Tests the storage dialog, opened the way a user opens it, from the recorder screen's storage
 * entry. OK writes the checked choice to the "current_storage" preferences file under the same
 * key, 0 for internal and 1 for the card, and SRUtils then reads that value back as a path and a
 * storage code. Cancel leaves the preference alone. Media mount and eject broadcasts for
 * "/mnt/external_sd" enable and disable the card option and recolour its label. setUp mounts
 * external storage before each test.
 */
package com.galdador.android.acersoundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galdador.android.soundrecorder.SRUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageSettingDialogTest {

    private SharedPreferences preferences;
    private StorageSettingDialog dialog;

    @Before
    public void setUp() {
        Host.mountStorage(500);
        // Opens the same preferences file the dialog writes, so the tests can preload values and
        // read back what OK saved.
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("current_storage", 0);
    }

    /** Opens the dialog the way a user does, from the recorder screen's storage entry. */
    private void open() {
        AcerSoundRecorder recorder = Robolectric.buildActivity(AcerSoundRecorder.class).setup().get();
        recorder.findViewById(R.id.storage_entry).performClick();
        // The dialog is built from the exact intent the storage entry started, not from a
        // hand-made one.
        dialog = Robolectric.buildActivity(StorageSettingDialog.class,
                shadowOf(recorder).getNextStartedActivity()).setup().get();
    }

    private RadioButton radio(int id) {
        return (RadioButton) dialog.findViewById(id);
    }

    private int sdTextColor() {
        return ((TextView) dialog.findViewById(R.id.sd_card_storage_text)).getCurrentTextColor();
    }

    /**
     * The broadcast names the card's mount point, and the main looper is drained so the dialog's
     * receiver has run before any assertion.
     */
    private void broadcast(String action) {
        dialog.sendBroadcast(new Intent(action, Uri.parse("file:///mnt/external_sd")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void okSavesTheCheckedVolumeForSRUtils() {
        open();
        // With nothing saved and no card mounted, internal storage is checked.
        assertTrue(radio(R.id.internal_storage).isChecked());
        dialog.findViewById(R.id.ok_button).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(0, preferences.getInt("current_storage", -1));
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/voice",
                SRUtils.getCurrentStoragePath(dialog));
        // With internal chosen, the path is the external storage directory plus "/voice" and
        // hasStorage gives 1; after the card is chosen, the path becomes "/mnt/external_sd/voice"
        // and hasStorage gives 4.
        assertEquals(1, SRUtils.hasStorage(dialog));

        open();
        broadcast(Intent.ACTION_MEDIA_MOUNTED);
        radio(R.id.sd_card_storage).performClick();
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals(1, preferences.getInt("current_storage", -1));
        assertEquals("/mnt/external_sd/voice", SRUtils.getCurrentStoragePath(dialog));
        assertEquals(4, SRUtils.hasStorage(dialog));
    }

    @Test
    public void cancelSavesNothing() {
        // The preference is preloaded with 0, so that any write caused by picking the card would
        // show up as 1.
        preferences.edit().putInt("current_storage", 0).commit();
        open();
        broadcast(Intent.ACTION_MEDIA_MOUNTED);
        radio(R.id.sd_card_storage).performClick();
        assertTrue(radio(R.id.sd_card_storage).isChecked());
        dialog.findViewById(R.id.cancel_button).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(0, preferences.getInt("current_storage", -1));
    }

    @Test
    public void anAbsentCardIsDisabledAndInternalStaysChecked() {
        // A saved card choice with no card mounted is reset: internal is checked and 0 is written
        // back on opening, before any button is pressed.
        preferences.edit().putInt("current_storage", 1).commit();
        open();
        assertTrue(radio(R.id.internal_storage).isChecked());
        assertFalse(radio(R.id.sd_card_storage).isEnabled());
        assertEquals(dialog.getResources().getColor(R.color.storage_disabled_text_color), sdTextColor());
        assertEquals(0, preferences.getInt("current_storage", -1));
    }

    @Test
    public void ejectForcesInternalAndMountEnablesTheCardAgain() {
        open();
        broadcast(Intent.ACTION_MEDIA_MOUNTED);
        assertTrue(radio(R.id.sd_card_storage).isEnabled());
        assertEquals(dialog.getResources().getColor(R.color.storage_enabled_text_color), sdTextColor());
        radio(R.id.sd_card_storage).performClick();

        // An eject moves the check back to internal even though the card had just been picked by
        // the user.
        broadcast(Intent.ACTION_MEDIA_EJECT);
        assertTrue(radio(R.id.internal_storage).isChecked());
        assertFalse(radio(R.id.sd_card_storage).isChecked());
        assertFalse(radio(R.id.sd_card_storage).isEnabled());
        assertEquals(dialog.getResources().getColor(R.color.storage_disabled_text_color), sdTextColor());
    }
}
