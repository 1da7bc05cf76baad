/*
 * Turns network calls into actions dispatched through NetworkStoreManagement rather than
 * performing requests itself. Each request helper wraps its arguments in an Actions.DoRequest and
 * dispatches it only when CompanionAppController reports the companion app as enabled; otherwise
 * the call does nothing. The JSON variants first flatten their body into a string map through
 * ParamsUtils. postResponse reports finished HttpResults as Actions.PostResponse, filtered by
 * shouldDispatchAction.
 */
package com.obvizo.v2.core.common.utils.network.store

import com.obvizo.redux.companionapp.CompanionAppController
import com.obvizo.v2.core.common.utils.ParamsUtils
import com.obvizo.v2.core.common.utils.network.HttpResult
import com.obvizo.v2.core.common.utils.network.store.data.models.RequestType

import org.json.JSONObject

object NetworkStoreDispatcher {
    /**
     * Fixed at true, so in postResponse only the URL filter decides whether a response is
     * dispatched.
     */
    private val isDebug: Boolean = true
    /**
     * Substrings that keep a response out of postResponse; matching uses contains, so an entry
     * matches anywhere in the URL.
     */
    private val mBlackListUrls = arrayOf("/apiv3/getPublishedFiles", "cmsphoto")


    @JvmOverloads
    fun doRequestWithJson(type: RequestType,
                          url: String?,
                          jsonParams: JSONObject?,
                          pairingCode: Int = -1,
                          headerParams: Map<String, String>? = HashMap(),
                          codeForSharedPEForError: String? = "") {
        // Comparing with == true treats every result other than true as disabled, so nothing is
        // dispatched.
        if (CompanionAppController.isCompanionAppEnabled() == true) {
            NetworkStoreManagement.dispatchAsyncAction(
                    Actions.DoRequest(type,
                            url,
                            ParamsUtils.getMapFromJSONObjectParams(jsonParams),
                            pairingCode,
                            headerParams,
                            codeForSharedPEForError))
        }
    }

    /**
     * Unlike doRequestWithJson, the parameters map is passed through unchanged.
     */
    @JvmOverloads
    fun doRequest(type: RequestType,
                  url: String?,
                  parameters: Map<String, String>?,
                  pairingCode: Int = -1,
                  headerParams: Map<String, String>? = HashMap(),
                  codeForSharedPEForError: String? = "") {
        if (CompanionAppController.isCompanionAppEnabled() == true) {
            NetworkStoreManagement.dispatchAsyncAction(
                    Actions.DoRequest(type,
                            url,
                            parameters,
                            pairingCode,
                            headerParams,
                            codeForSharedPEForError))
        }
    }

    /**
     * Same as doRequest with the type fixed to GET; doPost below fixes it to POST.
     */
    @JvmOverloads
    fun doGet(url: String?,
              parameters: Map<String, String>?,
              pairingCode: Int = -1,
              headerParams: Map<String, String>? = HashMap(),
              codeForSharedPEForError: String? = "") {
        if (CompanionAppController.isCompanionAppEnabled() == true) {
            NetworkStoreManagement.dispatchAsyncAction(
                    Actions.DoRequest(RequestType.GET,
                            url,
                            parameters,
                            pairingCode,
                            headerParams,
                            codeForSharedPEForError))
        }
    }

    @JvmOverloads
    fun doPost(url: String?,
               parameters: Map<String, String>?,
               pairingCode: Int = -1,
               headerParams: Map<String, String>? = HashMap(),
               codeForSharedPEForError: String? = "") {
        if (CompanionAppController.isCompanionAppEnabled() == true) {
            NetworkStoreManagement.dispatchAsyncAction(
                    Actions.DoRequest(RequestType.POST,
                            url,
                            parameters,
                            pairingCode,
                            headerParams,
                            codeForSharedPEForError))
        }
    }

    /**
     * Always DELETE, with the JSON body flattened to a map the same way as in doRequestWithJson.
     */
    @JvmOverloads
    fun doDeleteWithJson(url: String?,
                         jsonParams: JSONObject?,
                         pairingCode: Int = -1,
                         headerParams: Map<String, String>? = HashMap(),
                         codeForSharedPEForError: String? = "") {
        if (CompanionAppController.isCompanionAppEnabled() == true) {
            NetworkStoreManagement.dispatchAsyncAction(
                    Actions.DoRequest(RequestType.DELETE,
                            url,
                            ParamsUtils.getMapFromJSONObjectParams(jsonParams),
                            pairingCode,
                            headerParams,
                            codeForSharedPEForError))
        }
    }

    fun doPostWithGBFileToUpload(url: String?,
                                 parameters: Map<String, String>?,
                                 formFileKey: String?,
                                 pairingCode: Int) {
        if (CompanionAppController.isCompanionAppEnabled() == true) {
            NetworkStoreManagement.dispatchAsyncAction(
                    Actions.DoRequest(RequestType.POST,
                            url,
                            parameters,
                            pairingCode,
                            null,
                            formFileKey))
        }
    }

    fun postResponse(httpResult: HttpResult) {
        // Unlike the request helpers, this does not check whether the companion app is enabled.
        if (isDebug && shouldDispatchAction(httpResult.requestUrl)) {
            NetworkStoreManagement.dispatchAsyncAction(
                    Actions.PostResponse(httpResult.requestUrl,
                            httpResult.body,
                            httpResult.headers,
                            httpResult.httpCode))
        }
    }

    /**
     * Returns false for a null URL, for any URL that contains a blacklist entry, and for URLs
     * containing .png or .jpg. Example: .../cmsphoto/a.gif fails the blacklist check, .../img.png
     * fails the extension check, and .../api/user passes.
     */
    fun shouldDispatchAction(url: String?): Boolean {
        if(url != null) {
            for(blackItem in mBlackListUrls) {
                if(url.contains(blackItem)) {
                    return false
                }
            }
        }
        // The extension test is also a substring match, so .png or .jpg anywhere in the URL, even
        // in a query parameter, blocks dispatch.
        return (url != null && !url.contains(".png") && !url.contains(".jpg"))
    }
}
