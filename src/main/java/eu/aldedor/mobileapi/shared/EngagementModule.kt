/*
 * Exposes engagement features such as badges, challenges, vouchers, news and rankings as suspend
 * functions, each of which forwards to one call on a private _EngagementModule_ instance. Most
 * methods return the api result unchanged. Others return only the results list of a paged
 * response, or only a numeric status from the response. Ranking filters are converted with
 * toParams before being passed on. The class keeps no state of its own beyond the api object, so
 * callers can call its methods in any order.
 */
package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Badge
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Challenge
import eu.aldedor.mobileapi.shared.entity.engagementmodule.ChallengeParticipant
import eu.aldedor.mobileapi.shared.entity.engagementmodule.ChallengeReward
import eu.aldedor.mobileapi.shared.entity.engagementmodule.MembershipCard
import eu.aldedor.mobileapi.shared.entity.engagementmodule.News
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Perk
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Prize
import eu.aldedor.mobileapi.shared.entity.engagementmodule.PromoCode
import eu.aldedor.mobileapi.shared.entity.engagementmodule.PromocodeOrders
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Ranking
import eu.aldedor.mobileapi.shared.entity.engagementmodule.RankingFilters
import eu.aldedor.mobileapi.shared.entity.engagementmodule.RequestedDiscount
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Scratcher
import eu.aldedor.mobileapi.shared.entity.engagementmodule.UserNews
import eu.aldedor.mobileapi.shared.entity.engagementmodule.Voucher
import eu.aldedor.mobileapi.shared.entity.engagementmodule.VoucherCategory
import eu.aldedor.mobileapi.shared.entity.usermodule.Rank
import eu.aldedor.mobileapi.shared.entity.usermodule.User
import eu.aldedor.mobileapi.shared.network._EngagementModule_

/**
 * Suppresses warnings for members that nothing in this module calls.
 */
@Suppress("unused")
class EngagementModule {
    /**
     * Each EngagementModule creates and owns its own api instance, which every method below uses.
     */
    private val api = _EngagementModule_()

    suspend fun claimPrize(id: Int): Unit{
        return api.claimPrize(id)
    }


    suspend fun deleteVoucher(id: Int) {
        return api.deleteVoucher(id)
    }

    suspend fun didScratchReward(id: Int): Unit {
        return api.didScratchReward(id)
    }

    /**
     * Returns the whole Paged wrapper, unlike fetchVouchers, which returns only its results list.
     */
    suspend fun fetchAvailableVouchers(): Paged<eu.aldedor.mobileapi.shared.entity.engagementmodule.Voucher> {
        return api.fetchAvailableVouchers()
    }

    suspend fun fetchBadges(type: String? = null, unseen: Boolean? = null): List<Badge> {
        // The first parameter keeps the api's default value
        return api.fetchBadges(ordering = type, isUnlocked = unseen)
    }

    suspend fun fetchChallenges(): List<Challenge> {
        return api.fetchChallenges().results
    }


    /**
     * Passes true positionally as the first api parameter, the one fetchBadges leaves at its
     * default, and fills the next two parameters in declared order.
     */
    suspend fun fetchHomescreenBadges(type: String? = null, unseen: Boolean? = null): List<Badge> {
        return api.fetchBadges(true, type, unseen)
    }


    /**
     * Parameters are declared in a different order from the one in which they are passed on.
     */
    suspend fun fetchMembershipCards(
        search: String? = null, sortBy: String? = null, sortOrder: String? = null,
        filter: String? = null, page: Int? = null, pageSize: Int? = null
    ): List<MembershipCard> {
        // The api receives filter first and search fourth, so keep this mapping if either list of
        // parameters is reordered.
        return api.fetchMembershipCards(filter, sortBy, sortOrder, search, page, pageSize).results
    }

    suspend fun fetchPrivileges(): List<Perk> {
        return api.fetchPrivileges().results
    }

    suspend fun fetchPrizes(): List<Prize> {
        return api.fetchPrizes()
    }

    suspend fun fetchPromoCodes(): List<PromoCode> {
        return api.fetchPromoCodes()
    }

    suspend fun fetchRewards(): Scratcher {
        return api.fetchRewards()
    }

    suspend fun fetchRewardsForChallenge(challengeId: Int): List<ChallengeReward> {
        return api.fetchRewardsForChallenge(challengeId)
    }

    /**
     * onlyMe has no default and follows defaulted parameters, so a caller who skips start or limit
     * must name onlyMe.
     */
    suspend fun fetchTeamTopListForChallenge(
        challengeId: Int,
        start: Int? = null,
        limit: Int? = null,
        onlyMe: Boolean?
    ): List<ChallengeParticipant> {
        return api.fetchChallengeTopList(challengeId, start, limit, onlyMe).results
    }

    suspend fun fetchUsedVouchers(): Paged<Voucher> {
        return api.fetchUsedVouchers()
    }

    suspend
    fun fetchUserRanking(userId: Long): Ranking {
        return api.fetchUserRanking(userId)
    }

    suspend fun fetchVoucherCategories(): List<VoucherCategory> {
        return api.fetchVoucherCategories()
    }

    suspend fun fetchVoucherCategory(id: Int): VoucherCategory {
        return api.fetchVoucherCategory(id)
    }

    /**
     * Only the results list is returned, so any paging data in the response is not passed to the
     * caller.
     */
    suspend fun fetchVouchers(): List<Voucher> {
        return api.fetchVouchers().results
    }

    suspend fun getAdjacentRankings(userId: Long): List<Ranking> {
        return api.getAdjacentRankings(userId)
    }

    /**
     * The filters are turned into the api's parameter form with toParams before the call, and
     * getTotalRankings does the same.
     */
    suspend fun getMyRankings(filters: RankingFilters): List<Ranking> {
        return api.getMyRankings(filters.toParams())
    }

    suspend fun getNews(): List<UserNews> {
        return api.getNews().results
    }

    suspend fun getNewsById(id: Int): News {
        return api.getNewsById(id)
    }

    suspend fun getRankingCurrentWeek(): List<Ranking> {
        return api.getCurrentWeekRankings()
    }

    suspend fun getRanks(): List<Rank> {
        return api.getRanks()
    }

    suspend fun getSavedNews(): List<News> {
        return api.getSavedNews().results
    }

    suspend fun getTotalRankings(filters: RankingFilters): List<Ranking> {
        return api.getTotalRankings(filters.toParams())
    }

    suspend fun joinChallenge(challengeId: Int, teamId: Int): Unit {
        return api.joinChallenge(challengeId, teamId)
    }

    /**
     * Returns the numeric status value of the api response, not a response body.
     */
    suspend fun markNewsRead(id: Int): Int {
        return api.markNewsRead(id).status.value
    }

    /**
     * orders is null by default and is passed through unchanged, and the result is the numeric
     * status value of the response.
     */
    suspend fun redeemVoucher(voucherId: Long, orders: PromocodeOrders? = null): Int {
        return api.redeemVoucher(voucherId, orders).status.value
    }

    suspend fun requestDiscountFor(user: User): RequestedDiscount {
        return api.requestDiscountFor(user)
    }

    suspend fun saveNews(id: Int): Unit {
        return api.saveNews(id)
    }

    suspend fun setSeenBadges(badgeIds: List<Int>): Unit {
        return api.setSeenBadges(badgeIds)
    }

    suspend fun setSharedBadge(id: Int): Unit {
        return api.setSharedBadge(id)
    }
}
