/*
 * Fetches one order by id through _OrdersModule_ and returns the result as is.
 */
package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.ordersmodule.Order
import eu.aldedor.mobileapi.shared.network._OrdersModule_

class OrdersModule {

    private val api = _OrdersModule_()

    suspend fun getOrder(id: Int): Order = api.getOrder(id)
}
