/*
 * Robolectric tests that run the shared Monitoring singleton against MonitoringServers over local
 * HTTPS. setUp trusts the stub's certificate for every HttpsURLConnection, swaps in a Context
 * whose resources return the stub's host as the CSDS domain, seeds one engagement and calls
 * initMonitoring again, so each test starts from an empty cache. Callbacks append to results, and
 * because the HTTP work runs on background threads and callbacks are posted to the main looper,
 * await keeps running that looper until the expected entry shows up.
 */
package com.evdedex.monitoring

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Looper
import com.evdedex.lp_monitoring_sdk.R
import com.evdedex.monitoring.managers.MonitoringRequestManager
import com.evdedex.monitoring.model.LPMonitoringIdentity
import com.evdedex.monitoring.model.ModelKeyNames
import com.evdedex.monitoring.sdk.MonitoringParams
import com.evdedex.monitoring.sdk.callbacks.EngagementCallback
import com.evdedex.monitoring.sdk.callbacks.MonitoringErrorType
import com.evdedex.monitoring.sdk.callbacks.SdeCallback
import com.evdedex.monitoring.sdk.responses.LPEngagementResponse
import com.evdedex.monitoring.sdk.responses.LPSdeResponse
import com.evdedex.stubs.MonitoringServers
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
class MonitoringTest {

    private val stub = MonitoringServers("brand")
    /**
     * The singleton lives across tests; only what initMonitoring replaces starts fresh.
     */
    private val monitoring = MonitoringFactory.monitoring
    /**
     * Filled in the order callbacks arrive, so successive calls are read at index 0, 1, 2.
     */
    private val results = mutableListOf<Any?>()
    private lateinit var context: Context

    private val engagementCallback = object : EngagementCallback {
        override fun onSuccess(value: LPEngagementResponse?) = record(value)
        override fun onError(errorType: MonitoringErrorType, e: Exception?) = record(errorType)
    }
    private val sdeCallback = object : SdeCallback {
        override fun onSuccess(value: LPSdeResponse?) = record(value)
        override fun onError(errorType: MonitoringErrorType, e: Exception?) = record(errorType)
    }

    private fun record(result: Any?) {
        // Fails the test if a callback is delivered off the main looper.
        assertSame(Looper.getMainLooper(), Looper.myLooper())
        results.add(result)
    }

    /** Waits for the callback's result number [index], or for [value] to be set. */
    private fun <T> await(index: Int = -1, value: () -> T? = { @Suppress("UNCHECKED_CAST") (results.getOrNull(index) as T?) }): T {
        // Up to 1000 rounds 10 ms apart, about ten seconds, each first running queued main-looper
        // tasks so that posted callbacks execute.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            // The default reads results[index], where getOrNull gives null for a result that has
            // not arrived; a custom lambda lets a test wait for cache fields that worker threads
            // write.
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no result")
    }

    @Before
    fun setUp() {
        // HttpRequest opens its connections with URL.openConnection, so this default factory is
        // what makes them trust the stub's self-signed localhost certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(stub.clientCertificates.sslSocketFactory())
        val app = RuntimeEnvironment.getApplication()
        // The app overrides the SDK's CSDS domain string to point at the stub.
        @Suppress("DEPRECATION")
        val resources = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            // DomainBuilder calls context.getString, which goes through getResources(), so this
            // override sends CSDS to the stub while every other string resolves normally.
            override fun getString(id: Int) = if (id == R.string.csds_domain) stub.domain else super.getString(id)
        }
        context = object : ContextWrapper(app) {
            override fun getResources() = resources
        }
        stub.engagements.add(JSONObject().put("entryPoint", "https://shop/home").put("campaignId", "c1").put("engagementId", "e1")
                .put("engagementRevision", "3").put("connectorId", "k1").put("language", "fr-FR"))
        // A fresh cache per test, so CSDS is fetched again and no session ids carry over.
        monitoring.initMonitoring("brand")
    }

    @After
    fun tearDown() = stub.server.close()

    private fun getEngagement(entryPoint: String) = monitoring.getEngagement(context, listOf(LPMonitoringIdentity("consumer", "issuer")),
            MonitoringParams(entryPoints = JSONArray().put(entryPoint)), engagementCallback)

    private fun sendSde(pageId: String, attributes: JSONArray? = null) =
            monitoring.sendSde(context, null, MonitoringParams(pageId, engagementAttributes = attributes), sdeCallback)

    @Test
    fun getEngagement() {
        getEngagement("https://shop/home")
        val response = await<LPEngagementResponse>(0).engagementWithSession
        val cache = monitoring.paramsCache!!
        assertEquals(response.sessionId, cache.sessionId)
        assertEquals(response.visitorId, cache.visitorId)
        assertEquals("e1", response.engagementDetailsList!!.single().engagementId)
        assertEquals("k1", cache.connectorId)
        // The language arrives only after the engagement callback, so the test polls the cache
        // field itself.
        assertEquals("fr-FR", await { cache.engagementLanguage })
    }

    @Test
    fun getEngagementWithoutMatchingEntryPointKeepsSession() {
        getEngagement("https://shop/other")
        assertEquals(MonitoringErrorType.PARAMETER_MISSING, await(0))
        val cache = monitoring.paramsCache!!
        // The session and visitor ids from that answer are still cached even though the call
        // failed.
        assertNotNull(cache.sessionId)
        assertNotNull(cache.visitorId)
        assertNull(cache.connectorId)
    }

    @Test
    fun sendSde() {
        val attributes = JSONArray().put(JSONObject().put("type", "cart").put("total", 12))
        sendSde("page-1", attributes)
        val first = await<LPSdeResponse>(0).engagementWithSession
        // The second call sends an empty pageId, and its body carries the ids cached from the
        // first answer.
        sendSde("", attributes)
        val second = await<LPSdeResponse>(1).engagementWithSession
        // The stub makes new UUIDs for ids that a body lacks, so equal ids prove the second body
        // reused the cached ones.
        assertEquals(first.visitorId, second.visitorId)
        assertEquals(first.sessionId, second.sessionId)
        val sent = stub.sdesByVisitor[first.visitorId]!!
        assertEquals("page-1", sent.getJSONObject(0).getString("pageId"))
        // The stub records body.opt("pageId"), so a missing key means the SDK sent no pageId for
        // the empty string.
        assertFalse(sent.getJSONObject(1).has("pageId"))
        assertEquals(attributes.toString(), sent.getJSONObject(1).getJSONArray("engagementAttributes").toString())
    }

    @Test
    fun csdsDomainsAreReusedForADayThenFetchedAgain() {
        sendSde("p")
        await<LPSdeResponse>(0)
        // Two requests: the CSDS fetch and the SDE PUT.
        assertEquals(2, stub.server.requestCount)
        sendSde("p")
        await<LPSdeResponse>(1)
        // Only one more request, the PUT, because the cached domains were reused.
        assertEquals(3, stub.server.requestCount)
        // Moves the timestamp just past TIME_24H_IN_MILLIS into the past, so the next call fetches
        // CSDS again: two more requests, five in all.
        monitoring.paramsCache!!.lastCsdsUpdateTimestamp -= MonitoringRequestManager.TIME_24H_IN_MILLIS + 1
        sendSde("p")
        await<LPSdeResponse>(2)
        assertEquals(5, stub.server.requestCount)
    }

    @Test
    fun csdsFailureReachesCallbackAndRequestIsNotSent() {
        // The stub answers 404 for paths of any other brand, so the CSDS fetch fails.
        monitoring.initMonitoring("unknown-brand")
        sendSde("p")
        assertEquals(MonitoringErrorType.CSDS_ERROR, await(0))
        // Only the failed CSDS request reached the server; the SDE request was never sent.
        assertEquals(1, stub.server.requestCount)
    }

    @Test
    fun failedExchangeIsReported() {
        // Cached domains skip CSDS; nothing listens on port 1.
        monitoring.paramsCache!!.updateCsdsDomains(mapOf(ModelKeyNames.MONITORING_SERVICE to "localhost:1"))
        sendSde("p")
        // The refused connection reaches the callback through HttpRequest's onFailure as
        // REQUEST_ERROR.
        assertEquals(MonitoringErrorType.REQUEST_ERROR, await(0))
        assertEquals(0, stub.server.requestCount)
    }
}
