package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.phototakingtoolmodule.ImageLocation
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The photo tool (sign, upload, register), the insurance agent and the key/value info. */
class ToolJobsTest : JobsAgainstStandIn(
    """{"/api/photos/photo_collections/": [{"id": 4, "name": "Claim"}, {"id": 5, "name": "Purchase"}],
        "/api/photos/photo_collections/claim/": {"id": 4, "name": "Claim", "photo_types": [{"id": 3, "name": "Front"}]},
        "/api/photos/claim/": [{"id": 1, "photo_collection": 4, "photo_type": 2, "claim": 9, "photo": "http://s3.example/1", "mobile_index": 0}],
        "/api/insurance/agents/7/": {"id": 7, "name": "Ana Novak"},
        "/api/misc/key_value_info/": [{"key": "support_phone", "value": "+386 1 234 56 78"}, {"key": "support_email", "value": "help@example.org"}]}"""
) {

    @Test
    fun photoIsSignedUploadedAndRegistered() = call {
        with(photoTakingToolModule) {
            // The first collection is id 4, the same id the claim configuration reports.
            val collection = getPhotoCollections().first()
            assertEquals(collection.id, getClaimPhotoCollectionConfiguration().id)
            val bytes = byteArrayOf(1, 2, 3)
            // Uploads to claim 9, collection 4, photo type 3, with mobile index 1; the location is
            // a GeoJSON-style Point.
            val photo = uploadPhotoToClaim(9, collection.id!!, 3, "jpg", bytes, ImageLocation("Point", listOf(15.9, 45.8)), "2024-05-01T10:00:00Z", 1)
            // The signing body is stored as a one-item list, so its brackets are stripped before
            // comparing.
            assertEquals("""{"photo_collection":4,"photo_type":3,"claim":9,"file_type":"jpg"}""", stored("/api/photos/sign_s3/claim/").removeSurrounding("[", "]"))
            // the bytes went to the signed URL; the photo is registered at that URL without its query
            assertArrayEquals(bytes, backend.file("/s3/claim/1"))
            assertEquals(backend.baseUrl() + "/s3/claim/1", photo.photo)
            // The registered photo carries collection 4, type 3, claim 9 and mobile index 1.
            assertEquals("4 3 9 1", "${photo.photoCollection} ${photo.photoType} ${photo.claim} ${photo.mobileIndex}")

            // Two photos: the seeded one and the one just uploaded.
            assertEquals(2, getClaimPhotosInPhotoCollection(9, collection.id!!).size)
            assertEquals("photo_collection=4&claim=9", lastQuery())
            // Validation returns status 201 and posts the collection and the claim.
            assertEquals(201, validateClaim(9, collection.id!!))
            assertEquals("""{"photo_collection":4,"claim":9}""", lastBody())
            // deleteClaimPhoto takes an Int, so the id is converted; the answer is 204.
            assertEquals(204, deleteClaimPhoto(photo.id.toInt()))
        }
    }

    @Test
    fun insuranceAgentAndKeyValueInfo() = call {
        // the Java facades' Continuation methods are suspend functions to Kotlin
        // the agent's numeric id reads as the String the pairing takes
        val agent = insuranceAgentModule.getInsuranceAgent("7")
        // Pairing agent 7 stores its id under the key code.
        insuranceAgentModule.pairInsuranceAgent(agent.id!!)
        assertEquals("""[{"code":7}]""", stored("/api/insurance_agent_pair/"))
        insuranceAgentModule.unpairInsuranceAgent()
        // Unpairing leaves nothing stored under the pairing path, so stored gives null.
        assertNull(backend.stored("/api/insurance_agent_pair/"))

        // Both seeded key/value entries come back.
        assertEquals(2, miscModule.getKeyValueInfo().size)
    }
}
