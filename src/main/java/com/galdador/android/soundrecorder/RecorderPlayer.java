/*
 * Forwards playback commands and queries to an IPlayerService remote interface supplied at
 * construction. Every method takes the same lock before touching the service, so calls made
 * through one instance from different threads reach it one at a time. A null service turns each
 * call into a no-op. A RemoteException is caught and printed, so queries fall back to 0 or false
 * and commands fail without telling the caller.
 */
package com.galdador.android.soundrecorder;

import android.os.RemoteException;
import android.util.Log;

public class RecorderPlayer {
    private IPlayerService mPlayerService;
    /**
     * One shared monitor for all methods; mPlayerService is only assigned in the constructor, yet
     * each method still checks it for null under this lock.
     */
    private Object SynLock = new Object();

    public RecorderPlayer(IPlayerService playerService) {
        mPlayerService = playerService;
    }

    public int getCurrentPosition() {
        // Starts at 0, so a null service, a failed remote call and a real position at the very
        // start all return the same value.
        int res = 0;
        try {
            synchronized (SynLock) {
                if (null != mPlayerService) {
                    res = mPlayerService.getCurrentPosition();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return res;
    }

    public int getDuration() {
        int res = 0;
        try {
            synchronized (SynLock) {
                if (null != mPlayerService) {
                    res = mPlayerService.getDuration();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return res;
    }

    public boolean isPlaying() {
        // Defaults to false, so callers cannot tell "not playing" apart from an unreachable or
        // missing service.
        boolean res = false;
        try {
            synchronized (SynLock) {
                if (null != mPlayerService) {
                    res = mPlayerService.isPlaying();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return res;
    }

    public boolean isServiceRunning() {
        // Same false default as isPlaying: false here means either not running or could not be
        // asked.
        boolean res = false;
        try {
            synchronized (SynLock) {
                if (null != mPlayerService) {
                    res = mPlayerService.IsServiceRunning();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return res;
    }

    public void pause() {
        // The exception is logged and swallowed, so the caller has no signal that the pause did
        // not happen.
        try {
            synchronized (SynLock) {
                if (null != mPlayerService) {
                    mPlayerService.pausePlayer();
                }
            }
        } catch (RemoteException e) {
            Log.e("Recorder",
                    "RemoteException on pausing media player service");
            e.printStackTrace();
        }
    }

    public void resume() {
        try {
            synchronized (SynLock) {
                if (null != mPlayerService)
                    mPlayerService.resumePlayer();
            }
        } catch (RemoteException e) {
            Log.e("Recorder",
                    "RemoteException on pausing media player service");
            e.printStackTrace();
        }
    }

    public void seek(long seekPos) {
        try {
            synchronized (SynLock) {
                // The position is passed through unchanged; no range check is made on this side.
                if (null != mPlayerService)
                    mPlayerService.seek(seekPos);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void start() {
        try {
            synchronized (SynLock) {
                if (null != mPlayerService) {
                    // Like the other commands, a null service silently skips the start.
                    mPlayerService.startPlayer();
                }
            }
        } catch (RemoteException e) {
            Log.e("Recorder",
                    "RemoteException on starting media player service");
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            synchronized (SynLock) {
                if (null != mPlayerService) {
                    mPlayerService.stopPlayer();
                }

            }

        } catch (RemoteException e) {
            Log.e("Recorder",
                    "RemoteException on starting media player service");
            e.printStackTrace();
        }
    }
}
