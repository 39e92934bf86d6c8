package com.evdedex.monitoring.sdk

import org.json.JSONArray

/**
 * What a request tells of the visitor's page: its entry points, and the engagement attributes
 * (SDEs) as a JSON array.
 */
class MonitoringParams(
        val pageId: String? = null,
        val entryPoints: JSONArray? = null,
        val engagementAttributes: JSONArray? = null)
