/*
 * Fetches CO2 statistics and a ranking from the backend, each as a GET on baseUrl whose body the
 * inherited httpClient turns into the declared list type.
 */
package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.co2module.CO2StatsMonthly
import eu.aldedor.mobileapi.shared.entity.co2module.CO2StatsYearly
import eu.aldedor.mobileapi.shared.entity.co2module.UserRankCO2Emission
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.request.get
import io.ktor.client.request.parameter

/**
 * The engine configuration block goes unchanged to _BaseModule_.
 */
class _CO2Module_(
    block: HttpClientEngineConfig.() -> Unit = {}
) : _BaseModule_(block){
    suspend fun getCO2StatsMonthly(startDate: String, endDate: String)  : List<CO2StatsMonthly> {
        return httpClient.get("$baseUrl/api/co2/stats/monthly/"){
            // Both dates are sent as given, with no format check here.
            parameter("start_date", startDate)
            parameter("end_date", endDate)
        }
    }

    suspend fun getCO2StatsYearly() : List<CO2StatsYearly> {
        // Takes no query parameters, unlike the monthly request.
        return httpClient.get("$baseUrl/api/co2/stats/yearly/")
    }

    suspend fun getCO2Ranking() : List<UserRankCO2Emission> {
        return httpClient.get("$baseUrl/api/co2/ranking/")
    }
}
