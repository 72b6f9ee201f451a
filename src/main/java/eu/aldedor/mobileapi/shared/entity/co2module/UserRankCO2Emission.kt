/*
 * Property-less serializable type, encoded as an empty JSON object.
 */
package eu.aldedor.mobileapi.shared.entity.co2module

import kotlinx.serialization.Serializable

@Serializable
class UserRankCO2Emission
