/*
 * Serializable type with no properties, written as an empty object.
 */
package eu.aldedor.mobileapi.shared.entity.tripsmodule

import kotlinx.serialization.Serializable

@Serializable
class CO2
