/*
 * Logging gated by LogSwitch, which is off by default. Each enabled message goes to logcat and is
 * also appended to game.log at the external storage root. The file stream opens on the first
 * enabled call and stays open for the life of the process; when storage is not mounted or opening
 * fails, only logcat gets the message.
 */
package com.ralrevan.flybox;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class LogUtils {
    private static final String TAG = "GameActivity";
    public static boolean LogSwitch = false;
    private static FileOutputStream outputStream = null;

    public static boolean isSdCardExist() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static File getSdCardFile() {
        if (isSdCardExist()) {
            return Environment.getExternalStorageDirectory();//获取跟目录
        }
        return null;
    }

    /**
     * A failed open leaves outputStream null, so the next log call tries again.
     */
    private static boolean initStream() {
    	if (outputStream != null) return true;
    	
    	File sdDir = getSdCardFile();    	
    	if (sdDir == null) {
    		return false;
		}
    	
        File sdFile = new File(sdDir, "game.log");
        try {
        	// The true argument opens in append mode, so earlier runs' logs are kept.
        	outputStream = new FileOutputStream(sdFile, true);
        	return true;
		} catch (Throwable e) {
		}
        
        return false;
    }

    public static void i(String tag, String msg) {
        if (!LogSwitch)
            return;

        Log.i(tag, msg);

        if (!initStream()) return;
        try {        	
			outputStream.write(msg.getBytes());
			outputStream.write("\n".getBytes());
		} catch (Throwable e) {
			Log.e(TAG, "", e);
		}
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (!LogSwitch)
            return;

        Log.e(tag, msg, tr);

        if (!initStream()) return;

        try {
			outputStream.write(msg.getBytes());
			outputStream.write(" ".getBytes());
			// The stack trace follows the message and a space, then a newline closes the entry.
			tr.printStackTrace(new PrintStream(outputStream));
			outputStream.write("\n".getBytes());
		} catch (Throwable e) {
			Log.e(TAG, "", e);
		}
    }
}
