/*
 * Checks that LogUtils appends to game.log on external storage only when LogSwitch is on and
 * storage is mounted. It also checks that e writes the exception after its message.
 */
package com.ralrevan.flybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {

    @Test
    public void writesGameLogOnlyWhenSwitchedOnAndMounted() throws Exception {
        File log = new File(Environment.getExternalStorageDirectory(), "game.log");
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            LogUtils.i("test", "off");
            assertFalse(log.exists());

            // LogSwitch is static, so the finally block switches it back off for other tests.
            LogUtils.LogSwitch = true;
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
            LogUtils.i("test", "removed");
            assertFalse(log.exists());

            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            LogUtils.i("test", "started");
            LogUtils.e("test", "failed", new IllegalStateException("boom"));
        } finally {
            LogUtils.LogSwitch = false;
        }
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // Only the text before the first stack frame is compared. Entries end in a newline, and e
        // puts a space between the message and the exception.
        assertEquals("started\nfailed java.lang.IllegalStateException: boom", text.substring(0, text.indexOf("\n\tat")));
    }
}
