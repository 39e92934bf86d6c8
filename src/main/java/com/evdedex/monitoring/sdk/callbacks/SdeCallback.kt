/*
 * Callback type for Monitoring.sendSde, given an LPSdeResponse or an error type.
 */
package com.evdedex.monitoring.sdk.callbacks

import com.evdedex.monitoring.sdk.responses.LPSdeResponse

interface SdeCallback : IMonitoringCallback<LPSdeResponse, Exception>
