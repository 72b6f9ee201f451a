package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.usermodule.Gender
import eu.aldedor.mobileapi.shared.entity.usermodule.Generation
import eu.aldedor.mobileapi.shared.entity.usermodule.Profile
import eu.aldedor.mobileapi.shared.entity.usermodule._Profile_

import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.request.delete
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

/**
 * user settings module
 *
 */
class _UserSettingsModule_ (
  block: HttpClientEngineConfig.() -> Unit = {}): _BaseModule_(block){

    /**
    * Retrieve user personal settings
    * 
    */
  suspend fun getProfile(): _Profile_ {
    return httpClient.get<_Profile_>(baseUrl + "/api/drivers/account/")
  }

    /**
    * Update user personal data
    *
    * Update drivers account settings
    * @param    profile
    * 
    */
  suspend fun updateProfile(profile: Profile){
    return httpClient.post<Unit>(baseUrl + "/api/drivers/account/"){
      contentType(ContentType.Application.Json)
      // The public Profile is converted to _Profile_ because the body is encoded with the
      // _Profile_ serializer, so the JSON matches what getProfile reads from the same endpoint.
      body = Json.encodeToJsonElement(serializer<_Profile_>(), _Profile_.fromPublic(profile))
    }
  }

    /**
    * Retrieve genders
    *
    * Retrieve gender record types
    * 
    */
  suspend fun getGenders(): Paged<Gender> {
    // Genders come wrapped in Paged, while age divisions below are read as a plain list.
    return httpClient.get<Paged<Gender>>(baseUrl + "/api/genders/")
  }

    /**
    * Retrieve age divisions
    *
    * Retrieve age_divisions record types
    * 
    */
  suspend fun getGenerations(): List<Generation> {
    return httpClient.get<List<Generation>>(baseUrl + "/api/age_divisions/")
  }

    /**
    * Upload image
    *
    * This provides ability to upload profile image
    * @param    imageData
    * @param    name
    * @param    mimeType
    * 
    */
  suspend fun uploadImage(imageData: ByteArray
    , 
    name: String
    , 
    mimeType: String?
){
    val formData = formData {
        append("image", imageData, Headers.build {
            // The part carries a Content-Type only when mimeType is given; with null it is left
            // out.
            if (mimeType != null) append(HttpHeaders.ContentType, mimeType)
            // The file name sent with the image part is taken from name as given.
            append(HttpHeaders.ContentDisposition, "filename=${name}")
        })
    }
    return httpClient.submitFormWithBinaryData<Unit>(baseUrl + "/api/drivers/profile/image/", formData)
  }

    /**
    * Delete image
    *
    * This provides ability to delete profile image
    * 
    */
  suspend fun deleteImage(){
    // Same path the upload posts to.
    return httpClient.delete<Unit>(baseUrl + "/api/drivers/profile/image/")
  }
}
