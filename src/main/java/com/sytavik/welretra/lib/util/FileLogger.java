/*
 * Writes timestamped lines to a file through a FileSink, or drops them through a NullSink when
 * built with disabled(). FileLogger only forwards write, close and getPath to the sink its factory
 * method chose. FileSink queues the opening, every write and the closing on one single-thread
 * executor, so they run off the caller's thread in call order: the file is opened before any
 * queued line is written, and closing runs after every line queued before it.
 */
package com.sytavik.welretra.lib.util;

import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileLogger {
    private static class NullSink implements Sink {
        @Override
        public void write(String message) {
        }

        @Override
        public void close() {
        }

        @Override
        public String getPath() {
            return null;
        }
    }

    private static class FileSink implements Sink {
        private Executor executor = Executors.newSingleThreadExecutor();
        private FileOutputStream stream;
        private String path;

        public FileSink(final String path) {
            this.path = path;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If opening fails the exception is printed and stream stays null, and
                        // close then returns without touching it.
                        stream = new FileOutputStream(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void close() {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (stream == null) {
                        return;
                    }
                    try {
                        stream.flush();
                        stream.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ((ExecutorService) executor).shutdown();
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public void write(final String arg) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each line is the Date text, a colon, the message and a newline, flushed
                        // at once; the bytes use the platform default charset.
                        stream.write(new Date().toString().getBytes());
                        stream.write(':');
                        stream.write(arg.getBytes());
                        stream.write('\n');
                        stream.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public interface Sink {
        void write(String str);

        void close();

        String getPath();
    }

    private Sink sink;

    public static FileLogger forFile(String path) {
        FileLogger fileLogger = new FileLogger();
        fileLogger.sink = new FileSink(path);
        return fileLogger;
    }

    public static FileLogger disabled() {
        FileLogger fileLogger = new FileLogger();
        fileLogger.sink = new NullSink();
        return fileLogger;
    }

    public void write(String str) {
        sink.write(str);
    }

    public void close() {
        sink.close();
    }

    public String getPath() {
        return sink.getPath();
    }
}
