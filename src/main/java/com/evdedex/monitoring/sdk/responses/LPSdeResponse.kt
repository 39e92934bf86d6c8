/*
 * Holds one EngagementWithSession, and is open so that LPEngagementResponse can extend it.
 */
package com.evdedex.monitoring.sdk.responses

import com.evdedex.monitoring.model.EngagementWithSession

open class LPSdeResponse(val engagementWithSession: EngagementWithSession)
