/*
 * Success may carry a null value; an error carries its MonitoringErrorType and an optional cause.
 */
package com.evdedex.monitoring.sdk.callbacks

interface IMonitoringCallback<T, E> {
    fun onSuccess(value: T?)
    fun onError(errorType: MonitoringErrorType, e: E?)
}
