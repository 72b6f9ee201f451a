/*
 * Wraps the user-module endpoints as suspend functions that each build one request on the shared
 * httpClient, add a JSON or form body, and let the declared return type pick what the response
 * body is decoded into. URLs start from baseUrl, and several bodies carry languageCode. The
 * sign-in calls pass the decoded user to handleUserData, which writes its driver token into the
 * shared accessToken. logout and the 401 branch of canUseNickname set that token back to null.
 * canUseNickname is the one call that marks its request with ValidateMark and maps each status
 * code itself, turning errors into localized exceptions built from the body's detail text.
 */
package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.usermodule.Consent
import eu.aldedor.mobileapi.shared.entity.usermodule.DefaultHttpResponseJson
import eu.aldedor.mobileapi.shared.entity.usermodule.FuelType
import eu.aldedor.mobileapi.shared.entity.usermodule.IsActiveResponse
import eu.aldedor.mobileapi.shared.entity.usermodule.PushToken
import eu.aldedor.mobileapi.shared.entity.usermodule.Segment
import eu.aldedor.mobileapi.shared.entity.usermodule.Tip
import eu.aldedor.mobileapi.shared.entity.usermodule.TipCategory
import eu.aldedor.mobileapi.shared.entity.usermodule.User
import eu.aldedor.mobileapi.shared.entity.usermodule.UserSegment
import eu.aldedor.mobileapi.shared.entity.usermodule.VehicleInstance
import eu.aldedor.mobileapi.shared.entity.usermodule.VehicleLocation
import eu.aldedor.mobileapi.shared.entity.usermodule.VehicleManufacturer
import eu.aldedor.mobileapi.shared.entity.usermodule.VehicleManufacturerModel
import eu.aldedor.mobileapi.shared.entity.usermodule.VehicleStatus
import eu.aldedor.mobileapi.shared.entity.usermodule.WeeklyStats
import eu.aldedor.mobileapi.shared.entity.usermodule._User_
import io.ktor.client.call.receive
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.request.delete
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readText
import io.ktor.http.ContentType
import io.ktor.http.Parameters
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// Network calls of the user module: sign-in, registration, account, consents, segments and vehicles.
class _UserModule_(block: HttpClientEngineConfig.() -> Unit = {}) : _BaseModule_(block) {
    // Only driver_token is taken from the user, and it replaces whatever accessToken held before,
    // including with null if the field is null.
    private fun handleUserData(user: _User_) {
        accessToken = user.driver_token
    }

    // A null username or code is still sent, as a JSON null, because put with a nullable String
    // writes JsonNull for null.
    suspend fun activate(username: String?, code: String?) {
        httpClient.post<Unit>("$baseUrl/api/accounts/activation/activate/") {
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                put("username", username)
                put("code", code)
            }
        }
    }

    // The policy number is nested under an extra object, so the body is
    // {"extra":{"insurance_policy_number":...}}. The raw HttpResponse is returned, so the caller
    // must read the body or status itself.
    suspend fun addInsurancePolicy(insurancePolicyNumber: String?): HttpResponse =
        httpClient.post("$baseUrl/api/drivers/account/") {
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                put("extra", buildJsonObject {
                    put("insurance_policy_number", insurancePolicyNumber)
                })
            }
        }

    // The segment id goes into the path and the action string into the body. The response is
    // decoded into the updated UserSegment.
    suspend fun addRemoveUserSegment(id: Long, action: String?): UserSegment =
        httpClient.post("$baseUrl/api/segments/$id/user/") {
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                put("action", action)
            }
        }

    // This posts with no body and no content type.
    suspend fun appStart() {
        val response = httpClient.post<HttpResponse>(urlString = "$baseUrl/api/mobile/app_start/")
        // receive is asked for Unit here, which is this function's return type, so the caller gets
        // no data back.
        return response.receive()
    }

    // The JSON body is built before the request so that the Apple token and the language code
    // travel together in one object.
    suspend fun appleLogin(appleToken: String): _User_ {
        val appleLoginJson = buildJsonObject {
            put("apple_token", appleToken)
            put("language_code", languageCode)
        }
        val response = httpClient.post<HttpResponse>(urlString = "$baseUrl/api/mobile/apple-id/") {
            contentType(ContentType.Application.Json)
            body = appleLoginJson
        }
        // The decoded user is passed to handleUserData before it is returned, so accessToken is
        // already updated when the caller gets the user.
        val user = response.receive<_User_>()
        handleUserData(user)
        return user
    }

    // The nickname is put into the path without encoding. A 2xx answer means the name is taken,
    // and a 404 means it is free. For example, status 404 returns true and status 200 returns
    // false.
    suspend fun canUseNickname(nickname: String): Boolean {
        val response = httpClient.get<HttpResponse>(urlString = "$baseUrl/api/drivers/nicknames/$nickname/") {
            // marked like a saved call, so the client's validator leaves the status to the branches below
            attributes.put(ValidateMark, Unit)
        }
        // The branches are tried in order, so a 401 is caught by its own branch and never reaches
        // the general 400..499 branch. Each error branch reads the body as text, decodes it into
        // DefaultHttpResponseJson, and throws with its detail. A body that is not that JSON makes
        // decodeFromString throw its own error first.
        return when (response.status.value) {
            in 200..299 -> {
                false // nickname already exists / cannot be used
            }

            404 -> {
                true // nickname can be used
            }

            // Only this status also clears the token; the other error branches leave accessToken
            // unchanged.
            401 -> {
                val responseString =
                    response.readText()
                val defaultHttpResponseJson =
                    jsonSerialization.decodeFromString<DefaultHttpResponseJson>(
                        responseString
                    )
                // as the validator does for every other call, a rejected token is dropped
                accessToken = null
                throw LocalizedSessionExpiredException(message = defaultHttpResponseJson.detail)
            }

            in 300..399 -> {
                // Redirect statuses reach this branch because the request asked the client's
                // validator to leave the status alone.
                val responseString = response.readText()
                val defaultHttpResponseJson = jsonSerialization.decodeFromString<DefaultHttpResponseJson>(responseString)
                throw LocalizedRedirectResponseException(message = defaultHttpResponseJson.detail)
            }

            in 400..499 -> {
                val responseString = response.readText()
                val defaultHttpResponseJson = jsonSerialization.decodeFromString<DefaultHttpResponseJson>(responseString)
                throw LocalizedClientRequestException(message = defaultHttpResponseJson.detail)
            }

            in 500..599 -> {
                val responseString = response.readText()
                val defaultHttpResponseJson = jsonSerialization.decodeFromString<DefaultHttpResponseJson>(responseString)
                throw LocalizedServerResponseException(message = defaultHttpResponseJson.detail)
            }

            else -> {
                val responseString = response.readText()
                val defaultHttpResponseJson = jsonSerialization.decodeFromString<DefaultHttpResponseJson>(responseString)
                throw LocalizedResponseException(message = defaultHttpResponseJson.detail)
            }
        }
    }

    // The response is decoded straight into _User_, and apply runs the token update on that same
    // object before returning it.
    suspend fun carlogLogin(code: String): _User_ {
        return httpClient.post<_User_>(baseUrl + "/api/carlog/login/") {
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                put("code", code)
            }
        }.apply {
            handleUserData(this)
        }
    }

    // Both passwords are sent as plain JSON strings. Nothing here compares or checks them.
    suspend fun changePassword(oldPassword: String, newPassword: String) {
        httpClient.post<Unit>(baseUrl + "/api/mobile/password_change/") {
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                put("old_password", oldPassword)
                put("new_password", newPassword)
            }
        }
    }

    suspend fun deleteUser(userId: Long) {
        // The user id is part of the path: /api/accounts/{userId}/
        httpClient.delete<Unit>("$baseUrl/api/accounts/$userId/") {

        }
    }

    // This works like carlogLogin, with the Facebook token and the language code in the body.
    suspend fun facebookLogin(facebookToken: String): _User_ {
        return httpClient.post<_User_>(baseUrl + "/api/mobile/facebook/") {
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                put("facebook_token", facebookToken)
                put("language_code", languageCode)
            }
        }.apply {
            handleUserData(this)
        }
    }

    /**
     * Get the details of the current user
     */
    suspend fun fetchUser(): _User_ {
        // The local val copies the inherited httpClient once, so this call uses one client even if
        // the property is read again.
        val httpClient = httpClient
        val url = "$baseUrl/api/mobile/user/"

        val user = httpClient.get<_User_>(url) {}

        // Fetching the user also refreshes accessToken from the returned driver_token.
        handleUserData(user)

        return user
    }

    /**
     * Fetch all Consents
     */
    suspend fun fetchConsents(): List<Consent> {
        // The empty block sends a plain GET. The list type decides how the JSON array is decoded.
        val httpClient = httpClient
        val url = "$baseUrl/api/consents/"

        return httpClient.get(url) {}
    }

    /**
     * Fetch all Segments
     */
    suspend fun getAllSegments(isTag: Boolean?): Paged<Segment> {
        // The result is one Paged<Segment> response; no further pages are fetched here.
        val httpClient = httpClient
        val url = "$baseUrl/api/segments/"

        return httpClient.get(url) {
            // is_tag is sent only when a value is given. For example, true becomes ?is_tag=true,
            // and null sends no filter.
            if (null != isTag) {
                parameter("is_tag", isTag)
            }
        }
    }

    /**
     * Fetch all vehicle instances
     */
    suspend fun getAllVehicles(): Paged<VehicleInstance> {
        val httpClient = httpClient
        val url = "$baseUrl/api/drivers/vehicles/"

        return httpClient.get(url) {}
    }

    /**
     * Fetch the current user's status of the given Consents
     */
    suspend fun getConsentsStatusFor(consents: List<Consent>): List<Consent> {
        // Only the id of each given Consent is used. For ids 3 and 7 the query is
        // ?consent=3&consent=7, and an empty list sends no consent parameter.
        val httpClient = httpClient
        val url = "$baseUrl/api/user/consents/"

        return httpClient.get(url) {
            // One consent parameter per asked consent id
            consents.forEach { parameter("consent", it.id) }
        }
    }

    /**
     * Fetch all fuel types
     */
    suspend fun getFuelTypes(): Paged<FuelType> {
        // The result is decoded as a single page of fuel types.
        val httpClient = httpClient
        val url = "$baseUrl/api/vehicles/fuel_types/"

        return httpClient.get(url) {}
    }

    /**
     * Fetch all tip categories
     */
    suspend fun getTipCategories(): Paged<TipCategory> {
        val httpClient = httpClient
        val url = "$baseUrl/api/tip_categories/"

        return httpClient.get(url) {}
    }

    /**
     * Fetch all tips
     */
    suspend fun getTips(): Paged<Tip> {
        val httpClient = httpClient
        val url = "$baseUrl/api/tips/"

        return httpClient.get(url) {}
    }

    suspend fun getUserSegments(): Paged<Segment> {
        // The declared return type picks what the response body is parsed into. The empty block
        // leaves the request as httpClient configures it.
        return httpClient.get("${Companion.baseUrl}/api/segments/user/") {
        }
    }

    // The vehicle id is placed as a path segment with a trailing slash. The body is decoded as one
    // VehicleInstance.
    suspend fun getVehicle(
        vehicleId: Long,
    ): VehicleInstance {
        return httpClient.get("${Companion.baseUrl}/api/drivers/vehicles/$vehicleId/") {
        }
    }

    // The same vehicle path with /location/ appended returns the position decoded as
    // VehicleLocation.
    suspend fun getVehicleLocation(
        vehicleId: Long,
    ): VehicleLocation {
        return httpClient.get("${Companion.baseUrl}/api/drivers/vehicles/$vehicleId/location/") {
        }
    }

    // The manufacturers come back as a plain list rather than a Paged wrapper.
    suspend fun getVehicleManufacturers(): List<VehicleManufacturer> {
        return httpClient.get("${Companion.baseUrl}/api/vehicles/manufacturers/") {
        }
    }

    // Each filter is optional and is left out of the query when null. For example, manufacturerId
    // 5 with showModelTypes null gives ?manufacturer_id=5.
    suspend fun getVehicleManufacturersModels(manufacturerId : Long?, showModelTypes : Boolean?): List<VehicleManufacturerModel>    {
    val url = baseUrl+"/api/vehicles/models_manufacturers/"

    return httpClient.get<List<VehicleManufacturerModel>>(url){ 
        
        manufacturerId?.let {
            parameter("manufacturer_id", it)
        }
        showModelTypes?.let {
            parameter("show_model_types", it)
        }
    }
}
    suspend fun getVehicleStatus(vehicleId : Long): VehicleStatus    {
    // String concatenation turns the Long into its decimal text, so id 42 gives
    // .../status/vehicle/42/.
    val url = baseUrl+"/api/vehicles/status/vehicle/"+vehicleId+"/"

    return httpClient.get<VehicleStatus>(url){ 
    }
}
    // userId goes into the path, while both dates are passed through unchanged as query strings.
    // Their format is not checked here.
    suspend fun getWeeklyStats(userId : Long, startDate : String, endDate : String): List<WeeklyStats>    {
    val url = baseUrl+"/api/stats/weekly_stats/"+userId+"/user/"

    return httpClient.get<List<WeeklyStats>>(url){ 
        
        parameter("start_date", startDate)
        parameter("end_date", endDate)
    }
}
    // This is a POST with the username in a JSON body, not a GET with a query. The answer is
    // decoded as IsActiveResponse.
    suspend fun isActive(username : String): IsActiveResponse    {
    val url = baseUrl+"/api/accounts/activation/is_active/"

    return httpClient.post<IsActiveResponse>(url){ 
        
        contentType(ContentType.Application.Json)
        val data =  buildJsonObject {
            put("username", username)
        }
        body = data
    }
}

    // The credentials and language code go in one JSON body. The decoded user then sets
    // accessToken through handleUserData.
    suspend fun login(email: String, password: String): _User_ {
        val httpClient = httpClient
        val url = "$baseUrl/api/mobile/login/"
        
        val user = httpClient.post<_User_>(url) {
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                put("email", email)
                put("password", password)
                put("language_code", languageCode)
            }
        }
        
        handleUserData(user)
        return user
    }

    suspend fun logout(): HttpResponse {
        val httpClient = httpClient
        val url = "$baseUrl/api/mobile/logout/"
        val response = httpClient.post<HttpResponse>(url)
        // The token is cleared only once the post returns without throwing; an error thrown by the
        // request leaves accessToken as it was.
        accessToken = null
        return response
    }

    // FormDataContent sends the fields URL-encoded as a form, which is why no JSON content type is
    // set. It posts to the same URL as register and registerWithMessage.
    suspend fun newRegister(email: String, password: String) {
        val httpClient = httpClient
        val url = "$baseUrl/accounts/api/register/"
        httpClient.post<Unit>(url) {
            body = FormDataContent(Parameters.build {
                append("email", email)
                append("password", password)
            })
        }
    }

	// USER MODULE / Onboarding + Register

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
		// Every argument defaults to null, and a null field is left out of the form. If all
		// arguments are null, an empty form is posted.
		httpClient.post<Unit>("${baseUrl}/api/onboarding/") {
			// Only the fields that were given are sent as form data
			body = FormDataContent(Parameters.build {
				if (firstName != null) {
					append("first_name", firstName)
				}
				if (lastName != null) {
					append("last_name", lastName)
				}
				if (nickname != null) {
					append("nickname", nickname)
				}
				if (registration != null) {
					append("registration", registration)
				}
				if (code != null) {
					append("code", code)
				}
				if (referredBy != null) {
					// The parameter referredBy is sent under the name referred_by_code.
					append("referred_by_code", referredBy)
				}
				if (claimsOwnership != null) {
					// Booleans are sent as the text "true" or "false" because form values are
					// strings.
					append("claims_ownership", claimsOwnership.toString())
				}
				if (isInsured != null) {
					append("is_insured", isInsured.toString())
				}
				if (plansToBuy != null) {
					append("plans_to_buy", plansToBuy.toString())
				}
				if (expiryDate != null) {
					// The expiry value is sent twice: once as its own field, and once inside a
					// JSON text in extra. For example, 123 gives insurance_expiry_date=123 and
					// extra={"insurance_expiry_date":123}.
					append("insurance_expiry_date", expiryDate.toString())
					append("extra", "{\"insurance_expiry_date\":${expiryDate}}")
				}
				if (contractType != null) {
					append("contract_type", contractType)
				}
				if (contractNumber != null) {
					append("contract_number", contractNumber)
				}
				if (continueButton != null) {
					append("continue_button", continueButton.toString())
				}
				if (modelTypeId != null) {
					append("vehicle_model_type", modelTypeId.toString())
				}
				if (modelYear != null) {
					append("vehicle_year", modelYear.toString())
				}
				if (fuelTypeId != null) {
					append("vehicle_fuel_type", fuelTypeId.toString())
				}
			})
		}
	}

	// Only email is required. Each optional field, including languageCode, is added to the form
	// only when it is non-null. The reply is decoded as DefaultHttpResponseJson.
	suspend fun register(email: String, organization: String?, registrationMessage: String?, smartphone: String?): String {
		val responseBody: DefaultHttpResponseJson = httpClient.post("${baseUrl}/accounts/api/register/") {
			body = FormDataContent(Parameters.build {
				append("email", email)
				organization?.let { o ->
					append("organization", o)
				}
				registrationMessage?.let { m ->
					append("registration_message", m)
				}

				smartphone?.let { p ->
					append("smartphone_os", p)
				}

				languageCode?.let {
					append("language_code", it)
				}
			})
		}

		// Only the detail text of the reply reaches the caller.
		return responseBody.detail
	}

	// Unlike register, every field here is required and a password is sent. No language code is
	// added.
	suspend fun registerWithMessage(email: String, password: String, organization: String, registrationMessage: String): String {
		val responseBody: DefaultHttpResponseJson = httpClient.post("${baseUrl}/accounts/api/register/") {
			body = FormDataContent(Parameters.build {
				append("email", email)
				append("password", password)
				append("organization", organization)
				append("registration_message", registrationMessage)
			})
		}

		return responseBody.detail

	}

    // The two flags are sent as JSON booleans, not strings. Nothing comes back to the caller.
    suspend fun requestPasswordResetCode(email: String, forRegistration: Boolean, resend: Boolean) {
        val client = httpClient

        client.post<Unit>("$baseUrl/api/mobile/new_password_reset/") {
            contentType(ContentType.Application.Json)

            body = buildJsonObject {
                put("email", email)
                put("for_registration", forRegistration)
                put("resend", resend)
            }
        }
    }

    // The token and device type are posted as JSON, and the stored record is decoded as PushToken.
    suspend fun savePushNotificationToken(
        token: String,
        deviceType: String
    ): PushToken {
        val client = httpClient

        return client.post<PushToken>("$baseUrl/api/mobile/notification_token/") {
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                put("token", token)
                put("device_type", deviceType)
                // If languageCode is null, it is sent as a JSON null rather than left out.
                put("language_code", languageCode)
            }
        }
    }

    // The consent id is sent as a JSON number together with the given or withdrawn flag. This
    // posts to the same path that getConsentsStatusFor reads with GET.
    suspend fun setConsentStatusFor(consent: Long, isGiven: Boolean) {
        val client = httpClient

        client.post<Unit>("$baseUrl/api/user/consents/") {
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                put("consent", consent)
                put("is_given", isGiven)
            }
        }
    }

    // The code, email and both password entries are sent as one JSON object. Nothing here compares
    // password with repeatedPassword.
    suspend fun setNewPassword(code: String, email: String, password: String, repeatedPassword: String) {
        val client = httpClient

        client.post<Unit>("$baseUrl/api/mobile/set_password/") {
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                put("email", email)
                put("code", code)
                put("password", password)
                put("repeated_password", repeatedPassword)
            }
        }
    }

    /**
     * Unsubscribe from push notifications.
     */
    suspend fun unsubscribeFromPushNotifications(
    ) {

        // This is a PUT to the same path savePushNotificationToken posts to, with {"delete":true}
        // as the body. The URL is set inside the block through takeFrom.
        return httpClient.put {

            url {takeFrom("${baseUrl}/api/mobile/notification_token/")}
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                put("delete", true)
            }

        }
    }

    suspend fun updateUser(
        user: User
    ) {

        // This uses a PUT whose URL is set with takeFrom. The body comes from the default Json
        // instance rather than the module's jsonSerialization, so only the default settings shape
        // the encoding.
        return httpClient.put {
            url {takeFrom("${baseUrl}/api/drivers/account/")}
            contentType (
                ContentType . Application . Json
            )
            // The public User is mapped to its wire form and sent as that JSON object.
            body = Json.encodeToJsonElement(_User_.fromPublic(user))
        }

    }

    // id is required and selects the vehicle in the path. Every other field is optional, and only
    // the non-null ones go into the PATCH body. The reply is decoded as DefaultHttpResponseJson.
    suspend fun updateVehicle(
        id: Long,
        name: String? = null,
        vin: String? = null,
        licensePlate: String? = null,
        modelId: Int? = null,
        modelTypeId: Long?  = null,
        year: Int? = null,
        distanceReading: String? = null,
        distanceReadingAt: String? = null,
        distanceOverrideAt: String? = null,
        serviceDate: String? = null,
        image: String? = null,
        firstRegistrationDate: String? = null,
        fuelTypeId: Int? = null,
        makeId: Int? = null

) : DefaultHttpResponseJson {
    return httpClient.patch {
                url{
                    takeFrom("${baseUrl}/api/drivers/vehicles/$id" + "/")
                }
                contentType(ContentType.Application.Json)
                // Only the fields that are given are sent
                body = buildJsonObject{
                    name?.let { put("name", JsonPrimitive(it)) }
                    // The JSON key here is written VIN in capitals, unlike the snake_case keys
                    // around it.
                    vin?.let { put("VIN", JsonPrimitive(it)) }
                    licensePlate?.let { put("license_plate", JsonPrimitive(it)) }
                    modelId?.let { put("model_id", JsonPrimitive(it)) }
                    modelTypeId?.let { put("model_type_id", JsonPrimitive(it)) }
                    // Numbers keep their JSON number type, while distanceReading and the date
                    // fields are strings. For example, name "Car" with year 2019 gives
                    // {"name":"Car","year":2019}.
                    year?. let { put("year", JsonPrimitive(it)) }
                    distanceReading?.let { put("distance_reading", JsonPrimitive(it)) }
                    distanceReadingAt?.let { put("distance_reading_at", JsonPrimitive(it)) }
                    distanceOverrideAt?.let { put("distance_override_at", JsonPrimitive(it)) }
                    serviceDate?.let { put("service_date", JsonPrimitive(it)) }
                    image?.let { put("image", JsonPrimitive(it)) }
                    firstRegistrationDate?.let { put("first_registration_date", JsonPrimitive(it)) }
                    fuelTypeId?.let { put("fuel_type_id", JsonPrimitive(it)) }
                    makeId?.let { put("make_id", JsonPrimitive(it)) }
                }

            }

    }

    // The three service values are required and are always sent, while serviceDate is added only
    // when given. The updated status is decoded as VehicleStatus.
    suspend fun updateVehicleServiceStatus(
        id: Long,
        serviceDistance: Double,
        serviceAfterDistance: Double,
        serviceAfterDays: Int,
        serviceDate: String? = null

    ): VehicleStatus {
        return httpClient.patch {
            url{
                takeFrom("${baseUrl}/api/vehicles/status/vehicle/$id" + "/")
            }
            contentType(ContentType.Application.Json)
            // Doubles and the Int become JSON numbers through JsonPrimitive. For example,
            // serviceDistance 1500.0 is sent as 1500.0.
            body = buildJsonObject {
                put("service_distance", JsonPrimitive(serviceDistance))
                put("service_after_distance", JsonPrimitive(serviceAfterDistance))
                put("service_after_days", JsonPrimitive(serviceAfterDays))
                serviceDate?.let { put("service_date", JsonPrimitive(it)) }
            }
        }
    }
}
