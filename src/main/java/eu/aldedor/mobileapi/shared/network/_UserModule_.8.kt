package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.usermodule.DefaultHttpResponseJson
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.post
import io.ktor.http.Parameters

/**
 * Posts form-encoded onboarding and registration data to endpoints under the inherited base URL.
 */
class _UserModule_ : _BaseModule_() {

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
		// The response body is read as Unit, so nothing from the server reaches the caller.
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
					append("referred_by_code", referredBy)
				}
				if (claimsOwnership != null) {
					// Booleans are sent as the text "true" or "false".
					append("claims_ownership", claimsOwnership.toString())
				}
				if (isInsured != null) {
					append("is_insured", isInsured.toString())
				}
				if (plansToBuy != null) {
					append("plans_to_buy", plansToBuy.toString())
				}
				if (expiryDate != null) {
					append("insurance_expiry_date", expiryDate.toString())
					// The expiry date goes out twice, as its own field and as JSON text under
					// "extra"; for example, 42 gives {"insurance_expiry_date":42}.
					append("extra", "{\"insurance_expiry_date\":${expiryDate}}")
				}
				if (contractType != null) {
					append("code", contractType)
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

	/**
	 * Null optional arguments are left out of the form rather than sent as empty values.
	 */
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

				// Added only when the inherited language code is non-null.
				languageCode?.let {
					append("language_code", it)
				}
			})
		}

		// Only the detail text of the parsed response is returned.
		return responseBody.detail
	}

	/**
	 * Same endpoint as register, but password, organization and message are always sent.
	 */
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



}
