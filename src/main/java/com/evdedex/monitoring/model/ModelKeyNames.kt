/*
 * String constants that keep request bodies, response parsing and cache lookups on the same key
 * names.
 */
package com.evdedex.monitoring.model

/**
 * JSON keys of the monitoring, CSDS and AC/CDN services.
 */
object ModelKeyNames {
    /**
     * The session and visitor ids that responses leave in the cache go back out under these keys
     * in later request bodies.
     */
    const val SESSION_ID = "sessionId"
    const val VISITOR_ID = "visitorId"
    const val PAGE_ID = "pageId"
    const val ENGAGEMENT_DETAILS = "engagementDetails"
    const val CAMPAIGN_ID = "campaignId"
    const val ENGAGEMENT_ID = "engagementId"
    const val ENGAGEMENT_REVISION = "engagementRevision"
    const val CONTEXT_ID = "contextId"
    const val CONVERSATION_ID = "conversationId"
    const val STATUS = "status"
    const val CONNECTOR_ID = "connectorId"
    /**
     * AcCdnRequest reads this field of the AC/CDN response into
     * MonitoringParamsCache.engagementLanguage.
     */
    const val LANGUAGE = "language"

    // Service names in the CSDS response
    const val MONITORING_SERVICE = "monitoring"
    /**
     * AcCdnRequest looks this name up in csdsDomains to get the host for its URL.
     */
    const val AC_CDN_SERVICE = "acCdn"
}
