/*
 * Callback type for Monitoring.getEngagement, given an LPEngagementResponse or an error type.
 */
package com.evdedex.monitoring.sdk.callbacks

import com.evdedex.monitoring.sdk.responses.LPEngagementResponse

interface EngagementCallback : IMonitoringCallback<LPEngagementResponse, Exception>
