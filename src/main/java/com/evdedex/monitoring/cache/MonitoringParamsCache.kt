/*
 * Shared mutable state that HTTP worker threads write and that requests read when they build URLs
 * and bodies.
 */
package com.evdedex.monitoring.cache

/**
 * What the requests keep in memory: the CSDS service domains with the time they were fetched, and
 * the ids and language that the last responses gave.
 */
class MonitoringParamsCache {

    /**
     * Milliseconds since the epoch; 0 means the domains have never been fetched.
     */
    var lastCsdsUpdateTimestamp: Long = 0
    val csdsDomains = HashMap<String, String>()
    val isCsdsFilled: Boolean
        get() = csdsDomains.isNotEmpty()

    var sessionId: String? = null
    var visitorId: String? = null
    var connectorId: String? = null
    var engagementLanguage: String? = null

    fun updateCsdsDomains(domains: Map<String, String>) {
        // putAll merges, so a service missing from a newer answer keeps its older domain, while
        // the timestamp still moves to now.
        csdsDomains.putAll(domains)
        lastCsdsUpdateTimestamp = System.currentTimeMillis()
    }
}
