/*
 * Error kinds given to IMonitoringCallback.onError; CSDSRequest and BaseMonitoringRequest report
 * REQUEST_ERROR and PARSING_ERROR.
 */
package com.evdedex.monitoring.sdk.callbacks

enum class MonitoringErrorType {
    /** CSDS domains could not be fetched. */
    CSDS_ERROR,
    /** The response lacks a value that the request needs. */
    PARAMETER_MISSING,
    /** The request failed or the server answered with an error status. */
    REQUEST_ERROR,
    /** The response could not be read. */
    PARSING_ERROR
}
