/*
 * Checks that LogUtils sends each entry to the outputs of its stage. Before init only logcat gets
 * it, captured by Robolectric's ShadowLog, with the key masked. After the switch file,
 * PathModule.onCreate, debug mode and init, plain entries reach logcat and an igg_log_ file. Flow
 * entries from logFlow and IGGBusinessFlowLogger also reach log.0.txt in the log storage
 * directory, and the igg_log_ file is filled on another thread, so the test polls for it.
 */
package com.syvitia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.syvitia.sdk.utils.modules.PathModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {

    private static final String KEY = "0123456789abcdef0123456789ABCDEF";

    @Test
    public void entriesReachTheAdaptersOfEachStage() throws Exception {
        // before init: logcat only, with the access key masked
        LogUtils.i("Before", "key=" + KEY);
        assertEquals("key=******", lastLogcat("Before"));

        Application app = RuntimeEnvironment.getApplication();
        // The empty igg_log_open.txt goes in <external storage>/<package name> before PathModule
        // and LogUtils are set up, and the igg_log_ files are later looked for in this same
        // folder.
        File switchDir = new File(Environment.getExternalStorageDirectory(), app.getPackageName());
        switchDir.mkdirs();
        new File(switchDir, "igg_log_open.txt").createNewFile();
        PathModule.getInstance().onCreate(app);
        LogUtils.setDebugMode(true);
        LogUtils.init(app);

        LogUtils.w("After", "plain entry " + KEY);
        LogUtils.logFlow("Login", "flow entry");
        IGGBusinessFlowLogger.logw("AppConfig", "AppConfig Load Fail");

        // logcat adapter (debug mode)
        assertEquals("plain entry ******", lastLogcat("After"));

        // logback file: only the flow entries, the business one at its own level
        String logback = read(new File(PathModule.getInstance().getLogStrogeDir(), "log.0.txt"));
        assertTrue(logback, logback.contains("I/_Flow_") && logback.contains("[Login] flow entry"));
        assertTrue(logback, logback.contains("W/_Flow_") && logback.contains("[AppConfig] AppConfig Load Fail"));
        assertFalse(logback, logback.contains("plain entry"));

        // file adapter, written on its own thread
        String fileLog = "";
        // The deadline is 20 seconds, checked every 20 ms. "[AppConfig]" comes from the last entry
        // logged, so the loop ends once that one has been written.
        long end = System.currentTimeMillis() + 20000;
        while (!fileLog.contains("[AppConfig]") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Names must be igg_log_, exactly 12 digits, then .txt. Only the first match is read,
            // and a null listing counts as no file yet.
            File[] logs = switchDir.listFiles((dir, name) -> name.matches("igg_log_\\d{12}\\.txt"));
            fileLog = logs == null || logs.length == 0 ? "" : read(logs[0]);
        }
        assertTrue(fileLog, fileLog.contains("W/After") && fileLog.contains("plain entry ******"));
        assertTrue(fileLog, fileLog.contains("[Login] flow entry"));
        assertFalse(fileLog, fileLog.contains(KEY));
    }

    private static String lastLogcat(String tag) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
        // Gives null when the tag has no entries, otherwise the newest message.
        return items.isEmpty() ? null : items.get(items.size() - 1).msg;
    }

    private static String read(File file) throws Exception {
        // A missing file reads as "", so the polling loop keeps going instead of throwing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }
}
