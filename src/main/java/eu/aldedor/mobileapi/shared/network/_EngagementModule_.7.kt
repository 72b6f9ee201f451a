package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.engagementmodule.PromocodeOrders
import eu.aldedor.mobileapi.shared.entity.engagementmodule.RequestedDiscount
import eu.aldedor.mobileapi.shared.entity.usermodule.User
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// Engagement requests: joining a challenge, marking news as read,
// redeeming a voucher and requesting a discount.
class _EngagementModule_ : _BaseModule_() {

    suspend fun joinChallenge(challengeId: Int, teamId: Int) {
    val url = "$baseUrl/api/challenges/$challengeId/join/"
    // Typed as Unit, so no result is handed back; the body carries only the team id.
    httpClient.post<Unit>(url) {
        contentType(ContentType.Application.Json)
        body = buildJsonObject {
            put("team", teamId)
        }
    }
}

    suspend fun markNewsRead(newsId: Int): HttpResponse{
        val url = "$baseUrl/api/insurance/user/news/$newsId/read/"
        // No body is sent, and the raw response is returned unread.
        return httpClient.post(url)
    }

    suspend fun redeemVoucher(requestId: Long, orders: PromocodeOrders?): HttpResponse {
        val url = "$baseUrl/api/users/promocode_requests/$requestId/redeem/"
        return httpClient.post(url){
            // The orders are sent as a JSON body only when present.
            orders?.let {
                contentType(ContentType.Application.Json)
                body = it
            }
        }
    }

    suspend fun requestDiscountFor(user: User): RequestedDiscount {
            val url = "$baseUrl/api/discounts/request/"
            // The response body is deserialized into RequestedDiscount.
            return httpClient.post(url) {
                contentType(ContentType.Application.Json)

                body = buildJsonObject {
                    // Missing user fields are sent as empty strings, so every key is always
                    // present in the body.
                    put("first_name", user.firstName ?: "")
                    put("last_name", user.lastName ?: "")
                    put("address", user.address ?: "")
                    put("locality", user.city ?: "")
                    put("postal_number", user.postalNumber ?: "")
                    put("email", user.email ?: "")
                    put("phone", user.phone ?: "")
                    // The category is the same fixed value for every request.
                    put("promocode_category", "discount")
                    // A missing expiry date is sent as 0 rather than left out.
                    put("insurance_expiry_date_epoch", user.insuranceExpirationDate ?: 0)
                    put("birthday_date_epoch", user.dateOfBirth ?: "")
                }
            }
        }

}
