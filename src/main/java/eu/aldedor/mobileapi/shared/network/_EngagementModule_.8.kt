package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.engagementmodule.MembershipCard
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.putJsonArray

class _EngagementModule_ : _BaseModule_() {




    /**
     * Save membership card
     *
     * Save membership card.
     *
     * @param membershipCard
     * @return MembershipCard
     */
    suspend fun saveMembershipCard(membershipCard: MembershipCard): MembershipCard  {
        return this.getHttpClient().post<MembershipCard> {
            url { takeFrom(_BaseModule_.baseUrl + "/api/rewards/membership_card/")}
        }
    }

    suspend fun saveNews(id: Int) {
        this.getHttpClient().post<Unit> {
            // The id goes straight into the path, so 12 gives "/api/insurance/user/news/12/save/".
            // The trailing slash stays.
            url { takeFrom(_BaseModule_.baseUrl + "/api/insurance/user/news/" + id + "/save/") }
        }
    }

    suspend fun setSeenBadges(achievements: List<Int>) {
        this.getHttpClient().post<Unit> {
            url { takeFrom(_BaseModule_.baseUrl + "/api/drivers/achievements/seen/") }
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                // Ids keep list order and duplicates. An empty list still sends
                // {"achievements":[]}.
                putJsonArray("achievements") {
                    achievements.forEach {
                        add(it)
                    }
                }
            }
        }
    }

    suspend fun setSharedBadge(achievements: Int) {
        this.getHttpClient().post<Unit> {
            url { takeFrom(_BaseModule_.baseUrl + "/api/drivers/achievements/shared/") }
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                // A single id is still sent as a one-element array under the same key as
                // setSeenBadges, so 7 becomes {"achievements":[7]}.
                putJsonArray("achievements") {
                    add(achievements)
                }
            }
        }
    }

}
