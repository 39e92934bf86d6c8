/*
 * Fetches the brand's service-to-host map from the given CSDS host and reports it through the
 * callback on the HTTP worker thread. Exactly one of onSuccess or onError is called per exchange.
 */
package com.evdedex.monitoring.requests

import com.evdedex.infra.network.http.request.HttpGetRequest
import com.evdedex.monitoring.Command
import com.evdedex.monitoring.sdk.callbacks.IMonitoringCallback
import com.evdedex.monitoring.sdk.callbacks.MonitoringErrorType
import org.json.JSONObject

/**
 * Gets the brand's service domains from CSDS, a JSON object from service name to domain. An empty
 * answer reaches the callback as null.
 */
class CSDSRequest(
        private val csdsDomain: String,
        private val brandId: String?,
        private val callback: IMonitoringCallback<HashMap<String, String>, Exception>
) : Command {

    override fun execute() {
        HttpGetRequest("https://$csdsDomain/api/account/$brandId/service/domains").execute({ response ->
            val domains = HashMap<String, String>()
            try {
                // A body that is not a JSON object, or a value that getString rejects, ends up in
                // the catch below.
                JSONObject(response).let { json -> json.keys().forEach { domains[it] = json.getString(it) } }
            } catch (e: Exception) {
                callback.onError(MonitoringErrorType.PARSING_ERROR, e)
                // Returning here keeps onSuccess from also firing after the error.
                return@execute
            }
            // An answer of {} reaches the callback as null rather than as an empty map.
            callback.onSuccess(domains.takeIf { it.isNotEmpty() })
        }, { callback.onError(MonitoringErrorType.REQUEST_ERROR, it) })
    }
}
