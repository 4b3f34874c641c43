/*
 * A dialog activity that shows a recording's name without its extension and offers Delete and
 * Rename. onStart reads the name from the "name" intent extra, builds the list and then clears the
 * intent's extras. onConfigurationChanged rebuilds the views through initDialogView from the saved
 * title rather than from the intent. Picking an item broadcasts "toActivity" with a "cmd" extra
 * and closes the dialog.
 */
package com.galdador.android.soundrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdador.android.acersoundrecorder.R;

public class OptionDialog extends Activity implements OnItemClickListener {
	
	private String TAG="Recorder";

	private TextView mTitle;
	private String[] optionList;
	private String mFileName = null ;
	/**
	 * Set in onStart and reused by initDialogView, which therefore relies on onStart having run
	 * first.
	 */
	private String mTitleDisplay = null;
	
	@Override
	public void onCreate(Bundle inState) {
		super.onCreate(inState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.optiondialog);
	
	}
	public void initDialogView(){
		mTitle = findViewById(R.id.file_name_title);
		mTitle.setText(mTitleDisplay);
		
		//Option list items
		ListView list = findViewById(R.id.item_list);
		optionList = new String[] {getString(R.string.delete), getString(R.string.rename)};
		OptionAdapter listItemAdapter = new OptionAdapter(this, R.layout.optionitem,optionList);
        list.setAdapter(listItemAdapter);
		list.setOnItemClickListener(this);
	}
	
	@Override	
	public void onStart() {
		super.onStart();
		mFileName = getIntent().getStringExtra("name");
		// Drops everything from the last '.' onward, so "memo.v2.amr" becomes "memo.v2". The name
		// must contain a '.', because lastIndexOf returns -1 otherwise and substring(0, -1)
		// throws. When the dialog starts again after the extras were cleared, the title already
		// set is kept.
		if (mFileName != null) {
			mTitleDisplay = mFileName.substring(0, mFileName.lastIndexOf('.'));
		}
		
		mTitle = findViewById(R.id.file_name_title);
		mTitle.setText(mTitleDisplay);
		
		//Option list items
		ListView list = findViewById(R.id.item_list);
		optionList = new String[] {getString(R.string.delete), getString(R.string.rename)};
		OptionAdapter listItemAdapter = new OptionAdapter(this, R.layout.optionitem,optionList);
        list.setAdapter(listItemAdapter);
		list.setOnItemClickListener(this);
		
		Intent intent=getIntent();
		if(intent != null){
			// After this, reading "name" from the intent again finds nothing.
			intent.replaceExtras((Bundle)null);
		}	
	}
	
	public void onConfigurationChanged(Configuration newConfig){
		setContentView(R.layout.optiondialog);
		initDialogView();
		super.onConfigurationChanged(newConfig);
	}
	
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	// cmd mirrors the list position: 0 for Delete and 1 for Rename, the order of optionList.
    	// Any other position sends nothing but still closes the dialog.
    	if (position == 0){
        	Intent intent = new Intent("toActivity");
        	intent.putExtra("cmd", 0);
        	sendBroadcast(intent);
    	}else if(position == 1){
        	Intent intent = new Intent("toActivity");
        	intent.putExtra("cmd", 1);
        	sendBroadcast(intent);
    	}
    	OptionDialog.this.finish();
    }
    
    class OptionAdapter extends ArrayAdapter<String> {
    	
    	String[] items;
    	
    	public OptionAdapter(Context context, int textViewResourceId, String[] str_items) {
	            super(context, textViewResourceId, str_items );
	            items = str_items;
    	}
    	
    	/**
    	 * Reuses convertView when given and inflates optionitem otherwise, then writes
    	 * items[position] into option_text_view. A null entry leaves whatever text a recycled view
    	 * already had.
    	 */
    	public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.optionitem, null);
                if (v == null) {
                    return null;
                }
            }
            if (items == null){
            	return null;
            }else{
            /** Get the current option text */
		    String optionText= items[position];

		    if (optionText!=null) {

		        TextView optionTextView = v.findViewById(R.id.option_text_view);
		        optionTextView.setText(optionText);
		    }
            }
            return v;
		}
    }
}
