package com.galdador.android.soundrecorder;

import com.galdador.android.soundrecorder.IPlayerServiceCallback;

/* PlayerService's binder: plays the file given by setFilePath. */
interface IPlayerService {
    void setFilePath(String filepath);
    void startPlayer();
    void stopPlayer();
    void pausePlayer();
    void resumePlayer();
    boolean IsServiceRunning();
    boolean isPlaying();
    long seek(long pos);
    int getCurrentPosition();
    int getDuration();
    void registerCallback(IPlayerServiceCallback cb);
}
