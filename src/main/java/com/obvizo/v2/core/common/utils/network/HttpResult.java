package com.obvizo.v2.core.common.utils.network;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Outcome of a request made with {@link GBNetworkManager}: the HTTP status and the response body.
 */
public class HttpResult {

    /* Status when no HTTP response was received (connection error, timeout, bad URL) */
    static final int NO_RESPONSE = -1;

    private final int mHttpCode;
    private final byte[] mBody;

    HttpResult(int httpCode, byte[] body) {
        mHttpCode = httpCode;
        mBody = body;
    }

    /**
     * @return true if the server answered with a 2XX status
     */
    public boolean is2XX() {
        return mHttpCode >= 200 && mHttpCode < 300;
    }

    /**
     * Returns the response body, whatever the status (an error status may come with an error
     * body). Each call returns a new stream over the same bytes.
     *
     * @return the body, or null if no response or no body was received
     */
    public InputStream getDownloadStream() {
        return mBody != null ? new ByteArrayInputStream(mBody) : null;
    }
}
