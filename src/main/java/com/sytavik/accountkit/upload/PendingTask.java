/*
 * Carries no fields or methods; RetryScheduler queues instances of it and UploadRequest receives
 * them in batches.
 */
package com.sytavik.accountkit.upload;

public class PendingTask {
}
