/*
 * Serializable type with no properties, so it encodes as an empty object.
 */
package eu.aldedor.mobileapi.shared.entity.partnersmodule

import kotlinx.serialization.Serializable

@Serializable
class PartnerLocation
