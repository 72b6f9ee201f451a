/*
 * Serializable record whose alert_type is required, so a missing or unlisted value fails decoding.
 */
package eu.aldedor.mobileapi.shared.entity.tripsmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AlertPoint(
    @SerialName("alert_type")
    val alertType: AlertType,
)
