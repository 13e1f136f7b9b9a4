/*
 * Data access for upload segment rows: fetches the one row matching an operation id and file path,
 * and deletes every row that shares an operation id.
 */
package com.sytavik.welretra.db;

import androidx.room.Dao;
import androidx.room.Query;

@Dao
public abstract class UploadFileDao implements BaseDao<UploadFileSegment> {

    @Query("SELECT * FROM UploadFileSegment WHERE operationId =:operationId AND filePath=:filePath LIMIT 1")
    public abstract UploadFileSegment getUploadFileSegment(String operationId, String filePath);

    @Query("DELETE FROM UploadFileSegment WHERE operationId =:operationId")
    public abstract void delete(String operationId);
}
