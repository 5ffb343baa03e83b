package com.obsalio.ring.util;

import android.content.Context;
import android.os.Build;

import cn.dramerix.tools.Log;
import cn.dramerix.tools.StreamUtil;

import com.obsalio.ring.common.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常处理: writes the stack trace of an uncaught exception to a file under
 * Config.SDCARD_LOG_DIR, then hands the exception on to the handler that was there before.
 */
public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * A single instance lets register() recognize itself as the current default handler on
     * repeated calls.
     */
    private static final GlobalExceptionHandler INSTANCE = new GlobalExceptionHandler();

    private Thread.UncaughtExceptionHandler previousHandler;
    private String packageName;

    public static GlobalExceptionHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Every screen calls this on create; the handler is installed once, so it never hands on to
     * itself.
     */
    public void register(Context context) {
        packageName = context.getPackageName();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second register() would store this handler as previousHandler, and
        // uncaughtException would then call itself without end.
        if (current != this) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        writeLog(thread, ex);
        if (previousHandler != null) {
            // With no earlier handler, nothing further happens after the log is written.
            previousHandler.uncaughtException(thread, ex);
        }
    }

    private void writeLog(Thread thread, Throwable ex) {
        // Locale.US keeps the digits in the file name ASCII whatever the device locale is. Names
        // have the form yyyyMMdd-HHmmss-SSS.log.
        String name = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date()) + ".log";
        File dir = new File(Config.SDCARD_LOG_DIR);
        PrintWriter writer = null;
        try {
            // The result of mkdirs() is ignored; if the directory is missing, FileWriter throws
            // and the failure is only logged.
            dir.mkdirs();
            writer = new PrintWriter(new FileWriter(new File(dir, name)));
            writer.println(packageName + ", " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                    + ", thread " + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            Log.e("写入异常日志失败", e);
        } finally {
            // Also reached when FileWriter failed and writer is still null.
            StreamUtil.closeSilently(writer);
        }
    }
}
