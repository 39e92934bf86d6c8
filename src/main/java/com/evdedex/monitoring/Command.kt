/*
 * Single-method interface whose execute() starts a request's work and returns nothing.
 */
package com.evdedex.monitoring

/**
 * A request that MonitoringRequestManager runs.
 */
interface Command {
    fun execute()
}
