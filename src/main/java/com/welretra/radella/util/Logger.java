/*
 * Sends messages to Logcat and appends them to text files under the app's external files
 * directory, but only while the static enabled flag is true. initLogPath must run after enabled is
 * set; otherwise logPath stays null, and every writeToFile call logs an error and skips the file.
 * Each public method picks a level letter and either the shared default tag or one the caller
 * gives. It then writes the same text to Logcat and to the file.
 */
package com.welretra.radella.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
    public static boolean enabled;
    private static String tag = "新Moment日志";
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
    private static String logPath = null;

    /**
     * getExternalFilesDir(null) gives the app-specific external directory, and the log folder is
     * built beneath it.
     */
    private static String getLogDir(Context context){
        return context.getExternalFilesDir(null).getPath();
    }

    public static void initLogPath(Context context){
        if (Logger.enabled) {
            logPath = getLogDir(context) + "/mina/Logs";
            Log.e("文件路",  "文件路径=" + logPath);
        }
    }

    public static void info(final String msg) {
        if (Logger.enabled) {
            Log.i(tag, msg);
            writeToFile('i', tag, msg);
        }
    }


    private static void writeToFile(char level, String tag, String msg) {
        if (logPath == null) {
            Log.e(Logger.tag, "logPath == null ，未初始化LogToFile");
            return;
        }

        // The file name carries the time down to the second. Writes within the same second append
        // to one file, and each new second opens another.
        String date = timeFormat.format(new Date());
        String fileName = logPath + "/log_" + date + ".log";

        String log = date + " " + level + " " + tag + " " + msg + "\n";
        File dirPath = new File(logPath);
        if(!dirPath.exists())
            dirPath.mkdirs();

        FileOutputStream fos = null;
        BufferedWriter bw = null;
        try {
            // The true flag opens the file in append mode, so lines already in it are kept.
            fos = new FileOutputStream(fileName, true);
            bw = new BufferedWriter(new OutputStreamWriter(fos));
            bw.write(log);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the writer flushes the buffered line and also closes the underlying
                // stream.
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    public static void error(String msg) {
        if (Logger.enabled) {
            Log.e(tag, msg);
            writeToFile('e', tag, msg);
        }
    }
    public static void info(String tag, String msg) {
        if (Logger.enabled) {
            Log.i(tag, msg);
            writeToFile('i', tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (Logger.enabled) {
            Log.e(tag, msg);
            writeToFile('e', tag, msg);
        }
    }

    public static void debug(String msg) {
        if (Logger.enabled) {
            Log.d(tag, msg);
            writeToFile('d', tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (Logger.enabled) {
            Log.d(tag, msg);
            writeToFile('d', tag, msg);
        }
    }
}
