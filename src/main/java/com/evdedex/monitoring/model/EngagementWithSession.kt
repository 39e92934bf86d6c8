/*
 * Parses an engagement JSON string into session, visitor and page ids, plus an optional list of
 * EngagementDetails.
 */
package com.evdedex.monitoring.model

import org.json.JSONObject

/**
 * Engagement object
 * Contains details about engagement and session
 */
class EngagementWithSession(
        val sessionId: String,
        val visitorId: String,
        val pageId: String,
        var engagementDetailsList: MutableList<EngagementDetails>?
                           ) {

    companion object {
        /**
         * Malformed text makes the JSONObject constructor throw a JSONException. sessionId,
         * visitorId and pageId use getString, so a missing key also throws.
         */
        operator fun invoke(engagementJson: String): EngagementWithSession {
            val jsonObject = JSONObject(engagementJson)
            val sessionId = jsonObject.getString(ModelKeyNames.SESSION_ID)
            val visitorId = jsonObject.getString(ModelKeyNames.VISITOR_ID)
            val pageId = jsonObject.getString(ModelKeyNames.PAGE_ID)
            val engagementDetailsJsonArray = jsonObject.optJSONArray(ModelKeyNames.ENGAGEMENT_DETAILS)

            // The list stays null when the details array is absent. It is empty rather than null
            // when the array has no elements.
            var engagementDetailsList: MutableList<EngagementDetails>? = null
            engagementDetailsJsonArray?.let {
                engagementDetailsList = ArrayList(it.length())
                for (i in 0 until it.length()) {
                    // Each element must be a JSON object, or getJSONObject throws.
                    engagementDetailsList?.add(EngagementDetails(it.getJSONObject(i)))
                }
            }

            return EngagementWithSession(sessionId, visitorId, pageId, engagementDetailsList)
        }
    }
}
