package com.welretra.radella.face.audio;

/** A file name's extension (after the last dot) and the name without it. */
public class FileNameUtils {
    private static int extensionDot(String name) {
        int dot = name.lastIndexOf('.');
        int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return dot > separator ? dot : -1;
    }

    public static String getExtension(String name) {
        int dot = extensionDot(name);
        return dot == -1 ? "" : name.substring(dot + 1);
    }

    public static String removeExtension(String name) {
        int dot = extensionDot(name);
        return dot == -1 ? name : name.substring(0, dot);
    }
}
