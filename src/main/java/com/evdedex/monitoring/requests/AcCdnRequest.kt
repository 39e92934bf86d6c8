/*
 * Fetches one engagement revision from the cached acCdn host under the manager's brand id and
 * stores only the language field in the shared cache. Failures are only logged, so nobody waiting
 * on a callback learns about them.
 */
package com.evdedex.monitoring.requests

import com.evdedex.infra.errors.ErrorCode
import com.evdedex.infra.log.LPLog
import com.evdedex.infra.network.http.request.HttpGetRequest
import com.evdedex.monitoring.Command
import com.evdedex.monitoring.MonitoringFactory
import com.evdedex.monitoring.model.ModelKeyNames
import org.json.JSONObject

/**
 * Gets an engagement's settings from the AC/CDN domain and keeps its language in the cache.
 */
class AcCdnRequest(
        private val campaignId: String,
        private val engagementId: String,
        private val engagementRevision: String
) : Command {

    companion object {
        private const val TAG = "AcCdnRequest"
    }

    override fun execute() {
        val paramsCache = MonitoringFactory.monitoring.paramsCache
        val url = "https://${paramsCache?.csdsDomains?.get(ModelKeyNames.AC_CDN_SERVICE)}/api/account/" +
                "${MonitoringFactory.monitoring.requestManager.brandId}/campaigns/$campaignId/engagements/$engagementId/revisions/$engagementRevision"
        HttpGetRequest(url).execute({ response ->
            try {
                // getString throws when language is missing, which leads to the parse-error log
                // and leaves the earlier engagementLanguage as it was.
                paramsCache?.engagementLanguage = JSONObject(response).getString(ModelKeyNames.LANGUAGE)
            } catch (e: Exception) {
                LPLog.e(TAG, ErrorCode.ERR_00000053, "Failed to parse the engagement settings.", e)
            }
        }, { LPLog.e(TAG, ErrorCode.ERR_00000053, "Failed to get the engagement settings.", it) })
    }
}
