/*
 * Robolectric tests of the launcher screen. They check that the manifest's launcher resolves to
 * this activity and that Record and Stop drive a MediaRecorder, which they inspect through its
 * Robolectric shadow. They also check that absent or full storage stops a take before it starts,
 * and that the two menu entries start the expected activities. Recording tests call
 * Host.mountStorage first, so external storage is mounted and the free-space check has block
 * counts to read.
 */
package com.galdador.android.acersoundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.TextView;

import com.galdador.android.soundrecorder.SRMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AcerSoundRecorderTest {

    /**
     * setup() takes the activity through create, start, resume and visible, so the listeners set
     * in onCreate are in place.
     */
    private AcerSoundRecorder launch() {
        return Robolectric.buildActivity(AcerSoundRecorder.class).setup().get();
    }

    /**
     * Reads the meter's package-visible mRecorder field, which stays null until a Record press
     * gets past every storage check.
     */
    private VUMeter meter(AcerSoundRecorder activity) {
        return (VUMeter) activity.findViewById(R.id.uvMeter);
    }

    @Test
    public void launcherIsTheRecordingScreen() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only the first activity resolved for MAIN/LAUNCHER in this package is compared.
        assertEquals(AcerSoundRecorder.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
        assertEquals("Record", ((TextView) launch().findViewById(R.id.record_button)).getText());
    }

    @Test
    public void recordThenStopWritesADatedAmrFileInTheVoiceFolder() {
        // Registers 1000 blocks with 500 free and available, which is enough to pass the
        // storage-full check.
        Host.mountStorage(500);
        AcerSoundRecorder activity = launch();
        activity.findViewById(R.id.record_button).performClick();

        // The recorder reached through the meter must be the activity's own recorder, which shows
        // that setRecorder ran after the start.
        Recorder recorder = meter(activity).mRecorder;
        assertEquals(1, recorder.state());
        // Recorder keeps its MediaRecorder in a private field, so reflection is needed to reach
        // the shadow.
        MediaRecorder mediaRecorder = ReflectionHelpers.getField(recorder, "mRecorder");
        ShadowMediaRecorder shadow = shadowOf(mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, shadow.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, shadow.getAudioEncoder());
        File voice = new File(Environment.getExternalStorageDirectory(), "voice");
        assertTrue(voice.isDirectory());
        // The file must sit directly in the voice folder, with a name such as "2026-01-01
        // 10-00-00.amr".
        String path = shadow.getOutputPath();
        assertEquals(voice.getPath(), new File(path).getParent());
        assertTrue(path, new File(path).getName()
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d\\.amr"));
        // Moving the main looper 2 s ahead runs the timer's 500 ms reposts, so the text reads
        // "00:02".
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.timer_view)).getText());

        activity.findViewById(R.id.stop_button).performClick();
        // After Stop the MediaRecorder is released, and getMaxAmplitude returns 0 from the state
        // alone, without touching the released recorder.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertEquals(0, recorder.state());
        assertEquals(0, recorder.getMaxAmplitude());
    }

    @Test
    public void recordsNothingWithoutStorageOrSpace() {
        // With storage unmounted, hasStorage gives neither 1 nor 2, so no recorder ever reaches
        // the meter.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        AcerSoundRecorder activity = launch();
        activity.findViewById(R.id.record_button).performClick();
        assertNull(meter(activity).mRecorder);
        assertEquals(activity.getString(R.string.outof_storage_information),
                ShadowToast.getTextOfLatestToast());

        // One free block passes the mount check but fails the full check, so a different toast is
        // shown.
        Host.mountStorage(1);
        activity.findViewById(R.id.record_button).performClick();
        assertNull(meter(activity).mRecorder);
        assertEquals(activity.getString(R.string.storage_full), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void entriesOpenTheRecordingsAndTheStorageSetting() {
        // getNextStartedActivity hands back started intents in order, so SRMain is read before the
        // storage dialog.
        AcerSoundRecorder activity = launch();
        activity.findViewById(R.id.recordings_entry).performClick();
        assertEquals(SRMain.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.storage_entry).performClick();
        assertEquals(StorageSettingDialog.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
