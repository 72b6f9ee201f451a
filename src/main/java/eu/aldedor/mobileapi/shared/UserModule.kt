/*
 * Wraps the user-related network client and a local user cache behind one object that callers use
 * for login, account, vehicle, consent and push-token requests. Most methods pass their arguments
 * straight to the `_UserModule_` client and return its reply. Every login path, plus `fetchUser`,
 * converts the reply with `toPublic` and writes the resulting `User` into `UserDb` before
 * returning it. `logout` deletes the cache only on an OK status. `resetDatabase` swaps the cache
 * instance that all later reads and writes use.
 */
package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.cache.DatabaseDriverFactory
import eu.aldedor.mobileapi.shared.cache.UserDb
import eu.aldedor.mobileapi.shared.entity.usermodule.Consent
import eu.aldedor.mobileapi.shared.entity.usermodule.IsActiveResponse
import eu.aldedor.mobileapi.shared.entity.usermodule.PushToken
import eu.aldedor.mobileapi.shared.entity.usermodule.User
import eu.aldedor.mobileapi.shared.network._BaseModule_
import eu.aldedor.mobileapi.shared.network._UserModule_

import io.ktor.http.HttpStatusCode

/**
 * The constructor parameter is used only to build the first `UserDb` in the `userDb` initializer;
 * the fields sit after the methods, but both are initialized when the object is constructed.
 */
class UserModule (databaseDriverFactory: DatabaseDriverFactory) {
    suspend fun isActive(token: String): IsActiveResponse = api.isActive(token)
    suspend fun newRegister(email: String, password: String) {
        api.newRegister(email, password)
    }

    suspend fun setNewPassword(userGuidWtoken: String, emailOrPhone: String, newPassword: String, confirmNewPassword: String) {
        api.setNewPassword(userGuidWtoken, emailOrPhone, newPassword, confirmNewPassword)
    }

    /**
     * Unlike `newRegister`, this expression body hands the client's result back to the caller
     * instead of discarding it.
     */
    suspend fun register(email: String, organization: String? = null, registrationMessage: String? = null, smartphone: String? = null) =
        api.register(email, organization, registrationMessage, smartphone)

    suspend fun registerWithMessage(email: String, password: String, organization: String, registrationMessage: String) =
        api.registerWithMessage(email, password, organization, registrationMessage)

    suspend fun activate(activationId: String, invitationCode: String?) {
        api.activate(activationId, invitationCode)
    }

    suspend fun loginWithToken(token: String): User {
        // The token is stored on _BaseModule_ before fetchUser runs, so that request is sent with
        // it. Reversing the two lines would fetch with whatever token was set before. A failed
        // fetch leaves the new token in place, unless the server refuses it (401 drops it).
        _BaseModule_.accessToken = token
        return fetchUser()
    }

    /**
     * `apply` runs `handleUserData` on the converted `User` and then returns that same instance,
     * so the caller receives exactly the object written to the cache.
     */
    suspend fun login(username: String, password: String) = api.login(username, password).toPublic().apply {
        handleUserData(this)
    }

    suspend fun update(user: User) {
        api.updateUser(user)
    }

    // Local user data is wiped only when the server confirms the logout
    internal suspend fun logout() = api.logout().also {
        // Any other status, such as 401 or 500, leaves the cache untouched; the numeric code, e.g.
        // 200, is returned either way.
        if(it.status == HttpStatusCode.OK) {
            userDb.deleteDatabase()
        }
    }.status.value

    /**
     * `loginWithToken` relies on this method, so a token login also refreshes the cached user
     * through `handleUserData`.
     */
    suspend fun fetchUser() = api.fetchUser().toPublic().apply {
        handleUserData(this)
    }

    suspend fun deleteUser(userId: Long) {
        api.deleteUser(userId)
    }
    suspend fun getAllSegments(inTrialPeriod: Boolean? = null) = api.getAllSegments(inTrialPeriod)
    suspend fun getUserSegments() = api.getUserSegments()
    suspend fun addRemoveUserSegment(segmentId: Long, action: String) = api.addRemoveUserSegment(segmentId, action)
    suspend fun getVehicle(vehicleId: Long) = api.getVehicle(vehicleId)
    /**
     * `.results` unwraps the list from the response wrapper; `getTips`, `getAllVehicles` and
     * `getFuelTypes` do the same, while the other getters return the whole response.
     */
    suspend fun getTipCategories() = api.getTipCategories().results
    suspend fun getTips() = api.getTips().results

    suspend fun getVehicleStatus(vehicleId: Long) = api.getVehicleStatus(vehicleId)
    suspend fun getVehicleLocation(vehicleId: Long) = api.getVehicleLocation(vehicleId)

    suspend fun getWeeklyStats(vin: Long, start_date_utc: String, end_date_utc: String) =
        api.getWeeklyStats(vin, start_date_utc, end_date_utc)

    suspend fun getVehicleManufacturers() = api.getVehicleManufacturers()

    suspend fun getVehicleManufacturersModels(
        forManufacturer: Long? = null,
        inAppSearch: Boolean? = null
    ) = api.getVehicleManufacturersModels(forManufacturer, inAppSearch)

    suspend fun getAllVehicles() = api.getAllVehicles().results

    suspend fun getConsentsStatusFor(consentId: List<Consent>) =
        api.getConsentsStatusFor(consentId)

    suspend fun fetchConsents() =
        api.fetchConsents()

    suspend fun getFuelTypes() = api.getFuelTypes().results
    suspend fun setConsentStatusFor(consentId: Long, status: Boolean) {
        api.setConsentStatusFor(consentId, status)
    }

    /**
     * Every field but `vehicleId` defaults to null, and the arguments are forwarded by position.
     * Several neighbours are both `String?`, such as `distanceReadingAt` and `distanceOverrideAt`,
     * so a reordering mistake would still compile.
     */
    suspend fun updateVehicle(
        vehicleId: Long, name: String? = null, vin: String? = null, licensePlate: String? = null,
        modelId: Int? = null, modelTypeId: Long? = null, year: Int? = null,
        distanceReading: String? = null, distanceReadingAt: String? = null,
        distanceOverrideAt: String? = null, serviceDate: String? = null,
        image: String? = null, firstRegistrationDate: String? = null,
        fuelTypeId: Int? = null, makeId: Int? = null
    ) = api.updateVehicle(
        vehicleId, name, vin, licensePlate, modelId, modelTypeId, year, distanceReading,
        distanceReadingAt, distanceOverrideAt, serviceDate, image, firstRegistrationDate,
        fuelTypeId, makeId
    )

    suspend fun updateVehicleServiceStatus(
        vehicleId: Long,
        serviceDistance: Double,
        serviceAfterDistance: Double,
        serviceAfterDays: Int,
        serviceDate: String? = null
    ) = api.updateVehicleServiceStatus(vehicleId, serviceDistance, serviceAfterDistance, serviceAfterDays, serviceDate)


    /**
     * Declared `var` so that `resetDatabase` can replace it. `handleUserData`, `logout`,
     * `fetchUserFromDb` and `clearUsersFromDb` read the field at call time, so after a reset they
     * all use the new instance.
     */
    private var userDb = UserDb(databaseDriverFactory)
    private val api = _UserModule_()

    /**
     * This is the only place where server results are written to the cache; every login variant
     * and `fetchUser` go through it.
     */
    private fun handleUserData(user: User) {
        userDb.insertOrReplaceUser(user)
    }

    suspend fun canUseNickname(nickname: String): Boolean {
        return api.canUseNickname(nickname)
    }

    /**
     * Later cache calls switch to the new `UserDb`; this method does not copy or delete the rows
     * held by the previous instance.
     */
    internal fun resetDatabase(databaseDriverFactory: DatabaseDriverFactory) {
        userDb = UserDb(databaseDriverFactory)
    }

    suspend fun facebookLogin(accessToken: String): User {
        return api.facebookLogin(accessToken).toPublic().apply {
            handleUserData(this)
        }
    }

    /**
     * Follows the same convert-then-cache pattern as `login`, so the returned `User` is already
     * stored locally.
     */
    suspend fun carlogLogin(authorizationRawToken: String): User {
        return api.carlogLogin(authorizationRawToken).toPublic().apply {
            handleUserData(this)
        }
    }

    suspend fun appleLogin(authorizationRawToken: String): User {
        return api.appleLogin(authorizationRawToken).toPublic().apply {
            handleUserData(this)
        }
    }

    suspend fun requestPasswordResetCode(emailOrPhone: String, ssoUser: Boolean, sendAs: Boolean) {
        api.requestPasswordResetCode(emailOrPhone, ssoUser, sendAs)
    }

    /**
     * `platform.value` sends the lowercase string, e.g. `ANDROID` becomes "android", not the enum
     * name.
     */
    suspend fun savePushNotificationToken(token: String, platform: Platform): PushToken {
        return api.savePushNotificationToken(token, platform.value)
    }

    suspend fun unsubscribeFromPushNotifications() {
        api.unsubscribeFromPushNotifications()
    }

    suspend fun changePassword(oldPassword: String, newPassword: String) {
        api.changePassword(oldPassword, newPassword)
    }

    enum class Platform(val value: String) {
        IOS("ios"), ANDROID("android")
    }

    suspend fun appStart() {
        api.appStart()
    }

    /**
     * Returns only the HTTP status code, e.g. 200, not a response body, so the caller must
     * interpret the number.
     */
    suspend fun addInsurancePolicy(vi: String): Int {
        return api.addInsurancePolicy(vi).status.value
    }

    /**
     * All sixteen fields are optional and forwarded by position, so a call can send any subset and
     * leave the rest null.
     */
    suspend fun onboarding(
        firstName: String? = null,
        lastName: String? = null,
        nickname: String? = null,
        registration: String? = null,
        code: String? = null,
        referredBy: String? = null,
        claimsOwnership: Boolean? = null,
        isInsured: Boolean? = null,
        plansToBuy: Boolean? = null,
        expiryDate: Long? = null,
        contractType: String? = null,
        contractNumber: String? = null,
        continueButton: Boolean? = null,
        modelTypeId: Long? = null,
        modelYear: Int? = null,
        fuelTypeId: Int? = null
    ) {
        api.onboarding(
            firstName, lastName, nickname, registration, code, referredBy, claimsOwnership, isInsured,
            plansToBuy, expiryDate, contractType, contractNumber, continueButton,
            modelTypeId, modelYear, fuelTypeId
        )
    }

    /**
     * Reads the cache synchronously with no network request, so it reflects the last
     * `handleUserData` write or reset.
     */
    fun fetchUserFromDb(): User = userDb.selectFirstUser()

    /**
     * Clears the cached users without contacting the server, unlike `logout`, which deletes the
     * whole database only after an OK response.
     */
    fun clearUsersFromDb() {
        userDb.removeAllUsers()
    }
}
