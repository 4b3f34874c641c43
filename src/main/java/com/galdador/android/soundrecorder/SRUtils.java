/*
 * Static helpers for choosing the recording folder, listing recordings, and converting between
 * milliseconds and clock strings. The storage choice is an int in the "current_storage"
 * preferences. 0 selects the platform external storage directory, and any other value selects the
 * fixed "/mnt/external_sd" tree. getCurrentStoragePath, getCurrentStorage, hasStorage and
 * checkFilePath all branch on that value. The file filter relies on isFileValid, which relies on
 * getFileExt.
 */
package com.galdador.android.soundrecorder;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SRUtils {

    /* utils methods */
    public static FileFilter filter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory())
                return false;
            else if (pathname.length() < 1) {
                // The result of delete is ignored; the empty file is rejected either way.
                pathname.delete();
                return false;
            }

            return isFileValid(pathname.getName());
        }
    };

    /* transform from millisecond to hh:mm:ss */
    public static String millisToTimeFormat(long milliseconds) {
        // Example: 3725000 ms gives 3725 s, then h=1, 125 s left, m=2, s=5, so "1:02:05"; 125000
        // ms gives h=0 and "02:05". Sub-second remainders are truncated.
        long seconds = milliseconds / 1000L;
        long s = seconds % 3600L;
        long h = seconds / 3600L;
        long m = s / 60L;
        s = s % 60L;
        if (h != 0) {
            return String.format("%d:%02d:%02d", h, m, s);
        } else {
            return String.format("%02d:%02d", m, s);
        }
    }

    /* Check and create directory if needed */
    public static boolean checkFilePath(Context con) {
        String RecordPath = SRUtils.getCurrentStoragePath(con);

        File FileDir = new File(RecordPath);
        // Because of short-circuit order, delete is only tried when the path exists and is not a
        // directory; a plain file that cannot be removed makes the check fail.
        if (FileDir.isDirectory() == false && FileDir.exists()
                && (FileDir.delete() == false)) {
            return false;
        }
        if (FileDir.exists() == false) {
            // mkdirs also creates missing parents; any failure reports false.
            if (!FileDir.mkdirs()) {
                return false;
            }
        }
        return true;
    }

    /* return the storage path. */
    public static String getCurrentStoragePath(Context con) {
        if (getDefaultStorageSetting(con) == 0) {
            return Environment.getExternalStorageDirectory().getPath() + "/voice";
        } else {
            return "/mnt/external_sd/voice";
        }
    }

    public static String getCurrentStorage(Context con) {
        if (getDefaultStorageSetting(con) == 0) {
            return Environment.getExternalStorageDirectory().getPath();
        } else {
            return "/mnt/external_sd";
        }
    }

    static public String getFileExt(String aString) {
        // lastIndexOf gives -1 when there is no dot, so len is 0 and null is returned. "a.amr"
        // gives index 1, len 2, "amr". A trailing dot gives "".
        int len = aString.lastIndexOf(".") + 1;
        return ((len > 0) ? aString.substring(len, aString.length()) : null);
    }

    public static int hasStorage(Context con) {
        // Codes: 1 internal present, 3 internal absent, 2 card present, 4 card absent. The
        // internal branch only checks the mount state.
        if (getDefaultStorageSetting(con) == 0) {
            if (hasInternalStorage()) {
                return 1; // internal storage exist
            } else {
                return 3; // internal storage not exist
            }
        } else {
            if (hasSDStorage()) {
                return 2; // sdcard exist
            } else {
                return 4; // sdcard not exist
            }
        }
    }

    public static boolean hasSDStorage() {
        File file = new File("/mnt/external_sd");
        // The card counts as present only when the path is an existing, writable directory.
        return (file.exists() && file.isDirectory() && file.canWrite());
    }

    public static boolean hasInternalStorage() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    static public boolean isFileValid(String Filename) {
        String extension = getFileExt(Filename);
        // The comparison is case-sensitive, so "x.AMR" is rejected.
        return ((extension != null) ? extension.equals("amr") : false);
    }

    public static boolean isStorageFull(String path) {
        File sdCardDir = new File(path);
        StatFs sdCardStat;
        try {
            sdCardStat = new StatFs(sdCardDir.getAbsolutePath());
            // Full only when at most one block is free. A path StatFs rejects with
            // IllegalArgumentException falls through and is reported as not full.
            if (sdCardStat.getAvailableBlocks() <= 1) {
                return true;
            } else {
                return false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String listviewItemFormat(long Time) {
        Date date = new Date(Time);
        // A new formatter per call, using the default locale and time zone. The time part uses
        // hyphens, e.g. "2000-01-02 03-04-05".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        return sdf.format(date);
    }

    /**
     * Broadcast a pause command to the music service.
     */
    public static void stopAudioPlayback(Context con) {
        // Sends an untargeted broadcast with the "pause" command so another player stops before
        // recording or playback.
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        con.sendBroadcast(i);
    }

    public static long timeToMillis(String time) {
        // Returns milliseconds, the inverse of millisToTimeFormat: "1:02:05" gives
        // 3600000+120000+5000 = 3725000. A string with no colon, or with more than two colons,
        // returns 0. Non-numeric parts throw an uncaught NumberFormatException.
        String[] times = time.split(":");
        long millis = 0;
        if (times.length <= 0 || times.length > 3)
            return millis;
        switch (times.length) {
        case 2:
            millis += (Long.parseLong(times[0]) * 60 * 1000);
            millis += (Long.parseLong(times[1]) * 1000);
            break;
        case 3:
            millis += (Long.parseLong(times[0]) * 60 * 60 * 1000);
            millis += (Long.parseLong(times[1]) * 60 * 1000);
            millis += (Long.parseLong(times[2]) * 1000);
            break;
        }
        return millis;
    }

    /**
     * @param con
     *            get default setting of current storage;
     * @return 0:internal, 1:external
     * 
     */
    public static int getDefaultStorageSetting(Context con) {
        // The preferences file and the key are both "current_storage"; it reads 0 (internal) until
        // something stores another value.
        return con.getSharedPreferences("current_storage",
        Context.MODE_PRIVATE).getInt("current_storage", 0);
    }

}
