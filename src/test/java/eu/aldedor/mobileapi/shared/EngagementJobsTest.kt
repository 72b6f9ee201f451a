package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.discountmodule.DiscountCard
import eu.aldedor.mobileapi.shared.entity.engagementmodule.PromocodeOrders
import eu.aldedor.mobileapi.shared.entity.usermodule.User
import org.junit.Assert.assertEquals
import org.junit.Test

/** Challenges, rankings and badges; vouchers, prizes, perks, membership cards and discounts. */
class EngagementJobsTest : JobsAgainstStandIn(
    """{"/api/challenges/": {"results": [{"id": 3, "name": "Spring km", "points": 4}, {"id": 5, "name": "Night owl"}]},
        "/api/challenges/top_list/": {"results": [{"user_id": 1, "rank": 1}, {"user_id": 2, "rank": 2}]},
        "/api/mobile/user_popup/1/": {"driver_id": 1, "first_name": "Ann"},
        "/api/mobile/user_popup/2/": {"driver_id": 2, "first_name": "Bob"},
        "/api/ranking/current_week/user/top_three/": [{"user": {"id": 2}, "score": 8.0, "rank": 1}],
        "/api/ranking/user/get_adjacent/": [{"user": {"id": 2}, "rank": 1}, {"user": {"id": 1}, "rank": 2}],
        "/api/ranking/user/1/": {"user": {"id": 1}, "rank": 2}, "/api/rank_divisions/": [{}, {}],
        "/api/drivers/achievements/": [{"id": 4, "homepage": true, "is_unlocked": true, "title": "First trip"},
            {"id": 5, "homepage": false, "is_unlocked": false, "title": "Night driver"}],
        "/api/users/promocode_requests/": {"results": [{"id": 8, "code": "SPRING10"}, {"id": 9, "code": "FUEL5"}]},
        "/api/users/promocode_requests/available/": {"results": [{"id": 10, "code": "WASH3"}]},
        "/api/users/promocode_requests/used/": {"results": [{"id": 7, "code": "OLD1"}]},
        "/api/promocode_categories/": [{"id": 1, "name": "Fuel"}, {"id": 2, "name": "Food"}], "/api/promocodes/": [{"code": "WELCOME"}],
        "/api/rewards/contest/": [{"id": 4, "title": "Bike"}, {"id": 6, "title": "Helmet"}],
        "/api/rewards/scraper/": {"can_claim_reward_id": 9, "prize": "Coffee"},
        "/api/challenges/3/rewards/": [{"title": "Bronze", "points": 10}],
        "/api/perks/": {"results": [{"title": "Car wash"}, {"title": "Parking"}, {"title": "Tyres"}]},
        "/api/rewards/membership_card/": {"results": [
            {"service_provider": "acme", "status": "active", "service_provider_slug": "acme-gym", "number": "123"},
            {"service_provider": "zen", "status": "active", "service_provider_slug": "zen-yoga", "number": "456"}]},
        "/api/discounts/request/": [{"id": 1, "first_name": "Bob", "locality": "Wien", "promocode_category": "discount", "state": "sent"}],
        "/api/discounts/summary/": {"total": 15, "unlocked": 2}, "/api/user/discount_card/active/": {"number": "4711", "active": true},
        "/api/user/discount_card/": [{"number": "4711"}],
        "/api/discounts/claim/": {"results": [{"amount": 5}, {"amount": 10}, {"amount": 15}]},
        "/api/discounts/user/progress/": {"results": [{"progress": 0.4}]},
        "/api/discounts/monthly/": [{"user_lang": "en", "year": 2024, "month": 5, "discounts": [{"value": 5}]}]}"""
) {

    @Test
    fun challengesRankingsAndBadges() = call {
        // with puts the module's methods in scope. call runs the whole block under runBlocking
        // against the logged-in api.
        with(engagementModule) {
            // The seed has two challenges, ids 3 and 5.
            val challenges = fetchChallenges()
            assertEquals(2, challenges.size)
            val challengeId = challenges.first().id!!
            // Joins challenge 3 with team 7; the body is stored under that challenge's join path,
            // as the next line checks.
            joinChallenge(challengeId, 7)
            assertEquals("""[{"team":7}]""", stored("/api/challenges/3/join/"))
            // The seed gives challenge 3 exactly one reward.
            assertEquals(1, fetchRewardsForChallenge(challengeId).size)
            // the top list is cut at the limit, and each participant gets the details of its user
            assertEquals(listOf("Ann"), fetchTeamTopListForChallenge(challengeId, limit = 1, onlyMe = true).map { it.details?.firstName })

            // The weekly top three holds only user 2, whose details come from user_popup/2/, so
            // the one name is Bob.
            assertEquals(listOf("Bob"), getRankingCurrentWeek().map { it.details?.firstName })
            // The adjacent list is user 2 then user 1, and the names keep that order.
            assertEquals(listOf("Bob", "Ann"), getAdjacentRankings(1).map { it.details?.firstName })
            // The user id goes out as the query user_id=1 on the get_adjacent request.
            assertEquals("user_id=1", java.net.URI(backend.requests().first { it.uri().contains("get_adjacent") }.uri()).query)
            assertEquals(2, fetchUserRanking(1).rank)
            // Rank divisions are two empty objects, so only the count is checked.
            assertEquals(2, getRanks().size)

            // The seed has badges 4 and 5; only badge 4 is marked homepage.
            val badges = fetchBadges()
            // only the badge on the homepage
            val homepageBadge = fetchHomescreenBadges().single()
            // The flag goes out with a capital T, exactly homepage=True.
            assertEquals("homepage=True", lastQuery())
            // Marks every fetched badge as seen (ids 4 and 5) and shares the homepage badge (id
            // 4).
            setSeenBadges(badges.map { it.id!! })
            setSharedBadge(homepageBadge.id!!)
            assertEquals("""[{"achievements":[4,5]}]""", stored("/api/drivers/achievements/seen/"))
            assertEquals("""[{"achievements":[4]}]""", stored("/api/drivers/achievements/shared/"))
        }
    }

    @Test
    fun vouchersPrizesPerksCardsAndDiscounts() = call {
        with(engagementModule) {
            // The voucher list holds ids 8 and 9.
            val vouchers = fetchVouchers()
            assertEquals(2, vouchers.size)
            // The available and used lists each report a count of 1.
            assertEquals(1, fetchAvailableVouchers().count)
            assertEquals(1, fetchUsedVouchers().count)
            // deleteVoucher takes an Int, so the id is converted. vouchers[1] is id 9.
            deleteVoucher(vouchers[1].id!!.toInt())
            // Redeeming voucher 8 returns the HTTP status, 200 here.
            assertEquals(200, redeemVoucher(vouchers[0].id!!, PromocodeOrders()))
            // The last two requests are the delete and then the redeem, in call order. Their paths
            // are read by stripping the base URL.
            assertEquals(listOf("/api/users/promocode_requests/9/delete/", "/api/users/promocode_requests/8/redeem/"),
                backend.requests().takeLast(2).map { it.uri().substringAfter(backend.baseUrl()) })
            val category = fetchVoucherCategories().last()
            // The single fetch must equal the listed entry under equals, here for category 2.
            assertEquals(category, fetchVoucherCategory(category.id!!))
            assertEquals(1, fetchPromoCodes().size)

            val prizes = fetchPrizes()
            assertEquals(2, prizes.size)
            // Claiming prize 4 goes to that prize's participate path.
            claimPrize(prizes.first().id!!)
            assertEquals("/api/rewards/contest/4/participate/", backend.requests().last().uri().substringAfter(backend.baseUrl()))
            // The scraper seed gives reward id 9. didScratchReward sends it back under
            // can_claim_reward_id.
            didScratchReward(fetchRewards().canClaimRewardId!!)
            assertEquals("""{"can_claim_reward_id":9}""", lastBody())
            // Three perks are seeded.
            assertEquals(3, fetchPrivileges().size)

            // the search term goes out as search, the filter as the service provider
            val cards = fetchMembershipCards(search = "gym", filter = "acme", page = 1, pageSize = 1)
            // Query order is service_provider, search, page, page_size.
            assertEquals("service_provider=acme&search=gym&page=1&page_size=1", lastQuery())
            // Of the two seeded cards, only the one with slug acme-gym comes back.
            assertEquals(listOf("acme-gym"), cards.map { it.serviceProviderSlug })

            // The reply carries the posted first name and city (as locality), not the seeded Bob
            // and Wien.
            val requested = requestDiscountFor(User(firstName = "Ann", city = "Graz", insuranceExpirationDate = 1.7E9))
            assertEquals(listOf("Ann", "Graz", "discount"), listOf(requested.firstName, requested.locality, requested.promocodeCategory))
        }
        with(discountModule) {
            fetchDiscountSummary(startDate = "2024-01-01", unlockedOnly = true)
            // The summary body uses snake-case keys start_date and unlocked_only.
            assertEquals("""{"start_date":"2024-01-01","unlocked_only":true}""", lastBody())
            getDiscountCard()
            // These two calls pass when they raise no exception.
            registerDiscountCard(DiscountCard())
            val claims = getDiscountClaims(pageSize = 2, page = 2)
            // Three claims with page size 2 leave one claim on page 2, while count still reports
            // all 3.
            assertEquals(3 to 1, claims.count to claims.results.size)
            // The monthly entry's date is checked as the exact string the module builds from its
            // year and month fields.
            assertEquals("2024-5-0", getDiscounts().single().date)
            assertEquals(1, getProgress().results.size)
        }
    }
}
