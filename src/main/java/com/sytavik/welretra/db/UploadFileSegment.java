/*
 * A Room entity that holds one row of upload state for each operation and file pair, keyed on
 * both, with a factory that seeds a row from a File and a field-by-field copy.
 */
package com.sytavik.welretra.db;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import app.network.api.media.upload.UploadKeys;

import java.io.File;

@Entity(primaryKeys = {"operationId", "filePath"})
public class UploadFileSegment {
    // Equals 2 * 1024 * 1024 = 2,097,152. It is the uploadSize of every segment built by
    // defaultSegment.
    public static final int DEFAULT_UPLOAD_SIZE = 2 * 1024 * 1024;

    @NonNull
    public String operationId;
    @NonNull
    public String filePath;

    public long fileSize;

    public int uploadSize;

    public String uploadId;
    public String uploadSign;
    public int uploadIndex;

    // Starts a segment at uploadIndex 0 with the file's absolute path and current length; per
    // File.length, a missing file gives 0. When UploadKeys.get() returns null, both uploadId and
    // uploadSign fall back to the string "0".
    public static UploadFileSegment defaultSegment(String operationId, File file) {
        UploadFileSegment segment = new UploadFileSegment();
        segment.operationId = operationId;
        segment.filePath = file.getAbsolutePath();
        segment.fileSize = file.length();
        segment.uploadSize = DEFAULT_UPLOAD_SIZE;
        Pair<String, String> keys = UploadKeys.get();
        segment.uploadId = keys != null ? keys.first : "0";
        segment.uploadSign = keys != null ? keys.second : "0";
        segment.uploadIndex = 0;
        return segment;
    }

    // The new object shares the same String references, but String is immutable, so changing a
    // field on one object never affects the other.
    public UploadFileSegment copy() {
        UploadFileSegment segment = new UploadFileSegment();
        segment.operationId = operationId;
        segment.filePath = filePath;
        segment.fileSize = fileSize;
        segment.uploadSize = uploadSize;
        segment.uploadId = uploadId;
        segment.uploadSign = uploadSign;
        segment.uploadIndex = uploadIndex;
        return segment;

    }
}
