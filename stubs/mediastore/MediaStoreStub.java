/*
 * Stand-in for a device's media store, used by the tests alone: a content provider for authority
 * "media" that keeps rows of _id and _data in memory. Robolectric's own media provider refuses
 * rows with a _data path, so the tests register this one and insert a row for each recording they
 * place, as a device's media scanner would. It answers insert, query with a projection, and delete
 * by a "_data=?" selection or by an id URI.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediaStoreStub extends ContentProvider {

    private final Map<Long, String> mRows = new LinkedHashMap<Long, String>();
    private long mNextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mNextId++;
        mRows.put(id, values.getAsString(MediaStore.Audio.Media.DATA));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map.Entry<Long, String> row : mRows.entrySet()) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = MediaStore.Audio.Media._ID.equals(projection[i]) ? row.getKey() : row.getValue();
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String last = uri.getLastPathSegment();
        boolean byId = last.matches("\\d+");
        if (!byId && !(MediaStore.Audio.Media.DATA + "=?").equals(selection)) {
            throw new IllegalArgumentException("Unsupported selection: " + selection);
        }
        int count = 0;
        for (Iterator<Map.Entry<Long, String>> it = mRows.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Long, String> row = it.next();
            if (byId ? row.getKey() == Long.parseLong(last) : row.getValue().equals(selectionArgs[0])) {
                it.remove();
                count++;
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update");
    }
}
