/*
 * Measures a recording's length by loading the file into a fresh MediaPlayer, preparing it
 * synchronously and reading its duration in milliseconds. On success the player is then reset and
 * released; on a failure it is released as well. The method is synchronized because every call
 * replaces the shared rec field.
 */
package com.galdador.android.soundrecorder;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class Transfer {
    private MediaPlayer rec;
    public synchronized int getRecordDuration(Context context, String filePath) {
        int duration = 0;
        rec = new MediaPlayer();
        try {
            rec.reset();
            rec.setDataSource(filePath);
            rec.prepare();
            duration = rec.getDuration();
            rec.reset();
            rec.release();
        } catch (IllegalStateException e) {
            // Any load or prepare failure yields duration 0, the same value an empty recording
            // would report.
            Log.e("Recorder", filePath + "MediaPlayer IllegalStateException: " + e);
            e.printStackTrace();
            rec.release();
            rec = null;
            duration = 0;
        } catch (IOException e) {
            Log.e("Recorder","MediaPlayer IOException:"+e);
            e.printStackTrace();
            rec.release();
            rec = null;
            duration = 0;
        }

            return duration;
    }

}
