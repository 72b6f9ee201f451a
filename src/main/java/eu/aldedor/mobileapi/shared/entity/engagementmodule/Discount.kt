/*
 * Serializable type with no properties, encoded as an empty object.
 */
package eu.aldedor.mobileapi.shared.entity.engagementmodule

import kotlinx.serialization.Serializable

@Serializable
class Discount
