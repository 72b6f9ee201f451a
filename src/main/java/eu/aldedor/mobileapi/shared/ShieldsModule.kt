/*
 * Suspending wrapper over _ShieldsModule_ for insured persons and their answers, shields, user
 * shields, coverages, balances, products, policies and quotes. Each method passes its arguments in
 * the same order to one api call. Most methods return the api result unchanged. deleteUserCoverage
 * and setOdometerValue instead return the HTTP status code of the response. Exceptions from the
 * api call are not caught here.
 */
package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.shieldsmodule.Balance
import eu.aldedor.mobileapi.shared.entity.shieldsmodule.BulkAnswer
import eu.aldedor.mobileapi.shared.entity.shieldsmodule.Coverage
import eu.aldedor.mobileapi.shared.entity.shieldsmodule.DailyStatsVehicle
import eu.aldedor.mobileapi.shared.entity.shieldsmodule.GeneratePolicyUrl
import eu.aldedor.mobileapi.shared.entity.shieldsmodule.InsuredObject
import eu.aldedor.mobileapi.shared.entity.shieldsmodule.InsuredPersonAnswer
import eu.aldedor.mobileapi.shared.entity.shieldsmodule.InsuredPersonInfo
import eu.aldedor.mobileapi.shared.entity.shieldsmodule.Product
import eu.aldedor.mobileapi.shared.entity.shieldsmodule.QuoteUrl
import eu.aldedor.mobileapi.shared.entity.shieldsmodule.Shield
import eu.aldedor.mobileapi.shared.entity.shieldsmodule.ShieldFilter
import eu.aldedor.mobileapi.shared.entity.shieldsmodule.UserCoverage
import eu.aldedor.mobileapi.shared.entity.shieldsmodule.UserShield
import eu.aldedor.mobileapi.shared.network._ShieldsModule_

class ShieldsModule {

    /**
     * One api instance per ShieldsModule, made when the module is.
     */
    private val api = _ShieldsModule_()

    suspend fun createInsuredPerson(insuredPersonInfo: InsuredPersonInfo): InsuredPersonInfo =
        api.createInsuredPerson(insuredPersonInfo)

    /**
     * All six arguments are required. startsAt and endsAt are strings passed on without any check
     * here, and variableAmount is a Double.
     */
    suspend fun createUserCoverage(
        userShield: Long,
        coverage: Long,
        order: Long,
        startsAt: String,
        endsAt: String,
        variableAmount: Double,
    ): UserCoverage = api.createUserCoverage(userShield, coverage, order, startsAt, endsAt, variableAmount)

    /**
     * Every argument defaults to null, so callers name only the ones they set. They are handed to
     * the api call by position in this order, so reordering either list would send values to the
     * wrong parameters; for example, swapping shieldId and filterId would still compile.
     */
    suspend fun createUserShield(
        insuredPersonId: Long? = null,
        shieldId: Long? = null,
        coverageStart: String? = null,
        coverageEnd: String? = null,
        insuredAmount: Double? = null,
        filterId: Long? = null,
        usedFreeDays: Long? = null,
        insuredObjectId: Long? = null,
    ): UserShield = api.createUserShield(
        insuredPersonId, shieldId, coverageStart, coverageEnd, insuredAmount, filterId, usedFreeDays, insuredObjectId
    )

    /**
     * Returns the HTTP status code of the response, like the other status-only calls.
     */
    suspend fun deleteUserCoverage(userCoverageId: Long): Int = api.deleteUserCoverage(userCoverageId).status.value

    suspend fun generatePolicy(userShieldId: Long): GeneratePolicyUrl = api.generatePolicy(userShieldId)

    suspend fun generateQuote(userShieldId: Long): QuoteUrl = api.generateQuote(userShieldId)

    /**
     * search defaults to null and is passed on as given.
     */
    suspend fun getBalances(search: String? = null): List<Balance> = api.getBalances(search)

    suspend fun getCoverages(): List<Coverage> = api.getCoverages()

    /**
     * slug is required; both date bounds default to null.
     */
    suspend fun getDailyVehicleStats(slug: Long, startDate: String? = null, endDate: String? = null): List<DailyStatsVehicle> =
        api.getDailyVehicleStats(slug, startDate, endDate)

    suspend fun getInsuredObjects(type: String? = null): List<InsuredObject> = api.getInsuredObjects(type)

    suspend fun getInsuredPersonsInfo(): List<InsuredPersonInfo> = api.getInsuredPersonsInfo()

    suspend fun getProducts(): Paged<Product> = api.getProducts()

    suspend fun getShield(shieldId: Long): Shield = api.getShield(shieldId)

    suspend fun getShieldFilterList(): List<ShieldFilter> = api.getShieldFilterList()

    /**
     * filters and search both default to null.
     */
    suspend fun getShields(filters: String? = null, search: String? = null): List<Shield> = api.getShields(filters, search)

    suspend fun getUserShield(userShieldId: Long): UserShield = api.getUserShield(userShieldId)

    suspend fun getUserShields(): List<UserShield> = api.getUserShields()

    /**
     * Saves a single answer from three ids. saveInsuredPersonAnswers instead sends a list of
     * BulkAnswer in one call and returns the saved answers as a list.
     */
    suspend fun saveInsuredPersonAnswer(insuredPersonId: Long, questionId: Long, answerId: Long): InsuredPersonAnswer =
        api.saveInsuredPersonAnswer(insuredPersonId, questionId, answerId)

    suspend fun saveInsuredPersonAnswers(answers: List<BulkAnswer>): List<InsuredPersonAnswer> =
        api.saveInsuredPersonAnswers(answers)

    /**
     * Returns the HTTP status code of the response, like deleteUserCoverage. flowType and unit are
     * nullable but have no default, so callers must pass them.
     */
    suspend fun setOdometerValue(flowType: String?, odometerValue: Int, unit: String?): Int =
        api.setOdometerValue(flowType, odometerValue, unit).status.value

    suspend fun updateInsuredPerson(insuredPersonInfo: InsuredPersonInfo): InsuredPersonInfo =
        api.updateInsuredPerson(insuredPersonInfo)

    /**
     * Takes the id of the answer record, unlike saveInsuredPersonAnswer, which takes the person,
     * question and answer ids.
     */
    suspend fun updateInsuredPersonAnswer(answerRecordId: Long, answerId: Long): InsuredPersonAnswer =
        api.updateInsuredPersonAnswer(answerRecordId, answerId)

    suspend fun updateUserShield(shield: UserShield): UserShield = api.updateUserShield(shield)
}
