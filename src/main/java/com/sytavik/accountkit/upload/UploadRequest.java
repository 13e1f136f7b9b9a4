/*
 * Builds a BaseRequest with Nothing as its result type from the account client; RetryScheduler
 * calls it to send each batch.
 */
package com.sytavik.accountkit.upload;

import com.sytavik.accountkit.account.AccountManager;
import com.sytavik.accountkit.account.BaseRequest;
import com.sytavik.accountkit.common.Nothing;

import java.util.List;

public class UploadRequest extends BaseRequest<Nothing> {
    public UploadRequest(AccountManager client, List<PendingTask> tasks) {
        super(client);
    }
}
