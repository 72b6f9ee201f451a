package eu.aldedor.mobileapi.shared.entity.homescreenmodule

import kotlinx.serialization.Serializable

/**
 * Serializable class without fields, written as an empty JSON object.
 */
@Serializable
class Score
