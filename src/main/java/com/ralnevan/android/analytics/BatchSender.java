/*
 * Collects serialized events as CRLF-terminated lines and hands the joined text to NgPipesSender
 * when flush is called or the text reaches 32768 characters. All methods share the instance lock,
 * so appends and drains never interleave.
 */
package com.ralnevan.android.analytics;

import com.ralnevan.android.utils.Logger;

public final class BatchSender {
    private NgPipesSender sender;
    private StringBuffer buffer = new StringBuffer();

    public BatchSender(NgPipesSender sender) {
        this.sender = sender;
    }

    public final synchronized void flush() {
        if (buffer.length() > 0) {
            sender.enqueue(drainBuffer());
            Logger.debug("SimpleBatchSender", "Sending batch...");
        }
    }

    public final synchronized void append(String s) {
        buffer.append(s).append("\r\n");
        // The size is checked after appending, so a batch can exceed 32768 characters by up to one
        // line.
        if (buffer.length() >= 32768) {
            Logger.debug("SimpleBatchSender", "Sending batch because we reach max size.");
            flush();
        }
    }

    private synchronized String drainBuffer() {
        final String result = buffer.toString();
        buffer.setLength(0);
        return result;
    }
}
