package com.obvizo.v2.commerce.core.data.requests.data;

import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.network.HttpResult;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Outcome of a commerce API request: on success the answer read as a T, else the API's error.
 */
public class CommerceAPIResponse<T> {

    private static final String TAG = CommerceAPIResponse.class.getSimpleName();

    private boolean mSuccess;
    private T mDataResponse;
    private ErrorAPIResponse mErrorResponse;
    private JSONObject mJsonResponse;

    public CommerceAPIResponse() {
    }

    /**
     * Reads an HTTP result into {@code response}: a 2XX JSON answer is the data, built by the data
     * class's constructor that takes a JSONObject; any other result gives the error.
     *
     * @param keepDataOnError true when the API sends the data along with an error (e.g. the bag
     *                        with a stock error): it is then read too
     * @return response
     */
    public static <T> CommerceAPIResponse<T> handleAPIResponse(HttpResult result, Class<T> dataClass, boolean keepDataOnError, CommerceAPIResponse<T> response) {
        JSONObject json = null;
        try {
            if (result.getDownloadStream() != null) {
                json = new JSONObject(IOUtils.toString(result.getDownloadStream(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            GBLog.e(TAG, "answer is not a JSON object", e);
        }
        response.mJsonResponse = json;
        response.mSuccess = result.is2XX() && json != null;
        if (!response.mSuccess) {
            response.mErrorResponse = new ErrorAPIResponse(result.getHttpCode(), json);
        }
        if (json != null && (response.mSuccess || keepDataOnError)) {
            try {
                response.mDataResponse = dataClass.getConstructor(JSONObject.class).newInstance(json);
            } catch (Exception e) {
                GBLog.e(TAG, "answer is not a " + dataClass.getSimpleName(), e);
                response.mSuccess = false;
                if (response.mErrorResponse == null) {
                    response.mErrorResponse = new ErrorAPIResponse(result.getHttpCode(), null);
                }
            }
        }
        return response;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    /**
     * @return the answer's data; null on error, unless the API sent it along
     */
    public T getDataResponse() {
        return mDataResponse;
    }

    public boolean hasErrorData() {
        return mErrorResponse != null;
    }

    public ErrorAPIResponse getErrorResponse() {
        return mErrorResponse;
    }

    /**
     * @return the answer's JSON object, null if it had none
     */
    public JSONObject getJsonResponse() {
        return mJsonResponse;
    }
}
