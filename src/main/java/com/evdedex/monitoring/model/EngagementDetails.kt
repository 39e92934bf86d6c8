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
         * Builds from JSON without throwing on missing keys. optString returns an empty string for
         * an absent key, so conversationId and status are never null here.
         */
        operator fun invoke(engagementDetailsJson: JSONObject): EngagementDetails {
            val engagementDetailsCampaignId = engagementDetailsJson.optString(ModelKeyNames.CAMPAIGN_ID)
            val engagementDetailsEngagementId = engagementDetailsJson.optString(ModelKeyNames.ENGAGEMENT_ID)
            val engagementDetailsEngagementRevision = engagementDetailsJson.optString(ModelKeyNames.ENGAGEMENT_REVISION)
            val engagementDetailsContextId = engagementDetailsJson.optString(ModelKeyNames.CONTEXT_ID)
            val engagementDetailsConversationId = engagementDetailsJson.optString(ModelKeyNames.CONVERSATION_ID)
            val engagementDetailsStatus = engagementDetailsJson.optString(ModelKeyNames.STATUS)
            val engagementDetailsConnectorId = engagementDetailsJson.optString(ModelKeyNames.CONNECTOR_ID)

            return EngagementDetails(engagementDetailsCampaignId,
                    engagementDetailsEngagementId,
                    engagementDetailsEngagementRevision,
                    engagementDetailsContextId,
                    engagementDetailsConversationId,
                    engagementDetailsStatus,
                    engagementDetailsConnectorId)
        }
    }

    /**
     * Null conversationId or status print as "null".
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
