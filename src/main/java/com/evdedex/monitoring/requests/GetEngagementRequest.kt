/*
 * Requests an engagement with a POST and reports the result to an EngagementCallback. The body is
 * the base monitoring body plus a client-properties object describing the OS, OS version, app
 * version and device family. On a response, the session id, visitor id and first engagement's
 * connector id are stored in paramsCache. Success is then posted to the main thread. The raw
 * response is parsed a second time for campaign, engagement and revision ids, which start an
 * AcCdnRequest. Errors are delivered through the same callback on the main thread.
 */
package com.evdedex.monitoring.requests

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.evdedex.infra.errors.ErrorCode
import com.evdedex.infra.log.LPLog
import com.evdedex.infra.network.http.request.HttpPostRequest
import com.evdedex.infra.network.http.request.HttpRequest
import com.evdedex.lp_monitoring_sdk.R
import com.evdedex.monitoring.MonitoringFactory
import com.evdedex.monitoring.model.EngagementWithSession
import com.evdedex.monitoring.model.LPMonitoringIdentity
import com.evdedex.monitoring.model.ModelKeyNames
import com.evdedex.monitoring.sdk.MonitoringParams
import com.evdedex.monitoring.sdk.callbacks.EngagementCallback
import com.evdedex.monitoring.sdk.callbacks.MonitoringErrorType
import com.evdedex.monitoring.sdk.responses.LPEngagementResponse
import org.json.JSONObject

internal class GetEngagementRequest(
        context: Context,
        identities: List<LPMonitoringIdentity>?,
        monitoringParams: MonitoringParams?,
        val callback: EngagementCallback
) : BaseMonitoringRequest(context, identities, monitoringParams) {

    companion object {
        private const val TAG = "GetEngagementRequest"

        private const val DEVICE_FAMILY_MOBILE = "MOBILE"
        private const val OS_ANDROID = "ANDROID"

        private const val KEY_OS = "os"
        private const val KEY_OS_VERSION = "osVersion"
        private const val KEY_APP_VERSION = "appVersion"
        private const val KEY_DEVICE_FAMILY = "deviceFamily"
        private const val KEY_CLIENT_PROPERTIES = "clientProperties"
    }

    override fun getRequest(): HttpRequest {
        return HttpPostRequest(buildRequestUrl())
    }

    override fun getRequestUrl(): String {
        return context.resources.getString(R.string.get_engagement_url)
    }

    /**
     * The session and visitor ids are stored before the connector id check, so they are kept even
     * when that check fails.
     */
    override fun handleResponse(response: String) {
        val engagementWithSession = EngagementWithSession(response)
        paramsCache?.sessionId = engagementWithSession.sessionId
        paramsCache?.visitorId = engagementWithSession.visitorId

        // A null details list makes the `!!` throw NullPointerException. It becomes a
        // PARAMETER_MISSING error, and the early return skips both the success callback and the
        // AC/CDN request.
        try {
            engagementWithSession.engagementDetailsList!![0].let { details ->
                paramsCache?.connectorId = details.connectorId
            }
        } catch (e: NullPointerException) {
            callErrorCallback(MonitoringErrorType.PARAMETER_MISSING, IllegalArgumentException("No connectorId because EngagementDetails is null"))
            return
        }

        // Success is only queued for the main thread, while the AC/CDN request starts right away
        // on the current thread. The AC/CDN request does not wait for the callback and cannot
        // affect it.
        MonitoringFactory.monitoring.postOnMainThread { callback.onSuccess(LPEngagementResponse(engagementWithSession)) }
        getEngagementLanguage(response)
    }

    /**
     * Errors are posted to the main thread, so callers receive onError on the same thread as
     * onSuccess.
     */
    override fun callErrorCallback(monitoringErrorType: MonitoringErrorType, exception: Exception?) {
        MonitoringFactory.monitoring.postOnMainThread { callback.onError(monitoringErrorType, exception) }
    }

    /**
     * The client properties are added on top of whatever the base request body already contains.
     */
    override fun buildRequestBody(identities: List<LPMonitoringIdentity>?, monitoringParams: MonitoringParams?): JSONObject {
        return super.buildRequestBody(identities, monitoringParams).apply {
            put(KEY_CLIENT_PROPERTIES, buildClientProperties())
        }
    }

    private fun buildClientProperties(): JSONObject {
        return JSONObject().apply {
            put(KEY_OS, OS_ANDROID)
            put(KEY_OS_VERSION, Build.VERSION.RELEASE)

            // If the app's own package cannot be found, the version is sent as "Unavailable"
            // instead of failing the request.
            val appVersion = try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                "Unavailable"
            }

            put(KEY_APP_VERSION, appVersion)
            put(KEY_DEVICE_FAMILY, DEVICE_FAMILY_MOBILE)
        }
    }

    /**
     * parse the engagement details to get the campaign id, engagement id and revision then
     * send the ac/cdn request for them
     *
     * @param engagementResponse the raw get engagement response
     */
    private fun getEngagementLanguage(engagementResponse: String) {
        // These are assigned only inside the try block. The return in the catch block guarantees
        // they are set before the AcCdnRequest line.
        val campaignId: String?
        val engagementId: String?
        val engagementRevision: String?

        try {
            val engagementResponseJson = JSONObject(engagementResponse)
            val responseArray = engagementResponseJson.getJSONArray(ModelKeyNames.ENGAGEMENT_DETAILS)
            // Only the first element of the details array is used.
            val engagementDetails = JSONObject(responseArray.get(0).toString())
            // getString throws when a key is missing, so any absent field is logged and the AC/CDN
            // request is skipped without notifying the callback.
            campaignId = engagementDetails.getString(ModelKeyNames.CAMPAIGN_ID)
            engagementId = engagementDetails.getString(ModelKeyNames.ENGAGEMENT_ID)
            engagementRevision = engagementDetails.getString(ModelKeyNames.ENGAGEMENT_REVISION)
        } catch (exception: Exception) {
            LPLog.e(TAG, ErrorCode.ERR_00000053, "Failed to parse engagement details.", exception)
            return
        }

        // Send AC/CDN request for this engagement.
        AcCdnRequest(campaignId, engagementId, engagementRevision).execute()
    }
}
