/*
 * Wraps the Sentry SDK. initSentry sets up the client with the DSN constant and a fixed
 * environment name. The other helpers add breadcrumbs or tags that describe app state, and these
 * are attached to events reported afterwards.
 */
package com.obvizo.v2.core.common.utils

import android.content.Context

import com.obvizo.v2.GBApplication
import com.obvizo.v2.data.Settings

import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroid

class SentryUtils {
    companion object {

        val SETRY_DSN_KEY = "https://YOUR_SENTRY_PUBLIC_KEY@YOUR-SENTRY-ORG.ingest.sentry.io/YOUR_SENTRY_PROJECT_ID"

        fun initSentry(context: Context) {
            SentryAndroid.init(context) { options ->
                options.dsn = SETRY_DSN_KEY
                options.environment = "MyObvizo"
            }
        }

        /**
         * The base URL and app id are recorded only when non-null and non-empty, and the webzine
         * id only when Utils.isStringValid accepts it. The sandbox flag is recorded on every call.
         */
        fun logStateForSentry() {
            if (GBApplication.getSandboxAppBaseUrl() != null && GBApplication.getSandboxAppBaseUrl().length > 0) {
                Sentry.addBreadcrumb(Breadcrumb("backoffice: " + GBApplication.getSandboxAppBaseUrl()))
            }
            if (GBApplication.getCurrentAppId() != null && GBApplication.getCurrentAppId().length > 0) {
                Sentry.addBreadcrumb(Breadcrumb("cacheDirectoryPrefix: " + GBApplication.getCurrentAppId()))
            }
            val webzineId: String? = Settings.getWebzineid()
            if (Utils.isStringValid(webzineId)) {
                Sentry.addBreadcrumb(Breadcrumb("webzineId: $webzineId"))
            }
            Sentry.addBreadcrumb(Breadcrumb("isSandBox: " + GBApplication.isSandboxApp()))
        }

        fun setTag (key: String, value: String) {
            Sentry.setTag(key, value)
        }

        /**
         * Each call adds a new breadcrumb rather than replacing the previous one, so the trail
         * shows successive section names.
         */
        fun logSectionNameForSentry(sectionName: String) {
            Sentry.addBreadcrumb(Breadcrumb("lastSectionLogged: $sectionName"))
        }
    }
}
