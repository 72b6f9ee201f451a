/*
 * Six driving alert kinds, a soft and a hard level each of acceleration, braking and cornering,
 * serialized under the lowercase snake_case names below.
 */
package eu.aldedor.mobileapi.shared.entity.tripsmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class AlertType {
    @SerialName("acceleration_soft")
    ACCELERATION_SOFT,
    @SerialName("acceleration_hard")
    ACCELERATION_HARD,
    @SerialName("braking_soft")
    BRAKING_SOFT,
    @SerialName("braking_hard")
    BRAKING_HARD,
    @SerialName("cornering_soft")
    CORNERING_SOFT,
    @SerialName("cornering_hard")
    CORNERING_HARD
}
