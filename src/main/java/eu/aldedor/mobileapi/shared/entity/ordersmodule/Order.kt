package eu.aldedor.mobileapi.shared.entity.ordersmodule

import kotlinx.serialization.Serializable

@Serializable
class Order
