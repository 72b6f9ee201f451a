/*
 * Serializable record of optional os, screen and permissions list, each null when absent.
 */
package eu.aldedor.mobileapi.shared.entity.homescreenmodule

import kotlinx.serialization.Serializable

@Serializable
data class GlobalNotification(
    val os: String? = null,
    val screen: String? = null,
    val permissions: List<String>? = null,
)
