package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.usermodule.Consent
import eu.aldedor.mobileapi.shared.entity.usermodule.Segment
import eu.aldedor.mobileapi.shared.entity.usermodule.VehicleInstance
import eu.aldedor.mobileapi.shared.entity.usermodule._User_

import io.ktor.client.request.get
import io.ktor.client.request.parameter

class _UserModule_ : _BaseModule_() {
    /**
     * Get the details of the current user
     */
    suspend fun fetchUser(): _User_ {
        val httpClient = getHttpClient()
        val url = "$baseUrl/api/mobile/user/"

        val user = httpClient.get<_User_>(url) {}

        // Runs on every fetch before the caller receives the user, so each call passes the user to
        // handleUserData again.
        handleUserData(user)

        return user
    }

    /**
     * Fetch all Consents
     */
    suspend fun fetchConsents(): List<Consent> {
        val httpClient = getHttpClient()
        val url = "$baseUrl/api/consents/"

        // The response body is decoded as the declared return type, List<Consent>.
        return httpClient.get(url) {}
    }

    /**
     * Fetch all Segments
     */
    suspend fun getAllSegments(isTag: Boolean?): Paged<Segment> {
        val httpClient = getHttpClient()
        val url = "$baseUrl/api/segments/"

        return httpClient.get(url) {
            // A null isTag leaves the is_tag parameter out entirely rather than sending it, so the
            // request carries no tag filter.
            if (null != isTag) {
                parameter("is_tag", isTag)
            }
        }
    }

    /**
     * Fetch all vehicle instances
     */
    suspend fun getAllVehicles(): Paged<VehicleInstance> {
        val httpClient = getHttpClient()
        val url = "$baseUrl/api/drivers/vehicles/"

        return httpClient.get(url) {}
    }
}
