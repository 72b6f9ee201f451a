package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.discountmodule.DiscountCard
import eu.aldedor.mobileapi.shared.entity.engagementmodule.PromocodeOrders
import eu.aldedor.mobileapi.shared.entity.usermodule.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Challenges, rankings and badges; vouchers, prizes, perks, membership cards and discounts. */
class EngagementJobsTest : JobsAgainstStandIn(
    """{"/api/challenges/": {"results": [{}, {}]}, "/api/challenges/3/": {},
        "/api/challenges/top_list/": {"results": [{"user_id": 1, "rank": 1}, {"user_id": 2, "rank": 2}]},
        "/api/mobile/user_popup/1/": {"driver_id": 1, "first_name": "Ann"},
        "/api/mobile/user_popup/2/": {"driver_id": 2, "first_name": "Bob"},
        "/api/ranking/current_week/user/top_three/": [{"user": {"id": 2}, "score": 8.0, "rank": 1}],
        "/api/ranking/user/get_adjacent/": [{"user": {"id": 2}, "rank": 1}, {"user": {"id": 1}, "rank": 2}],
        "/api/ranking/user/1/": {"user": {"id": 1}, "rank": 2}, "/api/rank_divisions/": [{}, {}], "/api/drivers/achievements/": [{}, {}],
        "/api/users/promocode_requests/": {"results": [{}, {}]}, "/api/users/promocode_requests/8/": {},
        "/api/users/promocode_requests/available/": {"results": [{}]},
        "/api/users/promocode_requests/used/": {"results": [{}]},
        "/api/promocode_categories/": [{}, {}], "/api/promocode_categories/2/": {}, "/api/promocodes/": [{}],
        "/api/rewards/contest/": [{}, {}], "/api/rewards/contest/4/": {}, "/api/rewards/scraper/": {},
        "/api/challenges/3/rewards/": [{}], "/api/perks/": {"results": [{}, {}, {}]},
        "/api/rewards/membership_card/": {"results": [{}, {}]}, "/api/discounts/request/": [{}],
        "/api/discounts/summary/": {}, "/api/user/discount_card/active/": {}, "/api/user/discount_card/": [{}],
        "/api/discounts/claim/": {"results": [{}, {}, {}]}, "/api/discounts/user/progress/": {"results": [{}]},
        "/api/discounts/monthly/": [{"user_lang": "en", "year": 2024, "month": 5, "discounts": [{}]}]}"""
) {

    @Test
    fun challengesRankingsAndBadges() = call {
        with(engagementModule) {
            assertEquals(2, fetchChallenges().size)
            joinChallenge(3, 7)
            assertEquals("""[{"team":7}]""", stored("/api/challenges/3/join/"))
            // the top list is cut at the limit, and each participant gets the details of its user
            assertEquals(listOf("Ann"), fetchTeamTopListForChallenge(3, limit = 1, onlyMe = true).map { it.details?.firstName })

            assertEquals(listOf("Bob"), getRankingCurrentWeek().map { it.details?.firstName })
            assertEquals(listOf("Bob", "Ann"), getAdjacentRankings(1).map { it.details?.firstName })
            assertEquals("user_id=1", java.net.URI(backend.requests().first { it.uri().contains("get_adjacent") }.uri()).query)
            assertEquals(2, fetchUserRanking(1).rank)
            assertEquals(2, getRanks().size)

            assertEquals(2, fetchHomescreenBadges().size)
            assertEquals("homepage=True", lastQuery())
            setSeenBadges(listOf(4, 5))
            setSharedBadge(4)
            assertEquals("""[{"achievements":[4,5]}]""", stored("/api/drivers/achievements/seen/"))
            assertEquals("""[{"achievements":[4]}]""", stored("/api/drivers/achievements/shared/"))
        }
    }

    @Test
    fun vouchersPrizesPerksCardsAndDiscounts() = call {
        with(engagementModule) {
            assertEquals(2, fetchVouchers().size)
            assertEquals(1, fetchAvailableVouchers().count)
            assertEquals(1, fetchUsedVouchers().count)
            deleteVoucher(8)
            assertEquals(201, redeemVoucher(8, PromocodeOrders()))
            assertEquals(listOf("/api/users/promocode_requests/8/delete/", "/api/users/promocode_requests/8/redeem/"),
                backend.requests().takeLast(2).map { it.uri().substringAfter(backend.baseUrl()) })
            assertEquals(2, fetchVoucherCategories().size)
            fetchVoucherCategory(2)
            assertEquals(1, fetchPromoCodes().size)

            assertEquals(2, fetchPrizes().size)
            claimPrize(4)
            fetchRewards()
            didScratchReward(9)
            assertEquals("""{"can_claim_reward_id":9}""", lastBody())
            assertEquals(1, fetchRewardsForChallenge(3).size)
            assertEquals(3, fetchPrivileges().size)

            // the search term goes out as search, the filter as the service provider
            fetchMembershipCards(search = "gym", filter = "acme", page = 1, pageSize = 1)
            assertEquals("service_provider=acme&search=gym&page=1&page_size=1", lastQuery())

            requestDiscountFor(User(firstName = "Ann", city = "Graz", insuranceExpirationDate = 1.7E9))
            assertTrue(lastBody(), lastBody().contains(""""locality":"Graz",""") && lastBody().contains(""""promocode_category":"discount""""))
        }
        with(discountModule) {
            fetchDiscountSummary(startDate = "2024-01-01", unlockedOnly = true)
            assertEquals("""{"start_date":"2024-01-01","unlocked_only":true}""", lastBody())
            getDiscountCard()
            registerDiscountCard(DiscountCard())
            val claims = getDiscountClaims(pageSize = 2, page = 2)
            assertEquals(3 to 1, claims.count to claims.results.size)
            assertEquals("2024-5-0", getDiscounts().single().date)
            assertEquals(1, getProgress().results.size)
        }
    }
}
