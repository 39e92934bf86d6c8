/*
 * Adds no members to LPSdeResponse; it only gives getEngagement results a type of their own.
 */
package com.evdedex.monitoring.sdk.responses

import com.evdedex.monitoring.model.EngagementWithSession

class LPEngagementResponse(engagementWithSession: EngagementWithSession) : LPSdeResponse(engagementWithSession)
