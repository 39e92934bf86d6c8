/*
 * Holds a consumer id and issuer, both defaulting to empty, printed within braces.
 */
package com.evdedex.monitoring.model

class LPMonitoringIdentity(
        val consumerId: String? = "",
        val issuer: String? = "") {

    override fun toString(): String {
        return "{" +
                "consumerId=" + consumerId +
                ", issuer=" + issuer +
                '}'
    }
}
