/*
 * Decodes a user with the shared jsonSerialization, maps it to User with toPublic and back with
 * fromPublic, then encodes it with a default Json. The test covers a numeric expiry date, a text
 * expiry date and a missing extra, and for each it checks both the public fields and the extra
 * object sent back.
 */
package eu.aldedor.mobileapi.shared.entity.usermodule

import eu.aldedor.mobileapi.shared.network.jsonSerialization
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * The wire user as the server sends it: the insurance expiry date in extra is read as a number or
 * as text, lands in the matching User field, and goes back out the same way.
 */
class UserWireFormTest {

    /**
     * The sent JSON is parsed back into a JsonObject, so the comparisons ignore key order and
     * whitespace.
     */
    private fun roundTrip(json: String): Pair<User, JsonObject> {
        val user = jsonSerialization.decodeFromString(_User_.serializer(), json).toPublic()
        val sent = Json.encodeToString(_User_.serializer(), _User_.fromPublic(user))
        return user to Json.parseToJsonElement(sent).jsonObject
    }

    @Test
    fun insuranceExpiryDateKeepsItsForm() {
        val (numeric, numericSent) = roundTrip(
            """{"driver_id":7,"driver_token":"tok","gender":{"gender_id":2},"extra":{"insurance_expiry_date":1700000000.5}}"""
        )
        assertEquals(7L, numeric.driverId)
        assertEquals("tok", numeric.driverToken)
        assertEquals(2, numeric.gender?.genderId)
        assertEquals(1700000000.5, numeric.insuranceExpirationDate!!, 0.0)
        assertNull(numeric.insuranceExpirationDateString)
        // The number goes out in Kotlin's Double form: 1700000000.5 prints as 1.7000000005E9, and
        // the literal must match that text.
        assertEquals(Json.parseToJsonElement("""{"insurance_expiry_date":1.7000000005E9}"""), numericSent["extra"])

        val (text, textSent) = roundTrip("""{"driver_id":7,"extra":{"insurance_expiry_date":"2025-03-01"}}""")
        assertNull(text.insuranceExpirationDate)
        assertEquals("2025-03-01", text.insuranceExpirationDateString)
        assertEquals(Json.parseToJsonElement("""{"insurance_expiry_date":"2025-03-01"}"""), textSent["extra"])

        val (none, noneSent) = roundTrip("""{"driver_id":7}""")
        assertNull(none.insuranceExpirationDate)
        // With neither date field set, extra is left out of the output altogether rather than sent
        // empty.
        assertNull(noneSent["extra"])
    }
}
