/*
 * Sends SDEs with a PUT request and reports the outcome to an SdeCallback on the main thread. The
 * body is the base monitoring body, plus a page id when one is given. A response is parsed as an
 * engagement, and its session and visitor ids are stored in paramsCache before success is posted.
 * Unlike the engagement request, no connector id is read and no follow-up request is sent.
 */
package com.evdedex.monitoring.requests

import android.content.Context
import android.text.TextUtils
import com.evdedex.infra.network.http.request.HttpPutRequest
import com.evdedex.infra.network.http.request.HttpRequest
import com.evdedex.lp_monitoring_sdk.R
import com.evdedex.monitoring.MonitoringFactory
import com.evdedex.monitoring.model.EngagementWithSession
import com.evdedex.monitoring.model.LPMonitoringIdentity
import com.evdedex.monitoring.sdk.MonitoringParams
import com.evdedex.monitoring.sdk.callbacks.MonitoringErrorType
import com.evdedex.monitoring.sdk.callbacks.SdeCallback
import com.evdedex.monitoring.sdk.responses.LPSdeResponse
import org.json.JSONObject

internal class SendSdeRequest(
        context: Context,
        identities: List<LPMonitoringIdentity>?,
        monitoringParams: MonitoringParams?,
        val callback: SdeCallback
) : BaseMonitoringRequest(context, identities, monitoringParams) {

    companion object {
        private const val KEY_PAGE_ID = "pageId"
    }

    override fun getRequest(): HttpRequest {
        return HttpPutRequest(buildRequestUrl())
    }

    override fun getRequestUrl(): String {
        return context.resources.getString(R.string.send_sde_url)
    }

    /**
     * Any parsing failure in EngagementWithSession is not caught here, so it propagates to the
     * caller of handleResponse.
     */
    override fun handleResponse(response: String) {
        val engagement = EngagementWithSession(response)
        paramsCache?.sessionId = engagement.sessionId
        paramsCache?.visitorId = engagement.visitorId
        MonitoringFactory.monitoring.postOnMainThread { callback.onSuccess(LPSdeResponse(engagement)) }
    }

    override fun buildRequestBody(identities: List<LPMonitoringIdentity>?, monitoringParams: MonitoringParams?): JSONObject {
        return super.buildRequestBody(identities, monitoringParams).apply {
            // TextUtils.isEmpty is true for both null and "", so a page id is added only when it
            // is non-null and non-empty.
            if (!TextUtils.isEmpty(monitoringParams?.pageId)) {
                monitoringParams?.pageId?.let {
                    put(KEY_PAGE_ID, monitoringParams.pageId)
                }
            }
        }
    }

    override fun callErrorCallback(monitoringErrorType: MonitoringErrorType, exception: Exception?) {
        MonitoringFactory.monitoring.postOnMainThread { callback.onError(monitoringErrorType, exception) }
    }
}
