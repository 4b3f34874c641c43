/*
 * Orders recordings newest first by their last-modified time, so index 0 is the latest one.
 */
package com.galdador.android.soundrecorder;

import java.io.File;
import java.util.Comparator;

public class SortFileByLastModify implements Comparator<File> {

    @Override
    public int compare(File f1, File f2) {
        return Long.compare(f2.lastModified(), f1.lastModified());
    }
}
