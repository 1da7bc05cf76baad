package com.obvizo.v2.core.common.utils.network;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Outcome of a request made with {@link GBNetworkManager}: the HTTP status and the response body.
 */
public class HttpResult {

    /* Status when no HTTP response was received (connection error, timeout, bad URL) */
    static final int NO_RESPONSE = -1;

    private final int mHttpCode;
    private final byte[] mBody;
    private final Map<String, List<String>> mHeaders;

    HttpResult(int httpCode, byte[] body) {
        this(httpCode, body, null);
    }

    HttpResult(int httpCode, byte[] body, Map<String, List<String>> headers) {
        mHttpCode = httpCode;
        mBody = body;
        mHeaders = headers != null ? headers : Collections.<String, List<String>>emptyMap();
    }

    /**
     * @return the HTTP status, -1 when no response was received
     */
    public int getHttpCode() {
        return mHttpCode;
    }

    /**
     * @return the response headers, their names matched whatever their case; empty if no response
     */
    public Map<String, List<String>> getHeaders() {
        return mHeaders;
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
