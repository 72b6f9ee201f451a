/*
 * Serializable type declaring no properties, so it encodes as an empty object.
 */
package eu.aldedor.mobileapi.shared.entity.miscmodule

import kotlinx.serialization.Serializable

@Serializable
class KeyValueInfo
