/*
 * Lets the user choose internal storage or the SD card for recordings and stores the choice as an
 * int under "current_storage" in the same-named shared preferences: 0 for internal, 1 for SD card.
 * onCreate opens the preferences before initDialogView, which reads the stored value to pick a
 * radio button. updateViews then greys out any volume that is absent. A receiver registered in
 * onCreate and removed in onDestroy keeps the SD option in step with eject and mount events. The
 * preference is written only by OK and by the fallback in initDialogView.
 */
package com.galdador.android.acersoundrecorder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galdador.android.soundrecorder.SRUtils;

public class StorageSettingDialog extends Activity implements OnClickListener{
	
private String TAG="Recorder";
	
    private RadioButton mInternalStorage = null;
    private RadioButton mSDCard = null;
    private Button mOk = null;
    private Button mCancel = null;
    private TextView  mInternalStorageTextView = null;
	private TextView  mSDCardTextView = null;
	
	private SharedPreferences mPreferences;
	
	private BroadcastReceiver mSDCardMountEventReceiver = null;
	
   
	@Override	
	public void onCreate(Bundle inState) {
		super.onCreate(inState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.storage_setting_dialog);
		
		mPreferences=getSharedPreferences("current_storage", Context.MODE_PRIVATE);
		initDialogView();
		registerExternalStorageListener();
	}
	
	/**
	 * The null check means a second call adds no extra receiver. Eject forces internal storage and
	 * disables the SD option, while mount only re-enables it and leaves the selection alone. The
	 * "file" data scheme is needed because media broadcasts carry a file URI, which a filter
	 * without a scheme does not match.
	 */
	private void registerExternalStorageListener() {
        if (mSDCardMountEventReceiver == null) {
            mSDCardMountEventReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                	final String action = intent.getAction();
                	Log.v(TAG,"action="+action);
                	if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                		mInternalStorage.setChecked(true);
    					mSDCard.setEnabled(false);
    					mSDCard.setChecked(false);
    					mSDCardTextView.setTextColor(getResources().getColor(R.color.storage_disabled_text_color) );
                    } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    	mSDCard.setEnabled(true);
    					mSDCardTextView.setTextColor(getResources().getColor(R.color.storage_enabled_text_color) );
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
	
	public void initDialogView(){
	    mInternalStorage = findViewById(R.id.internal_storage);
	    mSDCard = findViewById(R.id.sd_card_storage);
	    mInternalStorage.setOnClickListener(this);
	    mSDCard.setOnClickListener(this);
	    mOk = findViewById(R.id.ok_button);
	    mCancel = findViewById(R.id.cancel_button);
	    mOk.setOnClickListener(this);
    	mCancel.setOnClickListener(this);
    	mInternalStorageTextView = findViewById(R.id.internal_storage_text);
		mSDCardTextView = findViewById(R.id.sd_card_storage_text);
		// A stored 0 with internal storage present selects internal. Otherwise a present SD card
		// wins; for example, a stored 1 with a card inserted checks the SD option. If neither
		// applies, internal is checked and 0 is written back so the preference matches the screen.
		if(getDefaultStorageSetting() == 0 && SRUtils.hasInternalStorage()){
			mInternalStorage.setChecked(true);
		}else if ( SRUtils.hasSDStorage()){
			mInternalStorage.setChecked(false);
			mSDCard.setChecked(true);
		}else{
			mInternalStorage.setChecked(true);
			setStorageSetting(0);
		}
		updateViews();
}
	
	/**
	 * Sets only the enabled state and label colour of each option from the SRUtils presence
	 * checks, never which option is checked.
	 */
	public void updateViews(){
		Resources rs = getResources();
		if ( !SRUtils.hasInternalStorage() ){
			mInternalStorage.setEnabled(false);
			mInternalStorageTextView.setTextColor(rs.getColor(R.color.storage_disabled_text_color) );
		}else{
			mInternalStorage.setEnabled(true);
			mInternalStorageTextView.setTextColor(rs.getColor(R.color.storage_enabled_text_color) );
		}
		if ( !SRUtils.hasSDStorage() ){
			mSDCard.setEnabled(false);
			mSDCardTextView.setTextColor(rs.getColor(R.color.storage_disabled_text_color) );
		}else{
			mSDCard.setEnabled(true);
			mSDCardTextView.setTextColor(rs.getColor(R.color.storage_enabled_text_color) );
		}
	}
	
	@Override	
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Rebinds every view field from the new layout and re-derives the selection from the stored
	 * preference, so an unsaved radio choice gives way to the saved one.
	 */
	public void onConfigurationChanged(Configuration newConfig){
		setContentView(R.layout.storage_setting_dialog);
		initDialogView();
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(TAG,"onDestroy, unregisterReceiver");
		// Pairs with the registration in onCreate, which always creates the receiver, so it is
		// non-null here.
		unregisterReceiver(mSDCardMountEventReceiver);

	}
	
	public void onClick(View v){
		switch(v.getId()){
		case R.id.ok_button:
			// OK maps the checked option to the stored index: internal 0, SD card 1.
			if(mInternalStorage.isChecked()){
				setStorageSetting(0);
			}
			else{
				setStorageSetting(1);
			}
			finish();
			// falls through
		case R.id.cancel_button:
			finish();
			// falls through
		case R.id.internal_storage:
			mInternalStorage.setChecked(true);
			mSDCard.setChecked(false);
			break;
		case R.id.sd_card_storage:
			mInternalStorage.setChecked(false);
			mSDCard.setChecked(true);
			break;
		}
	}
	public int getDefaultStorageSetting(){
		return mPreferences.getInt("current_storage", 0);
	}
	
	public void setStorageSetting(int index){
		SharedPreferences.Editor editor= mPreferences.edit();
		editor.putInt("current_storage",index);
		// commit writes synchronously, so the value is stored before finish() runs in onClick.
		editor.commit();
	}

}
