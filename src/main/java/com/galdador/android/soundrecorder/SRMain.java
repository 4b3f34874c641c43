/*
 * Lists the recordings found in two voice folders and plays them through a bound player service,
 * with a seek bar, play/pause and previous/next controls. Playback state lives in static fields
 * (the file array, recorder proxy, playing and paused flags, timer and handler), so it is shared
 * by every instance of the activity, while mCurrentPlayingIndex picks the row of AllFile the
 * player works on. Starting playback runs play_record, then a worker-thread start, then
 * DisplayProgress, whose 200 ms timer posts a runnable that moves the seek bar until pause or
 * stop_record cancels it. Delete and rename requests arrive as broadcasts after a long press
 * stores mSelectedFileIndex, and phone-call, media-key and storage events pause, steer or close
 * the screen.
 */
package com.galdador.android.soundrecorder;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.storage.StorageEventListener;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdador.android.acersoundrecorder.AcerSoundRecorder;
import com.galdador.android.acersoundrecorder.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SRMain extends Activity implements View.OnTouchListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private BroadcastReceiver mReceiver = null;
    private UpdateReceiver mUpdateReceiver = null;

    /**
     * True while the list is touch-scrolling or flinging; getView then shows placeholders instead
     * of reading durations, and doPauseResume forces an idle pass to fill them.
     */
    private boolean mBusy = false;
    /**
     * Binding only yields the proxy; mRecorder is rebuilt around it on each connect, so controls
     * that use mRecorder work only after this callback has run at least once.
     */
    private ServiceConnection mRecorderConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
             mRecorderService = IPlayerService.Stub.asInterface(service);
             try {
                 mRecorder = new RecorderPlayer(mRecorderService);
                 mRecorderServiceRunning = mRecorder.isServiceRunning();
                 // Registering the callback keeps mRecorderServiceRunning in step with every
                 // action the service reports.
                 mRecorderService.registerCallback(mRecorderServiceCallback);
             } catch (RemoteException e) {
                 Log.e("Recorder", "RemoteException on media player service connection");
                 e.printStackTrace();
             }
        }

        public void onServiceDisconnected(ComponentName className) {
            // mRecorder is left in place, so code that checks only mRecorder can still call
            // through it after a disconnect.
            mRecorderService = null;
        }
    };

    /**
     * Each service action refreshes the running flag that DisplayProgress and onPause read.
     */
    private IPlayerServiceCallback mRecorderServiceCallback = new IPlayerServiceCallback.Stub() {
        public void actionPerformed(int actionId) throws RemoteException {
            mRecorderServiceRunning = mRecorderService.IsServiceRunning();
        }
    };

    /**
     * Position seen on the previous progress tick; isCurrentValid compares against it, and 0 means
     * no earlier tick in this playback session.
     */
    private static int mLastTime = 0;
    /**
     * Duration of the playing file as reported by the recorder, the divisor for the progress
     * ratio.
     */
    private static int mDuring = 0;
    private static RecorderPlayer mRecorder = null;
    private static boolean mIsPlaying = false;
    private static boolean mIsOnPause = false;
    private static boolean mRecorderServiceRunning = false;
    private static IPlayerService mRecorderService = null;
    private static Intent mRecorderIntent;
    /**
     * Maps a file name to its formatted duration text; setPlayer reads it to fill the total time
     * without a slow lookup.
     */
    private static Map<String, String> recorderFileTime = new HashMap<String, String>();

    private RepeatingImageButton mPrevButton;
    private ImageView mPauseButton;
    private RepeatingImageButton mNextButton;

    private SeekBar mProgress;
    private TextView mCurrentTime;
    private TextView mTotalTime;
    private long mDuration;

    private RelativeLayout mEmp;
    private LinearLayout mPlayerL;

    private ListView mRecordList;
    /**
     * Static so the file list survives recreation of the activity; it is null when neither voice
     * folder could be listed.
     */
    private static File[] AllFile;
    private static String RecordPath;

    private int mMax;

    private boolean mHasStarted;

    private SlowAdapter mSlowAdapter = null;
    private DataBaseManager mdb;

    private static int mProgressVal;
    private static Handler mProgressHandler = null;
    private static Timer mTimer = null;
    private static Runnable mProgressBarRunnable = null;
    private BroadcastReceiver mMediaKeyReceiver;

    private Handler mRefreshUI;

    private int mScrollState;

    /**
     * Row chosen by the last long press; the delete and rename handlers act on this index, and -1
     * means none yet.
     */
    private static int mSelectedFileIndex = -1;

    private View.OnClickListener mPrevListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            previous();
        }
    };

    private View.OnClickListener mNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            next();
        }
    };

    private BroadcastReceiver mSDCardMountEventReceiver = null;
    private int mCurrentPlayingIndex = 0;
    private String loading = "";
    private boolean isVisible = true;
    private ProgressDialog play_dialog = null;
    private ProgressDialog init_dialog = null;
    private boolean isPauseFolMTCall = false;

    private View.OnClickListener mPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doPauseResume();
        }
    };

    // Seekbar
    private long seekLength = 0;
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser || mRecorderService == null) {
                return;
            }
            // Maps the bar position to milliseconds using long arithmetic: with mDuration 60000,
            // max 1000 and progress 250, the target is 60000*250/1000 = 15000.
            mPosOverride = mDuration * progress / getMax();
            if(mRecorder.isServiceRunning()){
                mRecorder.seek(mPosOverride);
                setProgressDurationText(mRecorder.getCurrentPosition());
            } else {
                // Nothing is playing, so playback is started first; the start happens on a worker
                // thread, so the position is also kept in seekLength for DisplayProgress to apply
                // once the start has finished.
                play_record(AllFile[mCurrentPlayingIndex].getPath());
                mRecorder.seek(mPosOverride);
                seekLength = mPosOverride;
            }
            mLastTime = mRecorder.getCurrentPosition();
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // -1 marks that no drag is in progress.
            mPosOverride = -1;
        }
    };

    /**
     * Seek target in milliseconds while the user drags the bar, otherwise -1.
     */
    private long mPosOverride = -1;

    private RenameDialog mRenameDialog = null;

    private void findViews() {
        mRecordList = findViewById(R.id.list);
        mEmp = findViewById(R.id.emp);
        mPlayerL = findViewById(R.id.playerlayout);
        mProgress = findViewById(android.R.id.progress);
        mTotalTime = findViewById(R.id.durationview);
        mNextButton = findViewById(R.id.next);
        mPauseButton = findViewById(R.id.pause);
        mPrevButton = findViewById(R.id.prev);
        mCurrentTime = findViewById(R.id.timeview);
    }

    /**
     * Drops references to the old layout so it can be collected before a new one is inflated;
     * every view field must be looked up again with findViews before use.
     */
    private void clearViews() {
        mRecordList= null;
        mEmp = null;
        mPlayerL = null;
        mProgress = null;
        mNextButton = null;
        mPauseButton = null;
        mPrevButton = null;
        mCurrentTime = null;
        mSlowAdapter = null;
        mdb = null;
        System.gc();
    }

    /**
     * Selects the first (after sorting) recording and loads its labels; with an empty list nothing
     * changes.
     */
    public void initPlayer(){
        if(AllFile.length > 0 ){
            mCurrentPlayingIndex = 0;
            setPlayer();
        }
    }

    /**
     * Pauses playback when a call rings and resumes it when the line goes idle, but only if that
     * pause was caused by the ring.
     */
    public class PhoneState extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                if (mIsPlaying) {
                    isPauseFolMTCall = true;
                    pause();
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Both conditions are needed: a pause the user made before the call, or playback
                // stopped during it, must not be resumed.
                if (isPauseFolMTCall && mIsOnPause) {
                    doPauseResume();
                    isPauseFolMTCall = false;
                }
                break;
            default:
                break;
            }
        }
    }

    private StorageManager mStorageManager = null;
    private PhoneState mPhoneState = null;
    String[] cols = new String[] {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA
    };

    /**
     * Registered once, guarded by the null check; the "file" data scheme is needed because media
     * mount and eject broadcasts carry a file URI and would not match a filter without it.
     */
    private void registerExternalStorageListener() {
        if (mSDCardMountEventReceiver == null) {
            mSDCardMountEventReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if(intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)){
                    }
                }
            };
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            iFilter.addDataScheme("file");
            registerReceiver(mSDCardMountEventReceiver, iFilter);
        }
    }

    /**
     * Listens for the package-named action, whose integer extra "action" selects play/pause (0),
     * previous (1) or next (2); a missing extra gives -1 and is ignored.
     */
    private void registerMediaKeyListener() {
        mMediaKeyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int KeyAction = intent.getIntExtra("action", -1);
                if ( KeyAction != -1 ){
                    switch(KeyAction) {
                        case 0:
                           doPauseResume();
                           break;
                        case 1:
                           previous();
                           break;
                        case 2:
                           next();
                           break;
                        default:
                           break;
                   }
                }
            }
        };
        IntentFilter filter  = new IntentFilter("com.galdador.android.soundrecorder");
        registerReceiver(mMediaKeyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Rebuilds AllFile from the internal voice folder and the fixed external-card folder, merges
     * whichever listings exist, sorts them with SortFileByLastModify and keeps
     * mCurrentPlayingIndex inside the new range.
     */
    private void addRecordList(boolean isReset){
        String recordInternalStoragePath = Environment.getExternalStorageDirectory().getPath() + "/voice";
        String recordSDStoragePath = "/mnt/external_sd/voice";
        File folder1 = new File(recordInternalStoragePath);
        File[] listOfFiles1 = folder1.listFiles(SRUtils.filter);
        File folder2 = new File(recordSDStoragePath);
        File[] listOfFiles2 = folder2.listFiles(SRUtils.filter);
        int total = 0;
        File[] listOfFiles = null;

        // The internal folder's files come first in the merged array, then the card's; the sort
        // that follows sets the final order.
        if (listOfFiles1 != null && listOfFiles2 != null) {
            listOfFiles = new File[listOfFiles1.length+listOfFiles2.length];
            System.arraycopy(listOfFiles1, 0, listOfFiles, 0, listOfFiles1.length);
            System.arraycopy(listOfFiles2, 0, listOfFiles, listOfFiles1.length, listOfFiles2.length);
        } else if (listOfFiles1 != null){
            listOfFiles = listOfFiles1;
        } else if (listOfFiles2 != null){
            listOfFiles = listOfFiles2;
        }

        if(listOfFiles != null)
            total = listOfFiles.length;

        if(total > 0){
            SortFileByLastModify SortFile = new SortFileByLastModify();
            Arrays.sort(listOfFiles, SortFile);
            AllFile = listOfFiles;

            // Clamps the index after files vanish: with 3 files and index 5 the index becomes 2; a
            // negative index becomes 0.
            if(mCurrentPlayingIndex >= total) {
                mCurrentPlayingIndex = total - 1;
            } else if(mCurrentPlayingIndex < 0){
                mCurrentPlayingIndex = 0;
            }

            // A reset attaches the adapter, which the first call needs; otherwise the existing
            // rows are only redrawn.
            if(isReset){
                AllFile = listOfFiles;
                mRecordList.setAdapter(mSlowAdapter);
            }else{
                mRecordList.invalidateViews();
            }
        }
        // Assigned in every case, so an empty listing leaves an empty array and two unreadable
        // folders leave null; callers check for both.
        AllFile = listOfFiles;
    }
    
    /**
     * When SRUtils.hasStorage returns neither 1 nor 2 it hands over to another activity and
     * finishes this one; it returns true in every case.
     */
    private boolean checkRecordPath(){
        if (SRUtils.hasStorage(this) != 1 && SRUtils.hasStorage(this) != 2) {
            Intent intent = new Intent();
            intent.setClass(this, AcerSoundRecorder.class);
            startActivity(intent);
            finish();
        }
        return true;
    }

    /**
     * Removes the file, its media-store row and its database entry, in that order; a failed delete
     * logs a warning and returns before the toast and the database step.
     */
    private void deleteItem(int fileIndex){
        
        String filePath = getFilePath(fileIndex);
        getFileName(fileIndex);
        File DeleteFile;
        
        if (filePath != null) {
            DeleteFile = new File(filePath);
            // Only plain files whose names pass SRUtils.isFileValid are removed, so a directory or
            // other file at the index is left untouched.
            if (DeleteFile.exists() 
                    && !DeleteFile.isDirectory() 
                    && SRUtils.isFileValid(DeleteFile.getName())) {
                boolean delRecord = DeleteFile.delete();
                
                if (!delRecord) {
                    Log.w("Recorder","Delete record failed ");
                    return;
                } else {
                    // Clears the media-store entry so the deleted path no longer appears to other
                    // media apps.
                    deleteRingURI(filePath);

                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.toast_layout,findViewById(R.id.toast_layout_root));
                    TextView text = layout.findViewById(R.id.toast_text);
                    text.setText(R.string.delete_item_success);
                    Toast toast = new Toast(getApplicationContext());
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(layout);
                    toast.show();
                }
                // The database manager can be null after clearViews, so it is recreated on demand.
                if(mdb != null){
                    mdb.delete(filePath);
                }
                else{
                    mdb = new DataBaseManager(SRMain.this);
                    mdb.delete(filePath);
                }
           }
        }    
    }

    /**
     * Returns the name at the index, or an empty string when the index is outside AllFile.
     */
    private String getFileName(int fileIndex){
        
        if (fileIndex < 0 || AllFile.length <= fileIndex) 
            return "";    
        return AllFile[fileIndex].getName();
    }

    /**
     * Returns the path at the index, or an empty string when the index is out of range or the list
     * is empty.
     */
    private String getFilePath(int fileIndex){       
       if (AllFile.length <= fileIndex || fileIndex < 0 || AllFile.length <=0) {
           return "";
                 
       } else {
           return AllFile[fileIndex].getPath();        
       }
    }

    /**
     * Deletes every external audio media-store row whose DATA column equals the given path,
     * passing the path as a bound selection argument.
     */
    public void deleteRingURI(String s){
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        getContentResolver().delete(base, MediaStore.Audio.Media.DATA + "=?", new String[] { s });
    }
    
    /**
     * Starts the 200 ms progress loop for the current playback: a Timer thread posts
     * mProgressBarRunnable to mProgressHandler, so the seek bar and labels are only touched on the
     * handler's thread.
     */
    private void DisplayProgress() {
        
        mDuring = mRecorder.getDuration();
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if(mProgressBarRunnable != null){
            mProgressBarRunnable = null;
        }

        // Applies a seek made before playback had started, now that the recorder has started, then
        // clears it so it is used once.
        if(seekLength != 0){
            mRecorder.seek(seekLength);
            seekLength = 0;
        }

        mProgressBarRunnable = new Runnable() {
            public void run() {
                mRecorderServiceRunning = mRecorder.isServiceRunning();
                if (mRecorderServiceRunning) {
                    mDuring = mRecorder.getDuration();
                    int current = mRecorder.getCurrentPosition();
                    if (isCurrentValid(current) || mIsOnPause) {
                        if (mDuring != 0) {
                            // Long math avoids int overflow: with max 1000, current 30000 and
                            // duration 120000 the bar goes to 1000*30000/120000 = 250.
                            mProgressVal = (int) (getMax() * (long) current / mDuring);
                        } else {
                            mProgressVal = 0;
                        }
                        setProgressValue(mProgressVal);
                        setProgressDurationText(current);
                        // A position repeated from the last tick (and not 0) sets mLastTime to the
                        // duration, so on the next tick the test time < mLastTime holds for any
                        // position before the end.
                        mLastTime = (current == mLastTime && current != 0) ? mDuring : current;
                    } else {
                        // Position no longer valid: the bar is pinned to its maximum and the
                        // running flag cleared, so the next tick takes the stop branch.
                        setProgressDurationText(current);
                        setProgressValue(getMax());
                        mRecorderServiceRunning = false;
                    }
                } else {
                    // The service is no longer running, so playback state, the timer and the bar
                    // are reset.
                    stop();
                }
            }
        };

        if(mTimer != null){
            mTimer.schedule(new TimerTask() {
                public void run() {
                    if (mProgressHandler != null) {
                        mProgressHandler.post(mProgressBarRunnable);
                    }
                }
            }, 0, 200);
        }
    }

    /**
     * Toggles between three states: playing goes to pause, paused resumes, and idle starts the
     * current file if the index is inside AllFile; SRUtils.stopAudioPlayback is called before
     * resuming or starting.
     */
    private void doPauseResume() {
        try {
            if (mRecorderService != null) {
                if (mRecorderService.isPlaying()) {
                    pause();
                } else if (mIsOnPause) {
                    SRUtils.stopAudioPlayback(this);
                    resume_record();
                } else {
                    SRUtils.stopAudioPlayback(this);
                    if (AllFile.length > mCurrentPlayingIndex) {
                        play_record(AllFile[mCurrentPlayingIndex].getPath());
                    }
                }
                setPauseButtonImage();
            }
            // If the list was mid-scroll, its placeholder rows are filled now.
            if (mBusy) {
                onScrollStateChanged(mRecordList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }
        } catch (RemoteException ex) {
        }
    }

    /**
     * Decides whether a reported position still belongs to running playback; as a side effect it
     * sets mIsOnPause from the service's playing state whenever an earlier tick exists.
     */
    private boolean isCurrentValid(long time){
        boolean b = false;
        if(mLastTime != 0){
            boolean isServicePlaying = mRecorder.isPlaying();
            boolean currentValid = time < mLastTime || isServicePlaying;
            mIsOnPause = !isServicePlaying;

            // After the first tick, a position is valid if it is before the end and either smaller
            // than the last one or the service is still playing.
            b = time < mDuring && currentValid;
        }else{
            b = time < mDuring;
        }
        return b;
    }

    /**
     * Rebuilds the whole layout in place instead of letting the activity restart, so the static
     * playback state carries straight over.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        clearViews();
        setContentView(R.layout.recorderlist);
        findViews();
        // A new adapter is required before setViewMode(true), because the reset path attaches
        // mSlowAdapter to the new list.
        mSlowAdapter = new SlowAdapter(this);
        setListeners();
        setViewMode(true);
        if(null != AllFile && AllFile.length != 0){
            setPlayer();
            setPauseButtonImage();
            // Restores the bar from mLastTime when paused, then fills the visible rows at once.
            updateProgress();
            onScrollStateChanged(mRecordList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets up the views, loads the list, then registers the media-key, storage, call-state and
     * update listeners that onDestroy later removes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recorderlist);
        ActionBar bar = getActionBar();
        bar.setBackgroundDrawable(getBaseContext().getResources().getDrawable(R.drawable.actionbar_background));

        findViews();
        // The adapter must exist before setViewMode, which attaches it to the list on this first,
        // resetting load.
        mSlowAdapter = new SlowAdapter(this);
        setListeners();
        setViewMode(true);
        mdb = new DataBaseManager(this);
        // Posts work back to the UI thread from play_record's worker thread.
        mRefreshUI = new Handler();
        // Loading text used by the progress dialogs of play_record and setPlayer.
        loading = getString(R.string.loading);

        if(null != AllFile && AllFile.length != 0){
            initPlayer();
        }
        registerExternalStorageListener();
        registerMediaKeyListener();

        mPhoneState = new PhoneState();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneState, PhoneStateListener.LISTEN_CALL_STATE);

        IntentFilter filter = new IntentFilter();
        filter.addAction("toActivity");
        mUpdateReceiver = new UpdateReceiver();
        // Receives "toActivity" commands (delete or rename) from inside the app only, as
        // RECEIVER_NOT_EXPORTED allows.
        registerReceiver(mUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        mContext = this;

        // Guards against registering the storage listener twice on this instance.
        if (mStorageManager == null) {
            mStorageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
            mStorageManager.registerListener(mStorageListener);
        }
    }

    /**
     * Undoes each registration from onCreate and onResume; each receiver field is nulled so it is
     * not unregistered a second time.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The service may never have been bound on this instance, so unbindService's exception is
        // swallowed.
        try {
            unbindService(mRecorderConnection);
        } catch (Exception ex) {
        }

        if (mSDCardMountEventReceiver != null) {
            unregisterReceiver(mSDCardMountEventReceiver);
            mSDCardMountEventReceiver = null;
        }

        if (mMediaKeyReceiver != null) {
            unregisterReceiver(mMediaKeyReceiver);
            mMediaKeyReceiver = null;
        }

        // Dismisses dialogs still showing so they do not outlive the window.
        if(play_dialog != null){
            play_dialog.dismiss();
            play_dialog = null;
        }

        if(init_dialog != null){
            init_dialog.dismiss();
            init_dialog = null;
        }

        if (mUpdateReceiver != null) {
            unregisterReceiver(mUpdateReceiver);
            mUpdateReceiver = null;
        }

        if (mStorageManager != null && mStorageListener != null) {
            mStorageManager.unregisterListener(mStorageListener);
        }

        if (mPhoneState != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneState, PhoneStateListener.LISTEN_NONE);
            mPhoneState = null;
        }

        clearViews();
    }

    /**
     * Switches playback to a different row: current playback or a paused session is stopped, the
     * labels reloaded, the list redrawn to move the play icon and the new file started; tapping
     * the current row does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if(mCurrentPlayingIndex != position){
            if (mIsPlaying) {
                stop_record();
                mCurrentPlayingIndex = position;
            } else{
                if(mIsOnPause){
                    stop();
                }
                mCurrentPlayingIndex = position;
            }

            setPlayer();
            mRecordList.invalidateViews();
            SRUtils.stopAudioPlayback(this);
            if (AllFile.length > mCurrentPlayingIndex) {
                play_record(AllFile[mCurrentPlayingIndex].getPath());
            }
        }
    }

    /**
     * Stores the index in mSelectedFileIndex for the later delete or rename broadcast, and opens
     * OptionDialog with the file's name; returning true consumes the press so no click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        mSelectedFileIndex = position;

        Intent intent = new Intent(SRMain.this, OptionDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("name", AllFile[position].getName());
        startActivity(intent);
        return true;
    }

    /**
     * Tells broadcast listeners whether playback continues in the background (BG_PLAY) or the
     * recorder is idle (BG) before the screen loses focus.
     */
    @Override
    public void onPause() {

        if (mRecorder != null && mRecorder.isServiceRunning()) {
            sendRecorderBgPlayIntent();
        } else {
            sendRecorderBgIntent();
        }

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        isVisible = false;
        super.onPause();
    }

    /**
     * Binds with flags 0, which does not create the service, then starts it, so the connection
     * callback fires once the service is up.
     */
    @Override
    public void onResume() {
        super.onResume();
        mBusy = false;

        mRecorderIntent = new Intent(this, PlayerService.class);
        bindService(mRecorderIntent, mRecorderConnection, 0);
        startService(mRecorderIntent);

        // Reloads the list without resetting the adapter, picking up files added or removed while
        // away.
        setViewMode(false);
        // Playing and paused both count as active, so listeners get FG_PLAY; otherwise FG.
        if (mRecorder != null && (mIsOnPause || mRecorder.isPlaying())) {
            sendRecorderFgPlayIntent();
        } else {
            sendRecorderFgIntent();
        }
        setPauseButtonImage();
        isVisible = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Records the scroll state; on idle it fills every visible row that getView left as a
     * placeholder, and while scrolling it sets mBusy so getView skips duration lookups.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;

        switch(scrollState){
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :
            mBusy = false;

            int first = view.getFirstVisiblePosition();
            int count = view.getChildCount();

            for (int i = 0; i < count; i++) {
                TextView t = view.getChildAt(i).findViewById(R.id.line1);
                TextView subt = view.getChildAt(i).findViewById(R.id.line2);
                TextView time = view.getChildAt(i).findViewById(R.id.time);
                // Only rows tagged by getView's busy branch are filled; the tag is cleared
                // afterwards so the row is not filled again.
                if (t.getTag() != null) {
                    // Visible child i shows item first + i, so this indexes AllFile by adapter
                    // position.
                    File f = AllFile[first + i];
                    // Drops the extension: "Memo 001.amr" becomes "Memo 001".
                    String fileName = f.getName().substring(0, f.getName().lastIndexOf('.'));
                    String t1,t2, tDur;
                    if (recorderFileTime.containsKey(f.getName())) {
                        tDur = pathToTimeFormat(f.getPath());
                        recorderFileTime.put(f.getName(), tDur);
                        if (fileName.lastIndexOf(' ') == -1) {
                            t.setText(fileName);
                            subt.setText("");
                            time.setText(tDur);
                        } else {
                            // Splits at the last space: "Memo 001" shows "Memo" on the first line
                            // and " 001", with its leading space, on the second.
                            t1 = fileName.substring(0, fileName.lastIndexOf(' '));
                            t.setText(t1);
                            t2 = fileName.substring(fileName.lastIndexOf(' '),fileName.length());
                            subt.setText(t2);
                            time.setText(tDur);
                        }
                    } else {
                        // Both branches read the duration again through pathToTimeFormat and store
                        // it in recorderFileTime for setPlayer.
                        tDur = pathToTimeFormat(f.getPath());
                        recorderFileTime.put(f.getName(), tDur);
                        if (fileName.lastIndexOf(' ') == -1) {
                            t.setText(fileName);
                            time.setText(tDur);
                        } else {
                            t1 = fileName.substring(0, fileName.lastIndexOf(' '));
                            t.setText(t1);
                            t2 = fileName.substring(fileName.lastIndexOf(' '),fileName.length());
                            subt.setText(t2);
                            time.setText(tDur);
                        }
                    }
                    t.setTag(null);
                }
            }
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            mBusy = true;
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :
            mBusy = true;
            break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mHasStarted = true;
    }

    /**
     * Stops any playing or paused session when the screen is hidden; isVisible is true during
     * stop(), so stop_record sends the foreground broadcast and the explicit background broadcast
     * that follows is the last one sent.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isVisible = true;
        if (mIsOnPause || mIsPlaying) {
            stop();
            sendRecorderBgIntent();
        }
        mHasStarted = false;
        isVisible = false;
    }

    /**
     * Lifting the finger ends a touch scroll without a fling, which may not report an idle state,
     * so the idle pass runs here; returning false lets the list handle the event too.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                onScrollStateChanged(mRecordList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }
        }
        return false;
    }

    /**
     * Reads the recording's length in milliseconds through Transfer and formats it as time text.
     */
    private String pathToTimeFormat(String path){
        return SRUtils.millisToTimeFormat(new Transfer().getRecordDuration(this, path));
    }

    /**
     * Pauses the recorder and cancels the timer, since a cancelled Timer cannot be reused;
     * DisplayProgress creates a new one on resume.
     */
    private void pause() {
        mIsOnPause = true;
        mIsPlaying = false;
        mRecorder.pause();

        if (mProgressHandler != null) {
            mProgressHandler.removeCallbacks(mProgressBarRunnable);
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        setPauseButtonImage();
    }

    /**
     * Falls back to mMax when the seek bar reference has been cleared.
     */
    public int getMax() {
        return mProgress != null ? mProgress.getMax() : mMax;
    }

    /**
     * Starts the file: broadcasts FG_PLAY and a stop command to another app, sets the flags, gives
     * the file path to the service, then starts the recorder on a worker thread behind a loading
     * dialog.
     */
    private void play_record(String file) {
        sendRecorderFgPlayIntent();
        sendBroadcast(new Intent("com.galdador.android.FMRadio.fmradioservicecommand.stop"));
        mIsPlaying = true;
        mRecorderServiceRunning = true;
        mIsOnPause = false;

        // The old handler is dropped with its pending tick and a new one made on this (UI) thread,
        // which the timer posts to.
        if (mProgressHandler != null) {
            mProgressHandler.removeCallbacks(mProgressBarRunnable);
            mProgressHandler = null;
        }
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mProgressHandler == null) {
            mProgressHandler = new Handler();
        }

        try {
            mRecorderService.setFilePath(file);
            if (play_dialog != null) {
                play_dialog.dismiss();
                play_dialog = null;
            }
            play_dialog = ProgressDialog.show(this, "", loading, true);
            // mRecorder.start runs off the UI thread; the progress loop and button image are set
            // up only after it returns, posted back through mRefreshUI.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mRecorder.start();
                    mRefreshUI.post(new Runnable() {
                        @Override
                        public void run() {
                            DisplayProgress();
                            setPauseButtonImage();
                            if(play_dialog != null){
                                play_dialog.dismiss();
                                play_dialog =null;
                            }
                        }
                    });
                }
            }).start();
        } catch (RemoteException ex1) {
            // The service call failed, so the recorder is dropped; it is recreated on the next
            // service connection.
            Log.e("Recorder", ex1.getMessage());
            mRecorderServiceRunning = false;
            mRecorder = null;
        }
    }

    /**
     * Moves to the next row if one exists; playback continues on the new file only if it was
     * playing, a paused session is stopped, and the list scrolls to the new row.
     */
    private void next(){
        if (mCurrentPlayingIndex < AllFile.length - 1) {
            mCurrentPlayingIndex++;
            if (mIsPlaying) {
                stop_record();
                setPlayer();
                play_record(AllFile[mCurrentPlayingIndex].getPath());
            } else {
                if (mIsOnPause) {
                    stop();
                }
                setPlayer();
            }
            mRecordList.invalidateViews();
            mRecordList.setSelection(mCurrentPlayingIndex);
        }
    }

    /**
     * Mirror of next: moves up one row when not already at index 0.
     */
    private void previous(){
        if (mCurrentPlayingIndex != 0){
            mCurrentPlayingIndex--;
            if (mIsPlaying) {
                stop_record();
                setPlayer();
                play_record(AllFile[mCurrentPlayingIndex].getPath());
            } else {
                if (mIsOnPause) {
                    stop();
                }
                setPlayer();
            }
            mRecordList.invalidateViews();
            mRecordList.setSelection(mCurrentPlayingIndex);
        }
    }

    private void resetProgressDuration() {
        setProgressDurationText(0);
    }

    /**
     * Restarts the progress loop because pause cancelled the timer.
     */
    private void resume_record() {
        mRecorder.resume();
        mIsOnPause = false;
        mIsPlaying = true;
        DisplayProgress();
    }

    /**
     * Each broadcast carries the package and receiver class name so listeners can route media keys
     * back here; the four actions differ only by foreground or background and playing or idle.
     */
    private void sendRecorderBgIntent(){
        Intent lastIntent = new Intent ("com.galdador.ACTION_MEDIAPLAYER_BG");
        lastIntent.putExtra("pkgName", "com.galdador.android.acersoundrecorder");
        lastIntent.putExtra("className", "com.galdador.android.soundrecorder.MediaKeyReceiver");
        sendBroadcast(lastIntent);
    }

    private void sendRecorderBgPlayIntent(){
        Intent lastIntent = new Intent ("com.galdador.ACTION_MEDIAPLAYER_BG_PLAY");
        lastIntent.putExtra("pkgName", "com.galdador.android.acersoundrecorder");
        lastIntent.putExtra("className", "com.galdador.android.soundrecorder.MediaKeyReceiver");
        sendBroadcast(lastIntent);
    }

    private void sendRecorderFgIntent(){
        Intent lastIntent = new Intent ("com.galdador.ACTION_MEDIAPLAYER_FG");
        lastIntent.putExtra("pkgName", "com.galdador.android.acersoundrecorder");
        lastIntent.putExtra("className", "com.galdador.android.soundrecorder.MediaKeyReceiver");
        sendBroadcast(lastIntent);
    }

    private void sendRecorderFgPlayIntent(){
        Intent lastIntent = new Intent ("com.galdador.ACTION_MEDIAPLAYER_FG_PLAY");
        lastIntent.putExtra("pkgName", "com.galdador.android.acersoundrecorder");
        lastIntent.putExtra("className", "com.galdador.android.soundrecorder.MediaKeyReceiver");
        sendBroadcast(lastIntent);
    }

    private void setListeners() {
        mRecordList.setOnItemClickListener(this);
        mRecordList.setOnItemLongClickListener(this);
        mRecordList.setOnScrollListener(this);
        mRecordList.setOnTouchListener(this);
        mRecordList.setSelected(true);
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        mPauseButton.setOnClickListener(mPauseListener);
        mPrevButton.setOnClickListener(mPrevListener);
        mNextButton.setOnClickListener(mNextListener);
    }

    /**
     * Shows the pause icon while the service reports playing, otherwise play; a failed remote call
     * leaves the icon unchanged.
     */
    private void setPauseButtonImage() {
        try {
            if (mRecorderService != null && mRecorderService.isPlaying()) {
                mPauseButton.setImageResource(R.drawable.ic_action_pause);
            } else {
                mPauseButton.setImageResource(R.drawable.ic_action_play);
            }
        } catch (RemoteException ex) {
        }
    }

    /**
     * Shows the current row's total time and stores it in mDuration for seek math; a cached
     * duration string is used when present, otherwise it is read from the file after a loading
     * dialog.
     */
    public void setPlayer() {
        String timeFormat = "00:00";
        mCurrentTime.setText(SRUtils.millisToTimeFormat(0));          
        final File file = AllFile[mCurrentPlayingIndex];
        if (recorderFileTime.containsKey(file.getName())) {
            // The cached text is parsed back to milliseconds: "01:30" would give 90000 if SRUtils
            // keeps a minutes:seconds form.
            long millis = SRUtils.timeToMillis(recorderFileTime.get(file.getName()));
            timeFormat = SRUtils.millisToTimeFormat(millis);
            mTotalTime.setText(timeFormat);
            mDuration = millis;
        } else {
            mTotalTime.setText(timeFormat);
            if(mTotalTime != null){
                Log.e("Recorder","mTotalTime is not null");
            }
            
            init_dialog = ProgressDialog.show(this, "", loading, true);
            // Load the duration after the dialog has been shown
            mTotalTime.postDelayed(new Runnable() {            
                @Override
                public void run() {
                    long dur = new Transfer().getRecordDuration(SRMain.this, file.getPath());
                    mDuration = dur;

                    if(mTotalTime == null){
                        Log.e("Recorder","mTotalTime is null");
                    }
                    mTotalTime.setText(SRUtils.millisToTimeFormat(dur));

                    if(init_dialog != null){
                        init_dialog.dismiss();
                        init_dialog = null;
                    }                
                }
            },100);

        }
    }

    private void setProgressDurationText(long current) {
        mCurrentTime.setText(SRUtils.millisToTimeFormat(current));
    }

    /**
     * While the activity is stopped the value is only kept in mProgressVal rather than pushed to
     * the seek bar.
     */
    public void setProgressValue(int val) {
        if (mHasStarted) {
            mProgress.setProgress(val);
        } else {
            mProgressVal = val;
        }
    }

    /**
     * Reloads the list when storage is ready or has space, then shows either the list with the
     * player or the empty view; if neither holds, the activity finishes.
     */
    private void setViewMode(boolean isReset) {
        boolean isDirCreated = SRUtils.hasStorage(this) == 1 || SRUtils.hasStorage(this) == 2;
        boolean isSpaceEnough = !SRUtils.isStorageFull(SRUtils.getCurrentStoragePath(this));
        if (isDirCreated || isSpaceEnough) {
            UpdateRecordList(isReset);
            if (null != AllFile && AllFile.length != 0) {
                mRecordList.setVisibility(View.VISIBLE);
                mPlayerL.setVisibility(View.VISIBLE);
                mEmp.setVisibility(View.GONE);
            } else {
                mRecordList.setVisibility(View.GONE);
                mPlayerL.setVisibility(View.GONE);
                mEmp.setVisibility(View.VISIBLE);
            }
        } else {
            finish();
        }
    }

    /**
     * The message depends on SRUtils.getDefaultStorageSetting: 0 picks the out-of-storage text,
     * any other value the storage-full text; confirming finishes the activity.
     */
    private void showStorageFullDialog() {
        int prompt;
        if (SRUtils.getDefaultStorageSetting(this) == 0 ) {
            prompt = R.string.outof_storage_information;
        } else {
            prompt = R.string.storage_full;
        }
        new AlertDialog.Builder(this)
                .setMessage(prompt)
                .setPositiveButton(R.string.confirm,
                        new android.content.DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }

                }).show();
    }
    
    /**
     * Clears the playing flag before stop_record, which also resets it.
     */
    private void stop() {
        if (mIsPlaying) {
            mIsPlaying = false;
        }
        stop_record();
    }

    /**
     * Stops the recorder and resets the whole playback session: pending ticks and the timer go
     * away, flags are cleared and mLastTime is set to 0 so isCurrentValid treats the next start as
     * fresh.
     */
    private void stop_record() {
        mRecorder.stop();

        if (mProgressHandler != null){
            mProgressHandler.removeCallbacks(mProgressBarRunnable);
            mProgressHandler = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        mRecorderServiceRunning = false;
        mIsOnPause = false;
        mIsPlaying = false;        
        mLastTime = 0;
        resetProgressDuration();
        setPauseButtonImage();
        
        // Listeners are told foreground or background depending on whether the screen was last
        // shown or hidden.
        if(isVisible){
            sendRecorderFgIntent();
        }else{
            sendRecorderBgIntent();
        }
        setProgressValue(0);
    }

    /**
     * Redraws a paused session's bar from mLastTime, for instance after the layout is rebuilt: max
     * 1000, mLastTime 45000 and duration 90000 give 500.
     */
    public void updateProgress() {
        if (mRecorderServiceRunning && mIsOnPause) {
            int currentPosition = mLastTime;
            if (mDuring != 0) {
                mProgressVal = (int) (getMax() * (long) currentPosition / mDuring);
            } else {
                mProgressVal = 0;
            }

            setProgressValue(mProgressVal);
            setProgressDurationText(currentPosition);
    
        }
    }

    /**
     * Refreshes the list after checkRecordPath has possibly redirected to another activity,
     * storing the current storage path in RecordPath.
     */
    public void UpdateRecordList(boolean isReset) {
        boolean isDirCreated = checkRecordPath();
        RecordPath = SRUtils.getCurrentStoragePath(this);

        if(isDirCreated){
            this.addRecordList(isReset);
        }else{
            if(SRUtils.isStorageFull(SRUtils.getCurrentStorage(this))){
                showStorageFullDialog();
            }
        }
    }

    /**
     * Dispatches the "cmd" extra: 0 deletes and 1 renames the long-pressed file; a missing extra
     * gives -1 and is ignored.
     */
    public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int index = intent.getIntExtra("cmd", -1);
            switch (index){
            case 0:
                deleteFileFromIntent();
                break;
            case 1:
                renameFileFromIntent();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Deletes the long-pressed file and keeps mCurrentPlayingIndex on the same recording after the
     * list shrinks.
     */
    public void deleteFileFromIntent(){
        deleteItem(mSelectedFileIndex);
        // Deleting the current file stops playback and moves the player to the first row, if any
        // remain.
        if (mSelectedFileIndex == mCurrentPlayingIndex) {
            stop_record();
            mCurrentPlayingIndex = 0;
            setViewMode(false);
            if(AllFile.length != 0){
                setPlayer();
            }
        } else if (mSelectedFileIndex < mCurrentPlayingIndex) {
            // A removed row above the current one shifts it up: playing index 4 with index 2
            // deleted becomes 3.
            mCurrentPlayingIndex = (mCurrentPlayingIndex <= 0) ? 0 : mCurrentPlayingIndex - 1;
            setViewMode(false);
        } else {
            setViewMode(false);
        }
    }

    /**
     * Stops playback if the file to be renamed is the current one, refreshes the list, then opens
     * the rename dialog for mSelectedFileIndex.
     */
    public void renameFileFromIntent() {

        if (mSelectedFileIndex == mCurrentPlayingIndex) {
            stop_record();
            mCurrentPlayingIndex = 0;
            setViewMode(false);
            if (AllFile.length != 0) {
                setPlayer();
            }
        } else{
            setViewMode(false);
        }

        mRenameDialog = new RenameDialog(this);
        mRenameDialog.show();
    }

    /**
     * Dialog that edits the file name without its extension and renames the file on OK; it is
     * dismissed after either button.
     */
    private class RenameDialog extends Dialog
                             implements  TextWatcher,
                             View.OnClickListener{
        /**
         * Last typed text that contained no forbidden character.
         */
        private String mOldFileName = null;
        private EditText mEditFileName;
        private Button mOkButton;
        private Button mCancelButton;
        Toast mToast = null;

        public RenameDialog(Context context) {
            super(context);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.rename);

            mEditFileName = findViewById(R.id.edit_file_name);
            mOkButton = findViewById(R.id.button_OK);
            mCancelButton = findViewById(R.id.button_Cancel);
            mOkButton.setOnClickListener(this);
            mCancelButton.setOnClickListener(this);

            final File currentFile = AllFile[mSelectedFileIndex];
            // The edit field starts with the current name minus its extension.
            mEditFileName.setText(currentFile.getName().substring(0,currentFile.getName().lastIndexOf('.')));

            mEditFileName.addTextChangedListener(this);
            mOldFileName = mEditFileName.getText().toString();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.button_OK:
                final File currentFile = AllFile[mSelectedFileIndex];
                // The new name always gets the ".amr" extension, whatever the old one was.
                String nameOfFile = mEditFileName.getText().toString()
                        + ".amr";
                // Double quote, apostrophe and slash are refused; the break leaves the switch, so
                // the dialog still closes.
                if(nameOfFile.contains("\"") || (nameOfFile.contains("'")) || (nameOfFile.contains("/"))){
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.toast_layout,findViewById(R.id.toast_layout_root));
                    TextView text = layout.findViewById(R.id.toast_text);
                    text.setText(R.string.filename_can_not_contains);
                    Toast toast = new Toast(getApplicationContext());
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(layout);
                    toast.show();
                    break;
                }

                final String parentPath = currentFile.getParent();
                final File newFile = new File(parentPath + "/" + nameOfFile);
                // An existing target name is refused with a toast so no file is overwritten.
                if (newFile.exists()) {
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.toast_layout,findViewById(R.id.toast_layout_root));
                    TextView text = layout.findViewById(R.id.toast_text);
                    text.setText(R.string.filename_already_exist);
                    Toast toast = new Toast(getApplicationContext());
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(layout);
                    toast.show();
                } else {
                    currentFile.renameTo(newFile);
                    // Both paths are scanned so the media store drops the old entry and adds the
                    // new one.
                    MediaScannerConnection.scanFile(SRMain.this, new String[] { currentFile.getPath(), newFile.getPath() }, null, null);
                    
                    // A reset reload sorts the renamed file into place and reattaches the adapter.
                    UpdateRecordList(true);
                    mRecordList.invalidateViews();
                }
                break;
            case R.id.button_Cancel:
                break;
            }
            dismiss();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Warns on every keystroke that adds a forbidden character, and otherwise remembers the
         * text as the last valid name.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,int count) {
            String temp = s.toString();
            if(temp.contains("\"") || (temp.contains("'")) || (temp.contains("/"))){
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.toast_layout,findViewById(R.id.toast_layout_root));
                TextView text = layout.findViewById(R.id.toast_text);
                text.setText(R.string.invalidate_filename);
                mToast = new Toast(getApplicationContext());  
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.setDuration(Toast.LENGTH_SHORT);
                mToast.setView(layout);
                mToast.show();
            }else{
                mOldFileName = s.toString();
            }
        }
    }

    private Context mContext = null;

    /**
     * Any change of storage state closes the screen, as the file list may no longer match the
     * storage.
     */
    StorageEventListener mStorageListener = new StorageEventListener() {
        @Override
        public void onStorageStateChanged(String path, String oldState, String newState) {
            if(!newState.equals(oldState)){
                finish();
            }
        }
    };

    /**
     * Adapter over AllFile; rows shown while the list is busy get placeholders that
     * onScrollStateChanged fills once scrolling stops.
     */
    private class SlowAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public SlowAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return AllFile.length;
        }

        @Override
        public Object getItem(int position) {
            return AllFile[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when files are added or removed.
            return position;
        }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v;
                if (convertView == null) {
                    v = mInflater.inflate(R.layout.list_item, parent, false);
                } else {
                    v = convertView;
                }

                TextView line1 = v.findViewById(R.id.line1);
                TextView line2 = v.findViewById(R.id.line2);
                TextView line3 = v.findViewById(R.id.time);
                // The play icon marks only the row at mCurrentPlayingIndex; other adapters'
                // redraws after an index change rely on invalidateViews.
                if(mCurrentPlayingIndex == position)
                    v.findViewById(R.id.play_icon).setVisibility(View.VISIBLE);
                else
                    v.findViewById(R.id.play_icon).setVisibility(View.INVISIBLE);

                // Duration reads go to the file, so they are done only when the list is not
                // moving.
                if (!mBusy) {
                    String t1,t2,tDur = "";
                    File f = AllFile[position];
                    // Extension removed before splitting the name at its last space, as in
                    // onScrollStateChanged.
                    String fileName = f.getName().substring(0, f.getName().lastIndexOf('.'));
                    if (recorderFileTime.containsKey(f.getName())) {
                        tDur = pathToTimeFormat(f.getPath());
                        recorderFileTime.put(f.getName(), tDur);
                        if (fileName.lastIndexOf(' ') == -1) {
                            line1.setText(fileName);
                            line2.setText("");
                            line3.setText(tDur);
                        } else {
                            t1 = fileName.substring(0, fileName.lastIndexOf(' '));
                            line1.setText(t1);
                            t2 = fileName.substring(fileName.lastIndexOf(' '), fileName.length());
                            line2.setText(t2);
                            line3.setText(tDur);
                        }
                    } else {
                        tDur = pathToTimeFormat(f.getPath());
                        recorderFileTime.put(f.getName(), tDur);
                        // indexOf and lastIndexOf both return -1 exactly when the name has no
                        // space, so this test matches the cached branch.
                        if (fileName.indexOf(' ') == -1) {
                            line1.setText(fileName);
                            line2.setText("");
                            line3.setText(tDur);
                        } else {
                            t1 = fileName.substring(0, fileName.lastIndexOf(' '));
                            line1.setText(t1);
                            t2 = fileName.substring(fileName.lastIndexOf(' '), fileName.length());
                            line2.setText(t2);
                            line3.setText(tDur);
                        }
                    }
                } else {
                    // Filled in once scrolling stops
                    line1.setText(R.string.loading);
                    line2.setText("");
                    line3.setText("");
                    // Any non-null tag marks the row for the idle pass in onScrollStateChanged,
                    // which clears it after filling.
                    line1.setTag(this);
                }
                return v;
            }
    }
}
