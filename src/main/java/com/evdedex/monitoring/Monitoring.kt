/*
 * Every public call needs initMonitoring first: requestManager is lateinit, so getEngagement or
 * sendSde before it throws. Both calls wrap their arguments in a request object and hand it to the
 * manager's csdsDependantRequest together with the caller's callback. Calling initMonitoring again
 * replaces the cache and the manager, so cached domains and session ids start over.
 */
package com.evdedex.monitoring

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.evdedex.monitoring.cache.MonitoringParamsCache
import com.evdedex.monitoring.managers.MonitoringRequestManager
import com.evdedex.monitoring.model.LPMonitoringIdentity
import com.evdedex.monitoring.requests.GetEngagementRequest
import com.evdedex.monitoring.requests.SendSdeRequest
import com.evdedex.monitoring.sdk.MonitoringParams
import com.evdedex.monitoring.sdk.callbacks.EngagementCallback
import com.evdedex.monitoring.sdk.callbacks.SdeCallback

/**
 * The SDK's start: initMonitoring first, then getEngagement and sendSde. Callbacks run on the main
 * thread.
 */
class Monitoring {

    /**
     * Requests read this through MonitoringFactory.monitoring; it stays null until initMonitoring
     * runs.
     */
    var paramsCache: MonitoringParamsCache? = null
        private set

    lateinit var requestManager: MonitoringRequestManager
        private set

    fun initMonitoring(brandId: String) {
        // The manager is built with the same cache instance that paramsCache then exposes, so the
        // manager and the requests share one cache.
        paramsCache = MonitoringParamsCache().also { requestManager = MonitoringRequestManager(brandId, it) }
    }

    fun getEngagement(context: Context, identities: List<LPMonitoringIdentity>?, monitoringParams: MonitoringParams?, callback: EngagementCallback) {
        // The callback goes into the request and also to the manager; MonitoringTest shows that a
        // failed CSDS fetch reaches it as CSDS_ERROR and the request is then never sent.
        requestManager.csdsDependantRequest(context, GetEngagementRequest(context, identities, monitoringParams, callback), callback)
    }

    fun sendSde(context: Context, identities: List<LPMonitoringIdentity>?, monitoringParams: MonitoringParams?, callback: SdeCallback) {
        requestManager.csdsDependantRequest(context, SendSdeRequest(context, identities, monitoringParams, callback), callback)
    }

    /**
     * Builds a main-looper Handler on each call; MonitoringTest checks that every callback arrives
     * on the main looper.
     */
    fun postOnMainThread(runnable: Runnable) {
        Handler(Looper.getMainLooper()).post(runnable)
    }
}
