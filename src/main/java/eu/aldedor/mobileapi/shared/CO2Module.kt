/*
 * Suspending pass-through to the CO2 statistics calls. Each method forwards its arguments to one
 * _CO2Module_ call and returns the result as is, so errors from that call reach the caller.
 */
package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.co2module.CO2StatsMonthly
import eu.aldedor.mobileapi.shared.entity.co2module.CO2StatsYearly
import eu.aldedor.mobileapi.shared.entity.co2module.UserRankCO2Emission
import eu.aldedor.mobileapi.shared.network._CO2Module_

class CO2Module {

    private val api = _CO2Module_()

    /**
     * startDate and endDate are passed on as given; no format is checked here.
     */
    suspend fun getCO2StatsMonthly(startDate: String, endDate: String): List<CO2StatsMonthly> =
        api.getCO2StatsMonthly(startDate, endDate)

    suspend fun getCO2StatsYearly(): List<CO2StatsYearly> = api.getCO2StatsYearly()

    suspend fun getCO2Ranking(): List<UserRankCO2Emission> = api.getCO2Ranking()
}
