package app.net.converter;

/**
 * Callbacks run start, then progress for each write with that write's own byte count, then end.
 * totalBytes may be -1.
 */
public interface TransferListener<S> {
    /**
     * Called when data is transferred.
     *
     * @param source The source of the transfer.
     * @param bytesTransferred The number of bytes transferred.
     */
    void onTransferProgress(S source, int bytesTransferred);

    /**
     * Called when a transfer starts.
     *
     * @param source The source of the transfer.
     */
    void onTransferStart(S source, long totalBytes);

    /**
     * Called when a transfer ends.
     *
     * @param source The source of the transfer.
     */
    void onTransferEnd(S source);

}
