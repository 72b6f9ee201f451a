/*
 * Serializable class with no fields, written out as an empty object.
 */
package eu.aldedor.mobileapi.shared.entity.parentalcontrolmodule

import kotlinx.serialization.Serializable

@Serializable
class QrCode
