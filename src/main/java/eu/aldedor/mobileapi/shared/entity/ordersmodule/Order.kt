/*
 * Serializable record holding a single optional Int id, null by default.
 */
package eu.aldedor.mobileapi.shared.entity.ordersmodule

import kotlinx.serialization.Serializable

@Serializable
data class Order(
    val id: Int? = null,
)
