/*
 * Exposes a backend's insurance, balance, product and vehicle-stats endpoints as suspend functions
 * on the `httpClient` and `baseUrl` inherited from `_BaseModule_`. Each method appends a fixed
 * path to `baseUrl`, optionally adds query parameters or a JSON body, and returns the declared
 * type. Because that type is inferred as the request's type argument, the client converts the
 * response body into it. Bodies are either entity objects sent whole or `JsonObject`s built key by
 * key with snake_case names. No state is kept here between calls.
 */
package eu.aldedor.mobileapi.shared.network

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

import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The engine configuration lambda is forwarded unchanged to `_BaseModule_`, and the default empty
 * lambda leaves the engine settings as the base sets them.
 */
class _ShieldsModule_(block : HttpClientEngineConfig.() -> Unit = {}) : _BaseModule_(block) {

    public suspend fun createInsuredPerson(insuredPersonInfo: InsuredPersonInfo): InsuredPersonInfo =
        httpClient.post("${baseUrl}/api/insurance/policy_holder/insured_person_info/") {
            // The JSON content type is set before the body so the client serializes the
            // `InsuredPersonInfo` object as JSON rather than sending it as plain content.
            contentType(ContentType.Application.Json)
            body = insuredPersonInfo
        }

    public suspend fun createUserCoverage(
        userShield: Long,
        coverage: Long,
        order: Long,
        startsAt: String,
        endsAt: String,
        variableAmount: Double,
    ): UserCoverage =
        httpClient.post("${baseUrl}/api/insurance/user_coverages/") {
            contentType(ContentType.Application.Json)
            // Every argument is written unconditionally, so all six keys are always present in the
            // request.
            body = buildJsonObject {
                put("user_shield", userShield)
                put("coverage", coverage)
                put("order", order)
                put("starts_at", startsAt)
                put("ends_at", endsAt)
                put("variable_amount", variableAmount)
            }
        }

    public suspend fun createUserShield(
        insuredPersonId: Long?,
        shieldId: Long?,
        coverageStart: String?,
        coverageEnd: String?,
        insuredAmount: Double?,
        filterId: Long?,
        usedFreeDays: Long?,
        insuredObjectId: Long?
    ): UserShield =
        httpClient.post("${baseUrl}/api/insurance/shields/user_shields/") {
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                // Null arguments are left out of the object entirely rather than sent as JSON
                // null. For example, passing only `insuredPersonId` = 5 and `shieldId` = 9 sends
                // `{"insured_person_id":5,"shield_id":9}`.
                insuredPersonId?.let { put("insured_person_id", it) }
                shieldId?.let { put("shield_id", it) }
                coverageStart?.let { put("coverage_start", it) }
                coverageEnd?.let { put("coverage_end", it) }
                insuredAmount?.let { put("insured_amount", it) }
                filterId?.let { put("filter_id", it) }
                usedFreeDays?.let { put("used_free_days", it) }
                insuredObjectId?.let { put("insured_object_id", it) }
            }
        }

    // The raw `HttpResponse` is returned with no parsing, so the caller must inspect the status
    // itself.
    public suspend fun deleteUserCoverage(userCoverageId: Long): HttpResponse =
        httpClient.delete("${baseUrl}/api/insurance/user_coverages/${userCoverageId}/")

    // This POST has no body, and the id in the path alone selects the user shield; `generateQuote`
    // below follows the same pattern.
    public suspend fun generatePolicy(userShieldId: Long): GeneratePolicyUrl =
        httpClient.post("${baseUrl}/api/insurance/shields/user_shields/${userShieldId}/generate_policy/")

    public suspend fun generateQuote(userShieldId: Long): QuoteUrl =
        httpClient.post("${baseUrl}/api/insurance/shields/user_shields/${userShieldId}/generate_quote/")

    public suspend fun getBalances(search: String? = null): List<Balance> =
        httpClient.get("${baseUrl}/api/balances/") {
            // Ktor's `parameter` skips null values, so the default `search` of null produces no
            // query string at all.
            parameter("search", search)
        }

    public suspend fun getCoverages(): List<Coverage> =
        httpClient.get("${baseUrl}/api/insurance/coverages/")

    // `slug` is a `Long` interpolated into the path, and either date may be null, in which case
    // that query parameter is dropped.
    public suspend fun getDailyVehicleStats(slug: Long, startDate: String?, endDate: String?): List<DailyStatsVehicle> =
        httpClient.get("${baseUrl}/api/stats/daily_stats/${slug}/vehicle/") {
            parameter("start_date", startDate)
            parameter("end_date", endDate)
        }

    public suspend fun getInsuredObjects(type: String?): List<InsuredObject> =
        httpClient.get("${baseUrl}/api/insurance/insured_objects/") {
            // The explicit null check has the same effect as the null-skipping done by `parameter`
            // in the other methods.
            if (type != null) {
                parameter("type", type)
            }
        }

    public suspend fun getInsuredPersonsInfo(): List<InsuredPersonInfo> =
        httpClient.get("${baseUrl}/api/insurance/policy_holder/insured_person_info/")

    // Unlike the list endpoints, this result is wrapped in `Paged`, so the items arrive as one
    // page of a larger set.
    public suspend fun getProducts(): Paged<Product> =
        httpClient.get("${baseUrl}/api/products/")

    public suspend fun getShield(shieldId: Long): Shield =
        httpClient.get("${baseUrl}/api/insurance/shields/${shieldId}")

    public suspend fun getShieldFilterList(): List<ShieldFilter> =
        httpClient.get("${baseUrl}/api/insurance/shields/filters/")

    public suspend fun getShields(filters: String? = null, search: String? = null): List<Shield> =
        httpClient.get("${baseUrl}/api/insurance/shields/") {
            // Both filters are optional and independent: any combination of the two may be sent,
            // including neither.
            parameter("filters", filters)
            parameter("search", search)
        }

    public suspend fun getUserShield(userShieldId: Long): UserShield =
        httpClient.get("${baseUrl}/api/insurance/shields/user_shields/${userShieldId}/")

    public suspend fun getUserShields(): List<UserShield> =
        httpClient.get("${baseUrl}/api/insurance/shields/user_shields/")

    public suspend fun saveInsuredPersonAnswer(
        insuredPersonId: Long,
        questionId: Long,
        answerId: Long,
    ): InsuredPersonAnswer =
        httpClient.post("${baseUrl}/api/misc/insured_person_answers/") {
            contentType(ContentType.Application.Json)
            // All three ids are required and are always sent, so each call stores a single answer.
            body = buildJsonObject {
                put("insured_person_id", insuredPersonId)
                put("question_id", questionId)
                put("answer_id", answerId)
            }
        }

    public suspend fun saveInsuredPersonAnswers(answers: List<BulkAnswer>): List<InsuredPersonAnswer> =
        httpClient.post("${baseUrl}/api/misc/insured_person_answers/bulk_answer/") {
            contentType(ContentType.Application.Json)
            // The list is serialized as one JSON array, and the response is expected to be a list
            // of saved answers.
            body = answers
        }

    public suspend fun setOdometerValue(
        flowType: String?,
        odometerValue: Int,
        unit: String?,
    ): HttpResponse =
        httpClient.put("${baseUrl}/api/insurance/odometer/") {
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                // Unlike `createUserShield`, a null `flowType` or `unit` is written as an explicit
                // JSON null, so all three keys are always present.
                put("flow_type", flowType)
                put("odometer_value", odometerValue)
                put("unit", unit)
            }
        }

    public suspend fun updateInsuredPerson(insuredPersonInfo: InsuredPersonInfo): InsuredPersonInfo =
        httpClient.put("${baseUrl}/api/insurance/policy_holder/insured_person_info/${insuredPersonInfo.id}/") {
            contentType(ContentType.Application.Json)
            body = insuredPersonInfo
        }

    public suspend fun updateInsuredPersonAnswer(answerRecordId: Long, answerId: Long): InsuredPersonAnswer =
        httpClient.put("${baseUrl}/api/misc/insured_person_answers/${answerRecordId}/") {
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                // Only `answer_id` is sent, so just the chosen answer changes on the record named
                // by `answerRecordId`.
                put("answer_id", answerId)
            }
        }

    public suspend fun updateUserShield(shield : UserShield) : UserShield =
        httpClient.put("${baseUrl}/api/insurance/shields/user_shields/${shield.id}/") {
            contentType(ContentType.Application.Json)
            body = shield
        }


}
