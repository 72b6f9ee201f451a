/*
 * Wraps the photo endpoints of a REST API as suspend calls, with the same set of operations for
 * two kinds of owner: claims and user shields. Each call builds a URL from _BaseModule_.baseUrl
 * and sends it through the inherited httpClient, and the declared type of the result picks what
 * the response is decoded into. Writes send a JSON object built field by field; reads send query
 * parameters or nothing. uploadPhotoToS3 is the one exception: it PUTs raw bytes to a full URL
 * given by the caller and ignores the base URL.
 */
package eu.aldedor.mobileapi.shared.network

import eu.aldedor.mobileapi.shared.entity.phototakingtoolmodule.ImageLocation
import eu.aldedor.mobileapi.shared.entity.phototakingtoolmodule.Photo
import eu.aldedor.mobileapi.shared.entity.phototakingtoolmodule.PhotoCollection
import eu.aldedor.mobileapi.shared.entity.phototakingtoolmodule.UploadUrl

import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The engine configuration block is passed unchanged to _BaseModule_; this class adds no state of
 * its own.
 */
public class _PhotoTakingToolModule_(
    block: HttpClientEngineConfig.() -> Unit = {}
) : _BaseModule_(block) {

    public suspend fun assignClaimPhotoToPhotoCollection(
        photoCollection: Int,
        photoType: Int,
        claim: Int,
        fileType: String,
        photoUrl: String,
        location: ImageLocation,
        recordedAt: String,
        mobileIndex: Int
    ): Photo {
        // post infers its type argument from the declared Photo type, so changing this val's type
        // changes how the response body is decoded.
        val responseBody: Photo = httpClient.post("${_BaseModule_.baseUrl}/api/photos/claim/") {
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                // Integer identifiers go in as JSON numbers and strings as JSON strings; the
                // snake_case keys must match what the server expects.
                put("photo_collection", photoCollection)
                put("photo_type", photoType)
                put("claim", claim)
                put("file_type", fileType)
                put("photo_url", photoUrl)
                // The location is sent as an encoded JSON string, not as a nested object
                put("location", Json.encodeToString(location))
                put("recorded_at", recordedAt)
                put("mobile_index", mobileIndex)
            }
        }

        return responseBody
    }

    public suspend fun assignUserShieldPhotoToPhotoCollection(
        photoCollection: Int,
        photoType: Int,
        userShield: Int,
        fileType: String,
        photoUrl: String,
        location: ImageLocation,
        recordedAt: String,
        mobileIndex: Int
    ): Photo {
        // Same request as assignClaimPhotoToPhotoCollection, but sent to the user_shield path with
        // a user_shield key in place of claim.
        val responseBody: Photo = httpClient.post("${_BaseModule_.baseUrl}/api/photos/user_shield/") {
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                put("photo_collection", photoCollection)
                put("photo_type", photoType)
                put("user_shield", userShield)
                put("file_type", fileType)
                put("photo_url", photoUrl)
                // The location is sent as an encoded JSON string, not as a nested object
                put("location", Json.encodeToString(location))
                put("recorded_at", recordedAt)
                put("mobile_index", mobileIndex)
            }
        }

        return responseBody
    }

    public suspend fun deleteClaimPhoto(photoId: Int): HttpResponse {
        // The id is put into the path with a trailing slash, e.g. photoId 17 gives
        // /api/photos/claim/17/, and the raw response comes back so the caller can read its
        // status.
        val response: HttpResponse = httpClient.delete("${_BaseModule_.baseUrl}/api/photos/claim/$photoId/")

        return response
    }

    public suspend fun deleteUserShieldPhoto(photoId: Int): HttpResponse {
        // Mirrors deleteClaimPhoto for the user_shield path.
        val response: HttpResponse = httpClient.delete("${_BaseModule_.baseUrl}/api/photos/user_shield/$photoId/")

        return response
    }

    public suspend fun getClaimPhotoCollectionConfiguration(): PhotoCollection {
        // Has no parameters and reads the claim collection configuration as a single
        // PhotoCollection, not a list.
        val responseBody: PhotoCollection =
            httpClient.get("${_BaseModule_.baseUrl}/api/photos/photo_collections/claim/")

        return responseBody
    }

    public suspend fun getClaimPhotosInPhotoCollection(
        photoCollection: Int,
        claim: Int
    ): List<Photo> {
        // The filters go in the query string; for example photoCollection 3 and claim 42 give
        // /api/photos/claim/?photo_collection=3&claim=42.
        val responseBody: List<Photo> = httpClient.get("${_BaseModule_.baseUrl}/api/photos/claim/") {
            parameter("photo_collection", photoCollection)
            parameter("claim", claim)
        }

        return responseBody
    }

    public suspend fun getClaimUploadUrl(
        photoCollection: Int,
        photoType: Int,
        claim: Int,
        fileType: String
    ): UploadUrl {
        // Sends the same first four fields as the claim assignment call, without photo_url,
        // location, recorded_at or mobile_index, and decodes the answer as an UploadUrl.
        val responseBody: UploadUrl = httpClient.post("${_BaseModule_.baseUrl}/api/photos/sign_s3/claim/") {
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                put("photo_collection", photoCollection)
                put("photo_type", photoType)
                put("claim", claim)
                put("file_type", fileType)
            }
        }

        return responseBody
    }

    public suspend fun getPhotoCollections(): List<PhotoCollection> {
        // Unlike the claim and purchase getters, this one decodes a list of every collection the
        // endpoint returns.
        val responseBody: List<PhotoCollection> =
            httpClient.get("${_BaseModule_.baseUrl}/api/photos/photo_collections/")

        return responseBody
    }

    public suspend fun getPurchasePhotoCollectionConfiguration(): PhotoCollection {
        val responseBody: PhotoCollection =
            httpClient.get("${_BaseModule_.baseUrl}/api/photos/photo_collections/purchase/")

        return responseBody
    }

    public suspend fun getUserShieldPhotosInPhotoCollection(
        photoCollection: Int,
        userShield: Int
    ): List<Photo> {
        // Same query-string filtering as getClaimPhotosInPhotoCollection, keyed by user_shield.
        val responseBody: List<Photo> = httpClient.get("${_BaseModule_.baseUrl}/api/photos/user_shield/") {
            parameter("photo_collection", photoCollection)
            parameter("user_shield", userShield)
        }

        return responseBody
    }

    public suspend fun getUserShieldUploadUrl(
        photoCollection: Int,
        photoType: Int,
        userShield: Int,
        fileType: String
    ): UploadUrl {
        // The user_shield counterpart of getClaimUploadUrl.
        val responseBody: UploadUrl = httpClient.post("${_BaseModule_.baseUrl}/api/photos/sign_s3/user_shield/") {
            contentType(ContentType.Application.Json)
            body = buildJsonObject {
                put("photo_collection", photoCollection)
                put("photo_type", photoType)
                put("user_shield", userShield)
                put("file_type", fileType)
            }
        }

        return responseBody
    }

    // Uploads through a freshly created client instead of the module's shared one
    public suspend fun uploadPhotoToS3(
        url: String,
        bytes: ByteArray
    ): HttpResponse {
        // The client is built with an empty configuration, so nothing from this module's engine
        // block or base URL applies to the upload.
        val client = HttpClient {}
        // The finally block closes the temporary client whether the PUT returns or throws.
        val response: HttpResponse = try {
            client.put<HttpResponse>(url) {
                // Every upload is labelled image/jpeg, and the byte array goes out as the raw body
                // with no JSON wrapping.
                contentType(ContentType.Image.JPEG)
                body = bytes
            }
        } finally {
            client.close()
        }

        return response
    }

    public suspend fun validateClaim(
        photoCollection: Int,
        claim: Int
    ): HttpResponse {
        // Posts just the collection and claim ids and hands back the raw response instead of a
        // decoded body.
        val response: HttpResponse =
            httpClient.post("${_BaseModule_.baseUrl}/api/photos/photo_collections/validate_claim/") {
                contentType(ContentType.Application.Json)
                body = buildJsonObject {
                    put("photo_collection", photoCollection)
                    put("claim", claim)
                }
            }

        return response
    }

    public suspend fun validateUserShield(
        photoCollection: Int,
        userShield: Int
    ): HttpResponse {
        // Same as validateClaim, with a user_shield key and its own validate path.
        val response: HttpResponse =
            httpClient.post("${_BaseModule_.baseUrl}/api/photos/photo_collections/validate_user_shield/") {
                contentType(ContentType.Application.Json)
                body = buildJsonObject {
                    put("photo_collection", photoCollection)
                    put("user_shield", userShield)
                }
            }

        return response
    }
}
