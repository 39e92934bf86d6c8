/*
 * Runs a monitoring command only after the CSDS domain data in the shared MonitoringParamsCache is
 * filled and no more than 24 hours old. Otherwise it first fetches the domains with a CSDSRequest,
 * stores them in the cache, and then runs the command. When that fetch fails or returns no map,
 * the caller's callback receives CSDS_ERROR on the main thread and the command is not run.
 */
package com.evdedex.monitoring.managers

import android.content.Context
import com.evdedex.infra.errors.ErrorCode
import com.evdedex.infra.log.LPLog
import com.evdedex.monitoring.Command
import com.evdedex.monitoring.MonitoringFactory
import com.evdedex.monitoring.cache.MonitoringParamsCache
import com.evdedex.monitoring.requests.CSDSRequest
import com.evdedex.monitoring.sdk.callbacks.IMonitoringCallback
import com.evdedex.monitoring.sdk.callbacks.MonitoringErrorType
import com.evdedex.monitoring.sdk.responses.LPSdeResponse
import com.evdedex.monitoring.utils.DomainBuilder

class MonitoringRequestManager(val brandId: String?, val paramsCache: MonitoringParamsCache) {

    companion object {
        private const val TAG = "MonitoringRequestManager"
        /**
         * Equals 86,400,000 ms.
         */
        const val TIME_24H_IN_MILLIS = 24 * 60 * 60 * 1000
    }

    fun csdsDependantRequest(context: Context, request: Command, callback: IMonitoringCallback<out LPSdeResponse, Exception>) {
        val currentTimeMillis = System.currentTimeMillis()
        // The cache counts as fresh up to and including this instant. For example, an update at
        // time T stays valid until T + 86,400,000.
        val expireTime = paramsCache.lastCsdsUpdateTimestamp + TIME_24H_IN_MILLIS
        LPLog.d(TAG, "Current time: $currentTimeMillis, last CSDS update time: ${paramsCache.lastCsdsUpdateTimestamp}, expire time: $expireTime")

        // Both conditions must hold. A filled cache older than 24 hours is refetched, and an
        // unfilled cache is fetched whatever its timestamp.
        if (paramsCache.isCsdsFilled && currentTimeMillis <= expireTime) {
            LPLog.d(TAG, "CSDS data exist in cache. Proceed to request")
            // The callback is not invoked on this path.
            request.execute()
        } else {
            LPLog.d(TAG, "CSDS data does not exist or expired. Call CSDS")
            CSDSRequest(DomainBuilder.getCsdsDomain(context, brandId), brandId,
                        object : IMonitoringCallback<HashMap<String, String>, Exception> {
                            override fun onSuccess(csdsDomainMap: HashMap<String, String>?) {
                                // A null map is treated as a CSDS failure, so the command does not
                                // run without fresh domains.
                                csdsDomainMap?.let {
                                    LPLog.i(TAG, "$it")
                                    // The domains are stored before the command runs, so anything
                                    // the command reads from paramsCache sees the new values.
                                    paramsCache.updateCsdsDomains(it)

                                    LPLog.d(TAG, "Calling the next request...")
                                    request.execute()
                                } ?: run {
                                    LPLog.e(TAG, ErrorCode.ERR_0000000D, "csdsDependantRequest: Received empty CSDS domain map")
                                    // Errors are handed to the caller on the main thread through
                                    // MonitoringFactory.monitoring.
                                    MonitoringFactory.monitoring.postOnMainThread {
                                        callback.onError(MonitoringErrorType.CSDS_ERROR, null)
                                    }
                                }
                            }

                            // Every fetch error is reported as CSDS_ERROR, whatever errorType was
                            // received. The exception, possibly null, is passed on unchanged.
                            override fun onError(errorType: MonitoringErrorType, e: Exception?) {
                                if (e != null) {
                                    LPLog.e(TAG, ErrorCode.ERR_0000000E, "onError: $errorType", e)
                                }
                                MonitoringFactory.monitoring.postOnMainThread {
                                    callback.onError(MonitoringErrorType.CSDS_ERROR, e)
                                }
                            }
                        }
                       ).execute()
        }
    }

}
