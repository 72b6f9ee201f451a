package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.parentalcontrolmodule.Geofence
import eu.aldedor.mobileapi.shared.entity.parentalcontrolmodule.SupervisionRecord
import eu.aldedor.mobileapi.shared.entity.shieldsmodule.InsuredPersonInfo
import org.junit.Assert.assertEquals
import org.junit.Test

/** Shields and insured persons; parental control; scoring, CO2, referral, partners and orders. */
class ShieldsJobsTest : JobsAgainstStandIn(
    """{"/api/insurance/policy_holder/insured_person_info/": [{"id": 1}], "/api/insurance/shields/user_shields/": [{"id": 1}],
        "/api/insurance/shields/user_shields/1/generate_policy/": {}, "/api/insurance/shields/user_shields/1/generate_quote/": {},
        "/api/insurance/user_coverages/": [{}], "/api/insurance/user_coverages/4/": {},
        "/api/misc/insured_person_answers/": [{}], "/api/misc/insured_person_answers/5/": {},
        "/api/balances/": [{}], "/api/insurance/coverages/": [{}, {}], "/api/stats/daily_stats/7/vehicle/": [{}],
        "/api/insurance/insured_objects/": [{}], "/api/products/": {"results": [{}, {}]},
        "/api/insurance/shields/": [{}, {}], "/api/insurance/shields/1/": {}, "/api/insurance/shields/filters/": [{}],
        "/api/geofence/": [{"id": 1}], "/api/supervision/": [{"id": 1}], "/api/supervision/1/stats/": {},
        "/api/user/qr_token/": {"results": [{}]}, "/api/user/qr_token/generate/": {},
        "/api/scoring/risks/": [{}, {}], "/api/scoring/risks/1/": {}, "/api/scoring/risks/1/risk_user/": [{}, {}, {}],
        "/api/scoring/trip_scores/5/": {}, "/api/co2/stats/monthly/": [{}], "/api/co2/stats/yearly/": [{}, {}],
        "/api/co2/ranking/": [{}], "/api/marketing/code_referral/": {}, "/api/partner_locations/": [{}, {}], "/api/orders/3/": {}}"""
) {

    @Test
    fun shieldsAndInsuredPersons() = call {
        with(shieldsModule) {
            val person = createInsuredPerson(InsuredPersonInfo())
            updateInsuredPerson(person)
            assertEquals(listOf(1L, 2L), getInsuredPersonsInfo().map { it.id })

            val shield = createUserShield(insuredPersonId = 2, shieldId = 1, insuredAmount = 5000.0)
            assertEquals("""{"insured_person_id":2,"shield_id":1,"insured_amount":5000.0}""", lastBody())
            assertEquals(2L, getUserShield(shield.id!!).id)
            updateUserShield(shield)
            assertEquals(2, getUserShields().size)
            generatePolicy(1)
            generateQuote(1)

            createUserCoverage(2, 3, 1, "2024-01-01", "2024-12-31", 10.0)
            assertEquals(204, deleteUserCoverage(4))
            saveInsuredPersonAnswer(2, 3, 4)
            updateInsuredPersonAnswer(5, 6)
            assertEquals("""{"answer_id":6}""", lastBody())
            assertEquals(200, setOdometerValue("manual", 12000, "km"))
            assertEquals("""{"flow_type":"manual","odometer_value":12000,"unit":"km"}""", stored("/api/insurance/odometer/"))

            assertEquals(listOf(1, 2, 1, 1, 2, 2, 1), listOf(getBalances(), getCoverages(), getDailyVehicleStats(7, "2024-01-01", "2024-01-31"),
                getInsuredObjects("car"), getProducts().results, getShields(filters = "eco"), getShieldFilterList()).map { it.size })
            getShield(1)
        }
    }

    @Test
    fun parentalControl() = call {
        with(parenalControlModule) {
            val fence = createGeofence(Geofence())
            updateGeofence(fence)
            assertEquals(2L, getGeofence(2).id)
            deleteGeofence(1)
            assertEquals(listOf(2L), getGeofences(pageSize = 10, page = 1).results.map { it.id })

            val supervision = createSupervision(qrCode = "QR-1")
            assertEquals("qr_code=QR-1", lastQuery())
            updateSupervision(supervision)
            assertEquals(2L, getSupervision(2).id)
            assertEquals(2 to 2, getMasters(10, 1).count to getSlaves(10, 1).count)
            assertEquals(200, supervisionToggleTracking(1, false, ParenalControlModule.DISABLER.MASTER))
            assertEquals("tracking=false&disabler=MASTER", lastQuery())
            getSupervisionStats(1)
            recordSupervision(SupervisionRecord())
            deleteSupervision(2)
            assertEquals(1, getSupervisions(pageSize = 10, page = 1).count)

            generateQrCode()
            assertEquals(1, getQrCodes().count)
        }
    }

    @Test
    fun scoringCo2ReferralPartnersAndOrders() = call {
        assertEquals(listOf(2, 3), listOf(scoringModule.getRiskCards(), scoringModule.getRiskPentagram(1)).map { it.size })
        scoringModule.getRiskCard(1)
        scoringModule.getTripScores(5)
        assertEquals(listOf(1, 2, 1), listOf(co2Module.getCO2StatsMonthly("2024-01-01", "2024-06-30"),
            co2Module.getCO2StatsYearly(), co2Module.getCO2Ranking()).map { it.size })
        assertEquals("start_date=2024-01-01&end_date=2024-06-30", java.net.URI(backend.requests().first { "monthly" in it.uri() }.uri()).query)
        referralModule.getCodeReferral()
        referralModule.updateCodeReferral("ANN5")
        assertEquals("""{"referral_code":"ANN5"}""", lastBody())
        assertEquals(2, partnersModule.getPartnerLocations().size)
        ordersModule.getOrder(3)
    }
}
