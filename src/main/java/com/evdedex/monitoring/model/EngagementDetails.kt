/*
 * Holds the identifiers and state of one engagement and can build one from a JSON object.
 */
package com.evdedex.monitoring.model

import org.json.JSONObject

/**
 * Details object
 * Contains details about engagement
 */
class EngagementDetails(
        val campaignId: String,
        val engagementId: String,
        val engagementRevision: String,
        val contextId: String,
        var conversationId: String? = null,
        var status: String? = null,
        var connectorId: String
                       ) {

    companion object {
        /**
         * Lets EngagementDetails(json) read like a constructor call. Every field is read with
         * optString, so a missing key gives an empty string instead of throwing. As a result, the
         * nullable conversationId and status are not null when built this way.
         */
        operator fun invoke(engagementDetailsJson: JSONObject): EngagementDetails {
            return EngagementDetails(engagementDetailsJson.optString(ModelKeyNames.CAMPAIGN_ID),
                    engagementDetailsJson.optString(ModelKeyNames.ENGAGEMENT_ID),
                    engagementDetailsJson.optString(ModelKeyNames.ENGAGEMENT_REVISION),
                    engagementDetailsJson.optString(ModelKeyNames.CONTEXT_ID),
                    engagementDetailsJson.optString(ModelKeyNames.CONVERSATION_ID),
                    engagementDetailsJson.optString(ModelKeyNames.STATUS),
                    engagementDetailsJson.optString(ModelKeyNames.CONNECTOR_ID))
        }
    }

    /**
     * Prints all seven fields on one brace-wrapped line, for example {campaignId=1,
     * engagementId=2, ...}.
     */
    override fun toString(): String {
        return "{" +
                "campaignId=" + campaignId +
                ", engagementId=" + engagementId +
                ", engagementRevision=" + engagementRevision +
                ", contextId=" + contextId +
                ", conversationId=" + conversationId +
                ", status=" + status +
                ", connectorId=" + connectorId +
                '}'
    }

}
