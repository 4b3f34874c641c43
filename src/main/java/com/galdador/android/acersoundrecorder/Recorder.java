/*
 * Wraps MediaRecorder for one recording at a time: microphone in, AMR narrow-band out, written to
 * the file given to startRecording. mState is 1 while recording and 0 otherwise; VUMeter reads it
 * directly, so it stays package-visible.
 */
package com.galdador.android.acersoundrecorder;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

public class Recorder {

    int mState = 0;
    private MediaRecorder mRecorder = null;

    /**
     * A failed prepare or start releases the recorder and leaves the state at 0.
     */
    public void startRecording(String path) {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(path);
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e("Recorder", "MediaRecorder failed to start: " + e);
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
            return;
        }
        mState = 1;
    }

    public void stopRecording() {
        if (mRecorder == null) {
            return;
        }
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
        mState = 0;
    }

    public int state() {
        return mState;
    }

    public int getMaxAmplitude() {
        return mState == 1 ? mRecorder.getMaxAmplitude() : 0;
    }
}
