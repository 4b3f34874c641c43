/*
 * The launcher screen. Record writes a new "<yyyy-MM-dd HH-mm-ss>.amr" file into the chosen
 * storage's voice folder while the VU meter and the elapsed time follow it; Stop ends it. The two
 * menu entries open the recordings list (SRMain) and the storage setting (StorageSettingDialog).
 */
package com.galdador.android.acersoundrecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.galdador.android.soundrecorder.SRMain;
import com.galdador.android.soundrecorder.SRUtils;

public class AcerSoundRecorder extends Activity implements OnClickListener {

    private Recorder mRecorder = new Recorder();
    private VUMeter mVUMeter;
    private TextView mTimerView;
    /**
     * Taken from elapsedRealtime, so the shown time does not jump when the wall clock changes.
     */
    private long mStartTime;
    private Handler mHandler = new Handler();

    /**
     * Shows the time since mStartTime and reposts itself every 500 ms while the recorder state is
     * 1. Once the state leaves 1 the chain ends after one last update. If the recorder failed to
     * start, the state stays 0, so the first post shows about zero and stops.
     */
    private Runnable mUpdateTimer = new Runnable() {
        public void run() {
            mTimerView.setText(SRUtils.millisToTimeFormat(SystemClock.elapsedRealtime() - mStartTime));
            if (mRecorder.state() == 1) {
                mHandler.postDelayed(mUpdateTimer, 500);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        mVUMeter = findViewById(R.id.uvMeter);
        mTimerView = findViewById(R.id.timer_view);
        mTimerView.setText(SRUtils.millisToTimeFormat(0));
        findViewById(R.id.record_button).setOnClickListener(this);
        findViewById(R.id.stop_button).setOnClickListener(this);
        findViewById(R.id.recordings_entry).setOnClickListener(this);
        findViewById(R.id.storage_entry).setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.record_button:
            startRecording();
            break;
        case R.id.stop_button:
            // Recorder.stopRecording returns at once when no recording is open, so Stop then only
            // drops pending timer posts and redraws the meter.
            mRecorder.stopRecording();
            mHandler.removeCallbacks(mUpdateTimer);
            mVUMeter.invalidate();
            break;
        case R.id.recordings_entry:
            startActivity(new Intent(this, SRMain.class));
            break;
        case R.id.storage_entry:
            startActivity(new Intent(this, StorageSettingDialog.class));
            break;
        }
    }

    private void startRecording() {
        // A second Record tap while recording is ignored, so the open file is never replaced.
        if (mRecorder.state() == 1) {
            return;
        }
        int storage = SRUtils.hasStorage(this);
        // Only storage codes 1 and 2 let recording go on; any other value shows the out-of-storage
        // toast.
        if (storage != 1 && storage != 2) {
            Toast.makeText(this, R.string.outof_storage_information, Toast.LENGTH_SHORT).show();
            return;
        }
        if (SRUtils.isStorageFull(SRUtils.getCurrentStorage(this))) {
            Toast.makeText(this, R.string.storage_full, Toast.LENGTH_SHORT).show();
            return;
        }
        SRUtils.checkFilePath(this);
        SRUtils.stopAudioPlayback(this);
        // The start time is taken before the recorder is prepared, so the timer counts from the
        // tap.
        mStartTime = SystemClock.elapsedRealtime();
        mRecorder.startRecording(SRUtils.getCurrentStoragePath(this) + "/"
                + SRUtils.listviewItemFormat(System.currentTimeMillis()) + ".amr");
        // The meter gets the recorder only after start, so its first read sees the new state.
        mVUMeter.setRecorder(mRecorder);
        mHandler.post(mUpdateTimer);
    }

    @Override
    protected void onDestroy() {
        // Ends any open recording and drops the timer posts, so the runnable cannot touch the
        // views after the activity is gone.
        mRecorder.stopRecording();
        mHandler.removeCallbacks(mUpdateTimer);
        mVUMeter.vuMeterClear();
        super.onDestroy();
    }
}
