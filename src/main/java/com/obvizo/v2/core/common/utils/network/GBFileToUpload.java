package com.obvizo.v2.core.common.utils.network;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;

/**
 * A file sent as a multipart/form-data part by
 * {@link GBNetworkManager#postWithGBFileToUpload}, which reports the upload progress to its
 * listener.
 */
public class GBFileToUpload {

    /**
     * Receives the upload progress.
     */
    public interface GBProgressSubmitListener {
        /**
         * @param num number of bytes of the file sent so far
         */
        void transferred(long num);
    }

    private final byte[] mData;
    private GBProgressSubmitListener mListener;

    public GBFileToUpload(byte[] data) {
        mData = data != null ? data : new byte[0];
    }

    public void setListener(GBProgressSubmitListener listener) {
        mListener = listener;
    }

    public long getFileTotalSize() {
        return mData.length;
    }

    byte[] getData() {
        return mData;
    }

    GBProgressSubmitListener getListener() {
        return mListener;
    }

    /**
     * @return the MIME type guessed from the first bytes (e.g. image/jpeg), or
     * application/octet-stream
     */
    String getContentType() {
        String contentType = null;
        try {
            contentType = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(mData));
        } catch (IOException ignored) {
            // Not raised by an in-memory stream
        }
        return contentType != null ? contentType : "application/octet-stream";
    }
}
