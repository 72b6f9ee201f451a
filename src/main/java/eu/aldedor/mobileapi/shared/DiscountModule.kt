/*
 * Suspending wrapper over _DiscountModule_ for the discount summary, the discount card, claims,
 * discounts and progress. Each method forwards its arguments unchanged to one api call and returns
 * the result, letting any exception propagate.
 */
package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.discountmodule.DiscountCard
import eu.aldedor.mobileapi.shared.entity.discountmodule.DiscountClaim
import eu.aldedor.mobileapi.shared.entity.discountmodule.DiscountUser
import eu.aldedor.mobileapi.shared.entity.discountmodule.DiscountsSummary
import eu.aldedor.mobileapi.shared.entity.engagementmodule.UserDiscount
import eu.aldedor.mobileapi.shared.network._DiscountModule_

class DiscountModule {

    /**
     * One api instance per DiscountModule, created together with it.
     */
    private val api = _DiscountModule_()

    /**
     * Null filters are left out of the request.
     */
    suspend fun fetchDiscountSummary(
        startDate: String? = null,
        endDate: String? = null,
        userShieldId: Int? = null,
        unlockedOnly: Boolean? = null,
    ): DiscountsSummary = api.fetchDiscountSummary(startDate, endDate, userShieldId, unlockedOnly)

    suspend fun getDiscountCard(): DiscountCard = api.getDiscountCard()

    /**
     * Both arguments default to null, so a bare call passes null for pageSize and page.
     */
    suspend fun getDiscountClaims(pageSize: Int? = null, page: Int? = null): Paged<DiscountClaim> =
        api.getDiscountClaims(pageSize, page)

    suspend fun getDiscounts(): List<UserDiscount> = api.getDiscounts()

    suspend fun getProgress(): Paged<DiscountUser> = api.getProgress()

    /**
     * Returns the card that the api call gives back, not the argument passed in.
     */
    suspend fun registerDiscountCard(card: DiscountCard): DiscountCard = api.registerDiscountCard(card)
}
