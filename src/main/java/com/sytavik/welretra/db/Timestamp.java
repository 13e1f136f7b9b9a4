package com.sytavik.welretra.db;

/**
 * Base of the entities that LimitTimestampDao trims: timestamp is the row's creation time in
 * epoch milliseconds, and rows older than the table's retention are deleted.
 */
public class Timestamp {
    public long timestamp = System.currentTimeMillis();
}
