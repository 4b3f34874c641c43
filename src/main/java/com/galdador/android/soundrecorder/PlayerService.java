/*
 * A bound service that plays one audio file at a time for clients through the IPlayerService
 * binder. A client calls setFilePath and then startPlayer, which releases any earlier MediaPlayer
 * and builds a fresh one.
 * Pause, resume, seek and the getters all act on that shared mPlayer. mIsRunning records whether
 * playback was started and not yet stopped or completed. Registered IPlayerServiceCallback clients
 * are notified through callback whenever onStart receives a start request.
 */
package com.galdador.android.soundrecorder;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.galdador.android.acersoundrecorder.R;

import java.io.IOException;

public class PlayerService extends Service {

    private boolean mIsRunning = false;
    private String mFilePath = "";
    private int mFileId = -1;
    
    private MediaPlayer mPlayer;
    
    /**
     * Created with the service, so the error toast shows on the thread that created the service,
     * not on the binder thread that hit the error.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
            	Toast.makeText(PlayerService.this, R.string.play_error, Toast.LENGTH_SHORT).show();
            	break;
            default:
            	break;
            }
        }
    };
    
    private final IPlayerService.Stub mBinder = new IPlayerService.Stub() {

        public void startPlayer() {
        	mIsRunning = true;
        	if (mPlayer != null) {
        		mPlayer.release();
        	}
        	mPlayer = new MediaPlayer();
        	mPlayer.setOnCompletionListener(new OnPlayerCompletionListener());
        	// Both failure paths release the player and clear the path and the running flag, but
        	// only an IOException posts message 1, which shows the play_error toast.
        	try {
				mPlayer.setDataSource(mFilePath);
			    mPlayer.prepare();
			    mPlayer.start();
			} catch (IllegalStateException e) {
				Log.e("Recorder", "MediaPlayer IllegalStateException: " + e);
				mPlayer.reset();
				mPlayer.release();
				mPlayer = null;
	            mFilePath = "";
	            mIsRunning = false;
			} catch (IOException e) {
				Log.e("Recorder", "MediaPlayer IOException: " + e.getMessage());
				mPlayer.reset();
				mPlayer.release();
				mPlayer = null;
	            mFilePath = "";
	            mIsRunning = false;
	            mHandler.sendEmptyMessage(1);
			}
        }

        public void stopPlayer() {
        	// Acts only while mIsRunning is true. Once the completion listener has cleared the
        	// flag, this call leaves mPlayer in place, and isPlaying, getDuration and
        	// getCurrentPosition keep reading it.
        	if (mIsRunning) {
	        	mIsRunning = false;
	        	mPlayer.stop();
	            mPlayer.release();
	            mPlayer = null;
	            mFilePath = "";
        	}
        }

        public boolean IsServiceRunning() {
            return mIsRunning;
        }

		public void registerCallback(IPlayerServiceCallback cb) {
            if (cb != null) mCallbacks.register(cb);
        }

        public void unregisterCallback(IPlayerServiceCallback cb) {
            if (cb != null) mCallbacks.unregister(cb);
        }
        
        public void setFilePath(String filepath) {
        	mFilePath = filepath;
        }
        
        public void setFileId(int fileid) {
        	mFileId = fileid;
        }

		public void pausePlayer() throws RemoteException {
			if(mPlayer != null){
				mPlayer.pause();
			}
		}

		public void resumePlayer() throws RemoteException {
			if(mPlayer != null){
				mPlayer.start();
			}
		}
		
		public boolean isPlaying() {
			return mPlayer != null ? mPlayer.isPlaying() : false;
		}

		// Clamps pos into 0..duration before seeking and returns the position used. With a 5000 ms
		// file, 7000 becomes 5000 and -20 becomes 0. When not running it returns -1 without
		// seeking.
		public long seek(long pos) {
            if (IsServiceRunning()) {
                if (pos < 0){
                	pos = 0;
                }
                else if (pos >= mPlayer.getDuration()){
                	pos = mPlayer.getDuration();
                }
                mPlayer.seekTo((int)pos);
            } else{
                pos = -1;
            }
            return pos;
		}
		
		public int getCurrentPosition() {
			return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
		}
		
		public int getDuration() {
			return mPlayer != null ? mPlayer.getDuration() : 0;
		}
		
		public int getFileId() {
			// Returns the stored id only while a player exists, and -1 otherwise.
			return mPlayer != null ? mFileId : -1;
		}
    };
    
    /**
     * beginBroadcast and finishBroadcast must bracket the loop. A client whose process has died
     * throws RemoteException, which is logged and skipped so the remaining clients still receive
     * val.
     */
    void callback(int val) {
    	final int N = mCallbacks.beginBroadcast();
        for (int i =0; i < N; i++) {
            try {
                mCallbacks.getBroadcastItem(i).actionPerformed(val);
            } catch (RemoteException e) {
            	Log.e("Recorder", "RemoteException on media player service callback get broadcast item");
            	e.printStackTrace();
            }
        }
        mCallbacks.finishBroadcast();
    }
    
    private class OnPlayerCompletionListener implements OnCompletionListener {
		public void onCompletion(MediaPlayer mp) {
			mIsRunning = false;
		}
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
    	// Forwards the start id of this request to every registered callback.
    	callback(startId);
    }
    
    /**
     * Although declared last, it is initialised with the service instance, before any binder call
     * can register into it.
     */
    final RemoteCallbackList<IPlayerServiceCallback> mCallbacks
    			= new RemoteCallbackList<IPlayerServiceCallback>();
}
