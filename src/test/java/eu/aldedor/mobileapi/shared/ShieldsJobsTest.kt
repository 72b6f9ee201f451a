package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.parentalcontrolmodule.Geofence
import eu.aldedor.mobileapi.shared.entity.parentalcontrolmodule.SupervisionRecord
import eu.aldedor.mobileapi.shared.entity.shieldsmodule.BulkAnswer
import eu.aldedor.mobileapi.shared.entity.shieldsmodule.InsuredPersonInfo
import org.junit.Assert.assertEquals
import org.junit.Test

/** Shields and insured persons; parental control; scoring, CO2, referral, partners and orders. */
class ShieldsJobsTest : JobsAgainstStandIn(
    """{"/api/insurance/policy_holder/insured_person_info/": [{"id": 1}], "/api/insurance/shields/user_shields/": [{"id": 1}],
        "/api/insurance/shields/user_shields/1/generate_policy/": {"url": "https://example.org/policy/1.pdf"},
        "/api/insurance/shields/user_shields/1/generate_quote/": {"url": "https://example.org/quote/1.pdf"},
        "/api/insurance/user_coverages/": [{"id": 4, "user_shield": 1, "coverage": 11, "order": 1, "starts_at": "2023-01-01",
            "ends_at": "2023-12-31", "variable_amount": 8.0, "price": 3.2}],
        "/api/misc/insured_person_answers/": [{"id": 5, "insured_person_id": 1, "question_id": 3, "answer_id": 2, "created_at": "2024-01-02"}],
        "/api/balances/": [{"points": 120}], "/api/insurance/coverages/": [{"id": 10, "name": "Basic"}, {"id": 11, "name": "Full"}],
        "/api/stats/daily_stats/7/vehicle/": [{"date": "2024-01-02", "km": 31.5}],
        "/api/insurance/insured_objects/": [{"id": 6, "type": "car", "plate": "LJ 12-345"}, {"id": 7, "type": "bike"}],
        "/api/products/": {"results": [{"name": "Glass"}, {"name": "Roadside"}]},
        "/api/insurance/shields/": [{"id": 3, "name": "Glass", "price": 4.5}, {"id": 8, "name": "Theft"}],
        "/api/insurance/shields/filters/": [{"id": 4, "name": "eco"}],
        "/api/geofence/": [{"id": 1, "name": "School"}], "/api/supervision/": [{"id": 1, "tracking": true}],
        "/api/supervision/1/stats/": {"km": 120.5, "trips": 4},
        "/api/user/qr_token/": {"results": [{"token": "5f2a9c"}]}, "/api/user/qr_token/generate/": {"token": "7b1e04"},
        "/api/scoring/risks/": [{"id": 1, "name": "Speeding", "level": 2}, {"id": 2, "name": "Night driving", "level": 1}],
        "/api/scoring/risks/1/risk_user/": [{"factor": "speed", "value": 0.4}, {"factor": "night", "value": 0.1}, {"factor": "braking", "value": 0.3}],
        "/api/scoring/trip_scores/5/": {"id": 5, "score": 87.5}, "/api/co2/stats/monthly/": [{"month": "2024-01", "co2": 12.4}],
        "/api/co2/stats/yearly/": [{"year": 2023, "co2": 140.2}, {"year": 2024, "co2": 98.1}], "/api/co2/ranking/": [{"rank": 3, "co2": 98.1}],
        "/api/marketing/code_referral/": {"referral_code": "ANN4", "uses": 2},
        "/api/partner_locations/": [{"name": "Garage Novak", "lat": 46.05}, {"name": "Tyres Kranj", "lat": 46.24}],
        "/api/orders/3/": {"id": 3, "total": 19.9}}"""
) {

    @Test
    fun shieldsAndInsuredPersons() = call {
        with(shieldsModule) {
            // Creating an insured person adds id 2 next to the seeded id 1, as the list below
            // shows.
            val person = createInsuredPerson(InsuredPersonInfo())
            updateInsuredPerson(person)
            assertEquals(listOf(1L, 2L), getInsuredPersonsInfo().map { it.id })

            // The first shield listed for filter eco is id 3.
            val shieldId = getShields(filters = "eco").first().id!!
            assertEquals(shieldId, getShield(shieldId).id)
            // The filter and insured object are looked up first: filter 4 and the car, object 6.
            val shield = createUserShield(insuredPersonId = 2, shieldId = shieldId, insuredAmount = 5000.0,
                filterId = getShieldFilterList().first().id, insuredObjectId = getInsuredObjects("car").first().id)
            // The body keeps the argument order and sends insured_amount as 5000.0.
            assertEquals("""{"insured_person_id":2,"shield_id":3,"insured_amount":5000.0,"filter_id":4,"insured_object_id":6}""", lastBody())
            // The new user shield is id 2, after the seeded id 1.
            assertEquals(2L, getUserShield(shield.id!!).id)
            updateUserShield(shield)
            val userShields = getUserShields()
            // Two user shields: the seeded one and the new one.
            assertEquals(2, userShields.size)
            // Policy and quote are generated for the seeded shield 1, whose seeded answers hold
            // the document URLs.
            generatePolicy(userShields.first().id!!)
            generateQuote(userShields.first().id!!)

            // Links user shield 2 to coverage 10, the first listed, with order 1 and amount 10.0.
            // Start and end are passed as strings.
            val coverage = createUserCoverage(shield.id!!, getCoverages().first().id!!, 1, "2024-01-01", "2024-12-31", 10.0)
            assertEquals(2L to 10L, coverage.userShield to coverage.coverage)
            // Deleting a coverage returns the status 204.
            assertEquals(204, deleteUserCoverage(coverage.id!!))
            val answer = saveInsuredPersonAnswer(2, 3, 4)
            // Updating an answer sends only the new answer_id.
            updateInsuredPersonAnswer(answer.id!!, 6)
            assertEquals("""{"answer_id":6}""", lastBody())
            saveInsuredPersonAnswers(listOf(BulkAnswer(BulkAnswer.Question(7), listOf(BulkAnswer.Answer(3), BulkAnswer.Answer(4)))))
            // A bulk answer nests the question id and a list of answer ids.
            assertEquals("""[{"question":{"question_id":7},"answers":[{"answer_id":3},{"answer_id":4}]}]""",
                stored("/api/misc/insured_person_answers/bulk_answer/"))
            assertEquals(200, setOdometerValue("manual", 12000, "km"))
            // The odometer body is flow_type, odometer_value and unit, in argument order.
            assertEquals("""{"flow_type":"manual","odometer_value":12000,"unit":"km"}""", stored("/api/insurance/odometer/"))

            // Expected sizes in order: balances 1, coverages 2, daily stats 1, car objects 1 of
            // the 2 seeded, products 2, eco shields 2, filters 1.
            assertEquals(listOf(1, 2, 1, 1, 2, 2, 1), listOf(getBalances(), getCoverages(), getDailyVehicleStats(7, "2024-01-01", "2024-01-31"),
                getInsuredObjects("car"), getProducts().results, getShields(filters = "eco"), getShieldFilterList()).map { it.size })
        }
    }

    @Test
    fun parentalControl() = call {
        // The property name parenalControlModule is spelled as the API declares it.
        with(parenalControlModule) {
            val fence = createGeofence(Geofence())
            updateGeofence(fence)
            // The created geofence is id 2, after the seeded id 1.
            assertEquals(2L, getGeofence(fence.id!!).id)
            // Deletes the first geofence on page 1, the seeded id 1, leaving only id 2.
            deleteGeofence(getGeofences(pageSize = 10, page = 1).results.first().id!!)
            assertEquals(listOf(2L), getGeofences(pageSize = 10, page = 1).results.map { it.id })

            val supervision = createSupervision(qrCode = "QR-1")
            // The QR code goes out as the query qr_code, not in the body.
            assertEquals("qr_code=QR-1", lastQuery())
            updateSupervision(supervision)
            assertEquals(2L, getSupervision(supervision.id!!).id)
            // Masters and slaves each report a count of 2.
            assertEquals(2 to 2, getMasters(10, 1).count to getSlaves(10, 1).count)
            val first = getSupervisions(pageSize = 10, page = 1).results.first()
            // Turns tracking off for the seeded supervision 1 with MASTER as the disabler.
            assertEquals(200, supervisionToggleTracking(first.id!!, false, ParenalControlModule.DISABLER.MASTER))
            // The enum goes out by its name, after the tracking flag.
            assertEquals("tracking=false&disabler=MASTER", lastQuery())
            getSupervisionStats(first.id!!)
            recordSupervision(SupervisionRecord())
            deleteSupervision(supervision.id!!)
            // With supervision 2 deleted, only id 1 is stored, now with tracking false from the
            // toggle.
            assertEquals("""[{"id":1,"tracking":false}]""", stored("/api/supervision/"))

            generateQrCode()
            // The QR code list still reports a count of 1 after a code is generated.
            assertEquals(1, getQrCodes().count)
        }
    }

    @Test
    fun scoringCo2ReferralPartnersAndOrders() = call {
        val risks = scoringModule.getRiskCards()
        // Risk cards number 2, and the pentagram for risk 1 has 3 factors.
        assertEquals(listOf(2, 3), listOf(risks, scoringModule.getRiskPentagram(risks.first().id!!)).map { it.size })
        assertEquals(risks.first().id, scoringModule.getRiskCard(risks.first().id!!).id)
        scoringModule.getTripScores(5)
        // CO2 sizes in order: monthly 1, yearly 2, ranking 1.
        assertEquals(listOf(1, 2, 1), listOf(co2Module.getCO2StatsMonthly("2024-01-01", "2024-06-30"),
            co2Module.getCO2StatsYearly(), co2Module.getCO2Ranking()).map { it.size })
        // The monthly request sends its range as start_date and end_date, in that order.
        assertEquals("start_date=2024-01-01&end_date=2024-06-30", java.net.URI(backend.requests().first { "monthly" in it.uri() }.uri()).query)
        referralModule.getCodeReferral()
        // The update returns the new code and sends it as referral_code.
        assertEquals("ANN5", referralModule.updateCodeReferral("ANN5").referralCode)
        assertEquals("""{"referral_code":"ANN5"}""", lastBody())
        assertEquals(2, partnersModule.getPartnerLocations().size)
        // getOrder is only checked for not failing.
        ordersModule.getOrder(3)
    }
}
