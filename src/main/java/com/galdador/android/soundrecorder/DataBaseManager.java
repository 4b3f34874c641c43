/*
 * Removes a recording from the media store. delete looks up the external audio row whose stored
 * file path equals the given path, then deletes that row through its content URI. checkFileName
 * keeps its cursor in the mCursor field, and delete closes it once the lookup is done.
 */
package com.galdador.android.soundrecorder;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public class DataBaseManager {
	
	private Context mContext;
	String[] cols = new String[] { MediaStore.Audio.Media._ID, // 0
            MediaStore.Audio.Media.DATA, // 1
    	};
	private Cursor  mCursor;
	
	public DataBaseManager(Context context) {
		mContext = context;
    }
	
	/**
	 * Scans every external audio row and returns the URI of the first one whose DATA path matches
	 * exactly, built from the content URI plus the row id; id 42 gives a URI ending in /42.
	 * Returns null if nothing matches. deleteFileName must not be null, since equals is called on
	 * it.
	 */
	private Uri checkFileName (String deleteFileName){
		ContentResolver cr = mContext.getContentResolver();
   	 	mCursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, null, null, null);
   	 	if (mCursor != null && mCursor.moveToFirst() ) {
   	 		do {
   	 			String fileName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
   	 			if (deleteFileName.equals(fileName)) {
   	 				int id = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Media._ID));
   	 				return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
   	 			}
   	 		} while (mCursor.moveToNext() );
   	 	}
   	 	return null;
   }
   
   public void delete (String deleteFileName){
   	 	Uri uri = checkFileName (deleteFileName);
   	 	if (mCursor != null) {
   	 		mCursor.close();
   	 	}
   	 	if (uri != null) {
   	 		deleteByURI (uri);
   	 	}
   }
   
   public void deleteByURI (Uri uri){
   	 	int count = 0;
   	 	try {
   	 		count = mContext.getContentResolver().delete(uri, null, null);
   	 	} catch (UnsupportedOperationException e){
   	 		e.printStackTrace();
   	 	}
   	 	// A count of 0 covers both a URI that matched no row and a provider that threw
   	 	// UnsupportedOperationException; either way the result is only a log line.
   	 	if (count == 0){
   	 		Log.v("Recorder","No record file be deleted");
   	 	}
    }
}
