/*
 * Serializable class without properties, written out as an empty object.
 */
package eu.aldedor.mobileapi.shared.entity.discountmodule

import kotlinx.serialization.Serializable

@Serializable
class DiscountUser
