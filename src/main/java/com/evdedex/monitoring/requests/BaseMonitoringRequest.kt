/*
 * Subclasses supply the HttpRequest, a URL template and response handling; this class fills the
 * JSON body from the identities, the ids cached by earlier responses and the page parameters. All
 * handling runs on the HTTP worker thread, and exactly one of handleResponse or callErrorCallback
 * finishes each exchange unless handleResponse throws after reporting.
 */
package com.evdedex.monitoring.requests

import android.content.Context
import com.evdedex.infra.network.http.request.HttpRequest
import com.evdedex.monitoring.Command
import com.evdedex.monitoring.MonitoringFactory
import com.evdedex.monitoring.cache.MonitoringParamsCache
import com.evdedex.monitoring.model.LPMonitoringIdentity
import com.evdedex.monitoring.model.ModelKeyNames
import com.evdedex.monitoring.sdk.MonitoringParams
import com.evdedex.monitoring.sdk.callbacks.MonitoringErrorType
import org.json.JSONArray
import org.json.JSONObject

/**
 * A request to the monitoring service. execute() sends getRequest() with the body, hands the
 * response text to handleResponse, and reports a failed exchange, or a response that
 * handleResponse throws on, through callErrorCallback.
 */
internal abstract class BaseMonitoringRequest(
        val context: Context,
        private val identities: List<LPMonitoringIdentity>?,
        private val monitoringParams: MonitoringParams?
) : Command {

    companion object {
        private const val KEY_IDENTITIES = "identities"
        private const val KEY_CONSUMER_ID = "consumerId"
        private const val KEY_ISSUER = "issuer"
        private const val KEY_ENTRY_POINTS = "entryPoints"
        private const val KEY_ENGAGEMENT_ATTRIBUTES = "engagementAttributes"
    }

    /**
     * Captured when the request is built, so a later initMonitoring does not change which cache
     * this request reads and writes.
     */
    val paramsCache: MonitoringParamsCache? = MonitoringFactory.monitoring.paramsCache

    /**
     * execute() sets body on the returned object before sending it.
     */
    abstract fun getRequest(): HttpRequest

    /** The URL template, filled by buildRequestUrl(). */
    abstract fun getRequestUrl(): String

    /**
     * Runs on the HTTP worker thread.
     */
    abstract fun handleResponse(response: String)

    /**
     * Also called on the worker thread, with the exchange's exception or the one that
     * handleResponse threw.
     */
    abstract fun callErrorCallback(monitoringErrorType: MonitoringErrorType, exception: Exception?)

    fun buildRequestUrl(): String {
        return String.format(getRequestUrl(), paramsCache?.csdsDomains?.get(ModelKeyNames.MONITORING_SERVICE),
                MonitoringFactory.monitoring.requestManager.brandId)
    }

    /**
     * The identities, the cached session and visitor ids when there are any, the entry points and
     * the engagement attributes.
     */
    open fun buildRequestBody(identities: List<LPMonitoringIdentity>?, monitoringParams: MonitoringParams?): JSONObject {
        return JSONObject().apply {
            // A null identities list leaves the key out, and an empty list sends an empty array.
            identities?.let { list ->
                put(KEY_IDENTITIES, JSONArray(list.map { JSONObject().put(KEY_CONSUMER_ID, it.consumerId).put(KEY_ISSUER, it.issuer) }))
            }
            // org.json's put removes the key for a null value, so a session id, visitor id or
            // parameter that is not set is left out of the body rather than sent as null.
            put(ModelKeyNames.SESSION_ID, paramsCache?.sessionId)
            put(ModelKeyNames.VISITOR_ID, paramsCache?.visitorId)
            put(KEY_ENTRY_POINTS, monitoringParams?.entryPoints)
            put(KEY_ENGAGEMENT_ATTRIBUTES, monitoringParams?.engagementAttributes)
        }
    }

    override fun execute() {
        // The body is built when execute runs, not when the request is created, so it picks up ids
        // that an earlier response cached in the meantime.
        getRequest().apply { body = buildRequestBody(identities, monitoringParams) }.execute({ response ->
            try {
                handleResponse(response)
            } catch (e: Exception) {
                // Any exception, not only a JSON one, is reported as PARSING_ERROR.
                callErrorCallback(MonitoringErrorType.PARSING_ERROR, e)
            }
        }, { callErrorCallback(MonitoringErrorType.REQUEST_ERROR, it) })
    }
}
