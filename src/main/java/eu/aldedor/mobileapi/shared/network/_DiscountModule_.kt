/*
 * Wraps discount-related API endpoints as suspend calls. Each call sends one HTTP request through
 * the httpClient and baseUrl inherited from _BaseModule_ and returns the response decoded into the
 * requested entity type. Reads use GET, with paging passed as query parameters. The summary query
 * and card registration use POST with a JSON body, either built field by field or encoded from a
 * DiscountCard. The methods hold no state of their own, so they can be called in any order.
 */
package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.discountmodule.DiscountCard
import eu.aldedor.mobileapi.shared.entity.discountmodule.DiscountClaim
import eu.aldedor.mobileapi.shared.entity.discountmodule.DiscountUser
import eu.aldedor.mobileapi.shared.entity.discountmodule.DiscountsSummary
import eu.aldedor.mobileapi.shared.entity.engagementmodule.UserDiscount
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.serializer

class _DiscountModule_(
    block: HttpClientEngineConfig.() -> Unit = {},
) : _BaseModule_(block) {


    /**
     *  Get discounts summary.
     * @param startDate start_date
     * @param endDate end_date
     * @param userShieldId user_shield_id
     * @param unlockedOnly unlocked_only
     */
    suspend fun fetchDiscountSummary(
        startDate: String?,
        endDate: String?,
        userShieldId: Int?,
        unlockedOnly: Boolean?
    ): DiscountsSummary = httpClient.post<DiscountsSummary>("$baseUrl/api/discounts/summary/") {
        contentType(ContentType.Application.Json)
        // Only the filters that were given end up in the request body
        body = buildJsonObject {
            // Each put adds a key only for a non-null argument. For example, userShieldId = 5 with
            // every other argument null sends just {"user_shield_id":5}, and all nulls send an
            // empty object.
            if (startDate != null) put("start_date", startDate)
            if (endDate != null) put("end_date", endDate)
            if (userShieldId != null) put("user_shield_id", userShieldId)
            if (unlockedOnly != null) put("unlocked_only", unlockedOnly)
        }
    }


    /**
     *  Get active discount card.
     */
    suspend fun getDiscountCard(
    ): DiscountCard = httpClient.get<DiscountCard>("$baseUrl/api/user/discount_card/active/")


    /**
     *  Get discount claims
     * @param pageSize
     * @param page
     */
    suspend fun getDiscountClaims(
        pageSize: Int?,
        page: Int?
    ): Paged<DiscountClaim> = httpClient.get<Paged<DiscountClaim>>("$baseUrl/api/discounts/claim/") {
        // Ktor's parameter skips null values, so a null page or pageSize leaves that key out of
        // the query string and the server's default applies.
        parameter("page_size", pageSize)
        parameter("page", page)
    }

    /**
     * Get a list of discounts
     */
    suspend fun getDiscounts(): List<UserDiscount> =
        httpClient.get<List<UserDiscount>>("$baseUrl/api/discounts/monthly/")

    /**
     * Get list of current discount progress
     */
    suspend fun getProgress(): Paged<DiscountUser> =
        httpClient.get<Paged<DiscountUser>>("$baseUrl/api/discounts/user/progress/")

    /**
     *  Create a new user card.
     */
    suspend fun registerDiscountCard(
        card: DiscountCard,
    ): DiscountCard = httpClient.post<DiscountCard>("$baseUrl/api/user/discount_card/") {
        contentType(ContentType.Application.Json)
        // The card is turned into a JSON tree with its serializer before it is sent, matching the
        // JsonObject body form used by fetchDiscountSummary.
        body = Json.encodeToJsonElement(serializer<DiscountCard>(), card)
    }

}
