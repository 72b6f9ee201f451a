/*
 * Wraps a single _PhotoTakingToolModule_ client and exposes photo-collection calls for claims and
 * user shields. Each upload runs three steps in order: request an upload URL, send the bytes to
 * it, then register the photo under that URL minus its query. Validate and delete calls return
 * only the response's status value.
 */
package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.phototakingtoolmodule.ImageLocation
import eu.aldedor.mobileapi.shared.entity.phototakingtoolmodule.Photo
import eu.aldedor.mobileapi.shared.network._PhotoTakingToolModule_

class PhotoTakingToolModule {
    private val api = _PhotoTakingToolModule_()
    suspend fun getClaimPhotoCollectionConfiguration() = api.getClaimPhotoCollectionConfiguration()
    suspend fun getPurchasePhotoCollectionConfiguration() = api.getPurchasePhotoCollectionConfiguration()
    suspend fun getPhotoCollections() = api.getPhotoCollections()
    /**
     * Parameters arrive claim-first, but the api call takes the collection id first; every claim
     * and user-shield call below swaps them the same way.
     */
    suspend fun validateClaim(claimId: Int, photoCollectionId: Int) = api.validateClaim(photoCollectionId, claimId).status.value
    /**
     * Returns the Photo from the assign call; a throwing step stops the later ones, so a failed
     * assignment leaves the already uploaded bytes in place.
     */
    suspend fun uploadPhotoToClaim(claimId: Int, photoCollectionId: Int, photoTypeId: Int, fileName: String, bytes: ByteArray, location: ImageLocation, description: String, orderIndex: Int): Photo {
        val uploadUrl = api.getClaimUploadUrl(photoCollectionId, photoTypeId, claimId, fileName)
        api.uploadPhotoToS3(uploadUrl.url, bytes)
        // The upload URL without its query string is the stored file location
        val s3FileUrl = uploadUrl.url.substring(0, uploadUrl.url.indexOf("?"))
        return api.assignClaimPhotoToPhotoCollection(photoCollectionId, photoTypeId, claimId, fileName, s3FileUrl, location, description, orderIndex)
    }
    suspend fun deleteClaimPhoto(photoId: Int) = api.deleteClaimPhoto(photoId).status.value
    suspend fun getClaimPhotosInPhotoCollection(claimId: Int, photoCollectionId: Int) = api.getClaimPhotosInPhotoCollection(photoCollectionId, claimId)
    suspend fun validateUserShield(userShieldId: Int, photoCollectionId: Int) = api.validateUserShield(photoCollectionId, userShieldId).status.value
    /**
     * Same three-step sequence as the claim upload, keyed by a user shield id.
     */
    suspend fun uploadPhotoToUserShield(userShieldId: Int, photoCollectionId: Int, photoTypeId: Int, fileName: String, bytes: ByteArray, location: ImageLocation, description: String, orderIndex: Int): Photo {
        val uploadUrl = api.getUserShieldUploadUrl(photoCollectionId, photoTypeId, userShieldId, fileName)
        api.uploadPhotoToS3(uploadUrl.url, bytes)
        // The upload URL without its query string is the stored file location
        val s3FileUrl = uploadUrl.url.substring(0, uploadUrl.url.indexOf("?"))
        return api.assignUserShieldPhotoToPhotoCollection(photoCollectionId, photoTypeId, userShieldId, fileName, s3FileUrl, location, description, orderIndex)
    }
    suspend fun deleteUserShieldPhoto(photoId: Int) = api.deleteUserShieldPhoto(photoId).status.value
    suspend fun getUserShieldPhotosInPhotoCollection(userShieldId: Int, photoCollectionId: Int) = api.getUserShieldPhotosInPhotoCollection(photoCollectionId, userShieldId)
}
