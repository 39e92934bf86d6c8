/*
 * Process-wide singleton through which requests reach the cache and brand id instead of having
 * them passed in.
 */
package com.evdedex.monitoring

/**
 * Holds the one Monitoring object that apps and requests use.
 */
object MonitoringFactory {
    val monitoring = Monitoring()
}
