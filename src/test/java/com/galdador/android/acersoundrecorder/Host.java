package com.galdador.android.acersoundrecorder;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The host's part that a device does by itself: external storage mounted, with free space. */
public final class Host {

    private Host() {
    }

    public static void mountStorage(int freeBlocks) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, freeBlocks, freeBlocks);
    }
}
