package com.taldevio.media;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helper for MediaStoreHelper.
 */
class StreamUtils {

    /**
     * Closes the stream, if there is one, and drops any error of the close.
     */
    static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
        }
    }
}
