/*
 * Resolves the CSDS host through the given Context's resources, so a Context whose Resources
 * override getString changes the host, which is what MonitoringTest relies on.
 */
package com.evdedex.monitoring.utils

import android.content.Context
import com.evdedex.lp_monitoring_sdk.R

object DomainBuilder {

    /**
     * The CSDS domain is the string resource csds_domain, which an app overrides to point the SDK
     * at its server. It is the same for every brand.
     */
    fun getCsdsDomain(context: Context, brandId: String?): String {
        return context.getString(R.string.csds_domain)
    }
}
