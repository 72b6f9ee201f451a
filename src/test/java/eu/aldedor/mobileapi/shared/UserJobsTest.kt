/*
 * Drives the user and settings modules against a backend seeded by path, covering sign-in, session
 * loss, registration, passwords, profile, consents, segments, push tokens and vehicles. As the
 * first assertion shows, a sign-in request has already been sent when a test body starts. Its
 * token is cached with the user and carried as a header on later requests. Request details are
 * read back through the recorded requests, lastQuery, lastBody and stored. These give the exact
 * query string, body or saved JSON for a path, so each test can pin down the wire form of every
 * call.
 */
package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.network.LocalizedClientRequestException
import eu.aldedor.mobileapi.shared.network.LocalizedSessionExpiredException
import eu.aldedor.mobileapi.shared.network._BaseModule_
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.backend.BackendStandIn

/** Sign-in and session, registration and passwords, profile, consents, segments, push token, vehicles. */
class UserJobsTest : JobsAgainstStandIn(
    """{"/api/drivers/account/": {"first_name": "Ann", "last_name": "Lee", "email": "ann@example.org",
            "extra": {"insurance_policy_number": null}},
        "/api/consents/": [{"id": 1}, {"id": 2}],
        "/api/segments/": {"results": [{"id": 5, "name": "Commuters", "is_tag": true}, {"id": 6, "name": "Beta", "is_tag": false}]},
        "/api/mobile/notification_token/": [{"token": "fcm-0", "device_type": "ios", "language_code": "hr", "active": true}],
        "/api/drivers/vehicles/": {"results": [
            {"id": 5, "name": "Car", "license_plate": "ZG-100-AB", "model_id": 10, "fuel_type_id": 1, "make_id": 4,
             "distance": 1520.5, "model": {"id": 10, "name": "Golf"}, "color": "red"},
            {"id": 6, "name": "Bike", "license_plate": null, "color": "blue"}]},
        "/api/drivers/vehicles/5/location/": {"lat": 45.81, "lng": 15.98, "recorded_at": "2024-05-12T08:00:00Z"},
        "/api/vehicles/status/vehicle/5/": {"service_distance": 10000.0, "service_after_distance": 20000.0,
            "service_after_days": 180, "service_date": "2024-01-15", "service_due": false},
        "/api/vehicles/fuel_types/": {"results": [{"id": 2, "name": "Diesel"}]},
        "/api/vehicles/manufacturers/": [{"id": 3, "name": "Renault"}, {"id": 4, "name": "Volkswagen"}],
        "/api/vehicles/models_manufacturers/": [{"id": 11, "manufacturer_id": 3, "name": "Clio"},
            {"id": 12, "manufacturer_id": 3, "name": "Megane"}, {"id": 10, "manufacturer_id": 4, "name": "Golf"}],
        "/api/stats/weekly_stats/1/user/": [{"start_date": "2024-05-06", "end_date": "2024-05-12", "distance": 182.4}]}"""
) {

    // Runs job and returns what it throws; a normal return yields null, which the elvis turns into
    // an AssertionError. Only Exception is caught, so an AssertionError from inside the job still
    // propagates.
    private suspend fun failure(job: suspend () -> Any?): Throwable =
        try { job(); null } catch (e: Exception) { e } ?: throw AssertionError("no failure")

    @Test
    fun signInSessionAndLogout() = call {
        // The first recorded request is the sign-in, sent as a JSON body with the password and the
        // language.
        assertEquals("""{"email":"ann@example.org","password":"secret","language_code":"en"}""", backend.requests().first().text())
        // The cached user holds the driver token that the Authorization header must carry.
        val token = userModule.fetchUserFromDb().driverToken!!
        assertEquals("ann@example.org", userModule.fetchUser().email)
        // every request carries the session token, the language and the device
        val sent = backend.requests().last()
        assertEquals("Token $token", sent.header("Authorization"))
        assertEquals("en", sent.header("Accept-Language"))
        assertEquals("API SDK", sent.header("X-AppInfo-Implementation"))
        assertEquals("Android", sent.header("X-DeviceInfo-OS"))

        // a refused token is dropped; the right one signs in again
        assertTrue(failure { userModule.loginWithToken("nope") } is LocalizedSessionExpiredException)
        assertNull(_BaseModule_.accessToken)
        // Signing in with the valid token still works after the failure and returns the same
        // account.
        assertEquals("ann@example.org", userModule.loginWithToken(token).email)
        // A wrong password raises the same exception type as a refused token.
        assertTrue(failure { userModule.login("ann@example.org", "wrong") } is LocalizedSessionExpiredException)

        // The session is restored first because the refused token above left none.
        userModule.loginWithToken(token)
        // logout returns the HTTP status, then both the access token and the cached user are gone.
        assertEquals(200, logout())
        assertNull(_BaseModule_.accessToken)
        assertTrue(runCatching { userModule.fetchUserFromDb() }.isFailure)
        // the server ended the session too
        assertTrue(failure { userModule.loginWithToken(token) } is LocalizedSessionExpiredException)
    }

    @Test
    fun registerActivateAndResetPassword() = call {
        with(userModule) {
            // register fills language_code with en by default; the body is form-encoded, so @ is
            // sent as %40.
            assertEquals("Registration of bo@example.org received.", register("bo@example.org", smartphone = "android"))
            assertEquals("email=bo%40example.org&smartphone_os=android&language_code=en", lastBody())
            // The new account stays inactive until activate runs; a null second argument is
            // accepted.
            assertEquals(false, isActive("bo@example.org").isActive)
            activate("bo@example.org", null)
            assertEquals(true, isActive("bo@example.org").isActive)

            requestPasswordResetCode("bo@example.org", false, false)
            // The reset code is taken from the last account the backend stored, which is the one
            // just registered.
            val account = backend.stored(BackendStandIn.ACCOUNTS).asJsonArray.last().asJsonObject
            setNewPassword(account["reset_code"].asString, "bo@example.org", "pw-1", "pw-1")
            assertEquals("bo@example.org", login("bo@example.org", "pw-1").email)
            changePassword("pw-1", "pw-2")
            // After the change to pw-2, the old password is refused with a client request error,
            // and pw-2 still signs in.
            assertTrue(failure { changePassword("pw-1", "pw-3") } is LocalizedClientRequestException)
            assertEquals("bo@example.org", login("bo@example.org", "pw-2").email)
        }
    }

    @Test
    fun profileReadAndUpdate() = call {
        val profile = userSettingsModule.getProfile()
        assertEquals("Ann", profile.firstName)
        // The update is a copy of the fetched profile with one field changed, and the next read
        // shows the change.
        userSettingsModule.updateProfile(profile.copy(firstName = "Anna"))
        assertEquals("Anna", userSettingsModule.getProfile().firstName)
        // the image part goes out as name=image; filename=me.png, unquoted
        val image = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 0)
        userSettingsModule.uploadImage(image, "me.png", "image/png")
        // The backend keeps the upload under the path plus the part name, and the bytes must come
        // back unchanged.
        assertArrayEquals(image, backend.file("/api/drivers/profile/image/image"))
        assertEquals("""[{"image":"me.png"}]""", stored("/api/drivers/profile/image/"))
        assertEquals(200, userModule.addInsurancePolicy("P-7"))
        // the user goes out as a JSON object
        userModule.update(userModule.fetchUserFromDb().copy(lastName = "Lee-Smith"))
        assertEquals("""{"first_name":"Anna","last_name":"Lee-Smith","email":"ann@example.org","extra":{"insurance_policy_number":"P-7"}}""",
            stored("/api/drivers/account/"))

        // Onboarding sends expiryDate twice, as insurance_expiry_date and inside extra as an
        // escaped JSON string, and it renames modelYear to vehicle_year.
        userModule.onboarding(firstName = "Ann", nickname = "annie", expiryDate = 42, contractType = "lease", modelYear = 2020)
        assertEquals("""[{"first_name":"Ann","nickname":"annie","insurance_expiry_date":42,""" +
            """"extra":"{\"insurance_expiry_date\":42}","contract_type":"lease","vehicle_year":2020}]""", stored("/api/onboarding/"))
    }

    @Test
    fun consentsSegmentsAndPushToken() = call {
        with(userModule) {
            assertEquals(listOf(1L, 2L), fetchConsents().map { it.id })
            // Setting a consent posts the consent id with is_given.
            setConsentStatusFor(2, true)
            assertEquals("""[{"consent":2,"is_given":true}]""", stored("/api/user/consents/"))

            // Asking for tag segments sends is_tag=true and returns only segment 5, the one seeded
            // with is_tag true.
            val segment = getAllSegments(true).results.single()
            assertEquals("is_tag=true", lastQuery())
            // Adding segment 5 returns the user's segment ids; afterwards getUserSegments lists an
            // equal segment.
            assertEquals(listOf(5), addRemoveUserSegment(segment.id!!, "add").segments)
            assertEquals(listOf(segment), getUserSegments().results)

            // Saving a token returns it; the body gives the platform in lower case and adds the
            // language code.
            assertEquals("fcm-1", savePushNotificationToken("fcm-1", UserModule.Platform.ANDROID).token)
            assertEquals("""{"token":"fcm-1","device_type":"android","language_code":"en"}""", lastBody())
            // Unsubscribing leaves nothing stored under the token path, including the seeded
            // token.
            unsubscribeFromPushNotifications()
            assertNull(backend.stored("/api/mobile/notification_token/"))
        }
    }

    @Test
    fun vehicles() = call {
        with(userModule) {
            // The first seeded vehicle, id 5, has a plate; the location call only has to complete
            // without throwing.
            val vehicle = getAllVehicles().first()
            assertEquals("ZG-100-AB", getVehicle(vehicle.id!!).licensePlate)
            getVehicleLocation(vehicle.id!!)
            val fuelType = getFuelTypes().single()
            val manufacturer = getVehicleManufacturers().first()
            // Models are looked up for manufacturer 3 with show_model_types set, and only models
            // 11 and 12 belong to it.
            val models = getVehicleManufacturersModels(manufacturer.id, true)
            assertEquals("manufacturer_id=3&show_model_types=true", lastQuery())
            assertEquals(listOf(11, 12), models.map { it.id })
            // The ids come from the lookups above (model 11, fuel type 2, make 3), and vin goes
            // out under the key VIN.
            assertEquals("Vehicle 5 updated.", updateVehicle(vehicle.id!!, name = "Van", vin = "VF1", licensePlate = "ZG-1",
                modelId = models.first().id, fuelTypeId = fuelType.id, makeId = manufacturer.id!!.toInt()).detail)
            assertEquals("""{"name":"Van","VIN":"VF1","license_plate":"ZG-1","model_id":11,"fuel_type_id":2,"make_id":3}""", lastBody())
            assertEquals(180, getVehicleStatus(vehicle.id!!).serviceAfterDays)
            // The service update sends all three values and returns the new status with 365 days.
            assertEquals(365, updateVehicleServiceStatus(vehicle.id!!, 15000.0, 30000.0, 365).serviceAfterDays)
            assertEquals("""{"service_distance":15000.0,"service_after_distance":30000.0,"service_after_days":365}""", lastBody())
            // Stats for one week return the single seeded entry.
            assertEquals(1, getWeeklyStats(1, "2024-05-06", "2024-05-12").size)
        }
    }
}
