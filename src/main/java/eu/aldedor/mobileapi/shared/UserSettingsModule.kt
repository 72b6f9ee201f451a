/*
 * Suspending access to the profile, the gender and generation lists and the profile image through
 * _UserSettingsModule_. getProfile and getGenders reshape the api result. The other methods pass
 * the result through or drop it.
 */
package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.usermodule.Gender
import eu.aldedor.mobileapi.shared.entity.usermodule.Generation
import eu.aldedor.mobileapi.shared.entity.usermodule.Profile
import eu.aldedor.mobileapi.shared.network._UserSettingsModule_

class UserSettingsModule {

    private val api = _UserSettingsModule_()

    /**
     * The wire profile is handed out in its public form.
     */
    suspend fun getProfile(): Profile = api.getProfile().toPublic()

    /**
     * Returns Unit; the api result is dropped, so failure shows only as an exception.
     */
    suspend fun updateProfile(profile: Profile) {
        api.updateProfile(profile)
    }

    /**
     * Only the results of the page are returned.
     */
    suspend fun getGenders(): List<Gender> = api.getGenders().results

    suspend fun getGenerations(): List<Generation> = api.getGenerations()

    /**
     * mimeType defaults to null; the bytes and name are passed on as given.
     */
    suspend fun uploadImage(imageData: ByteArray, name: String, mimeType: String? = null) {
        api.uploadImage(imageData, name, mimeType)
    }

    suspend fun deleteImage() {
        api.deleteImage()
    }
}
