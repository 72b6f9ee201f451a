/*
 * Suspending wrapper over _ParentalControlModule_ for supervisions, geofences, QR codes and
 * tracking. Each method hands its arguments to the matching api call. The delete and record
 * methods drop the result, and supervisionToggleTracking returns only the HTTP status code of the
 * response. The other methods return the api result unchanged, and failures of any api call
 * propagate to the caller.
 */
package eu.aldedor.mobileapi.shared

import eu.aldedor.mobileapi.shared.entity.Paged
import eu.aldedor.mobileapi.shared.entity.parentalcontrolmodule.Geofence
import eu.aldedor.mobileapi.shared.entity.parentalcontrolmodule.QrCode
import eu.aldedor.mobileapi.shared.entity.parentalcontrolmodule.Stats
import eu.aldedor.mobileapi.shared.entity.parentalcontrolmodule.Supervision
import eu.aldedor.mobileapi.shared.entity.parentalcontrolmodule.SupervisionRecord
import eu.aldedor.mobileapi.shared.network._ParentalControlModule_

class ParenalControlModule {

    private val api = _ParentalControlModule_()

    /**
     * Who switched the tracking of a supervision off; its name is sent as the disabler parameter.
     */
    enum class DISABLER {
        // A null disabler in supervisionToggleTracking sends neither of these two values.
        MASTER, SLAVE
    }

    suspend fun createGeofence(geofence: Geofence): Geofence = api.createGeofence(geofence)

    /**
     * supervision defaults to null, so a supervision can be created from the QR code alone.
     * Because the defaulted parameter comes first, qrCode must then be passed by name.
     */
    suspend fun createSupervision(supervision: Supervision? = null, qrCode: String): Supervision =
        api.createSupervision(supervision, qrCode)

    /**
     * Returns Unit, so the api result is dropped; a failure shows only as a thrown exception.
     */
    suspend fun deleteGeofence(geofenceId: Long) {
        api.deleteGeofence(geofenceId)
    }

    suspend fun deleteSupervision(supervisionId: Long) {
        api.deleteSupervision(supervisionId)
    }

    suspend fun generateQrCode(): QrCode = api.generateQrCode()

    suspend fun getGeofence(geofenceId: Long): Geofence = api.getGeofence(geofenceId)

    /**
     * search defaults to the empty string rather than null, so a value is always passed; pageSize
     * and page have no default.
     */
    suspend fun getGeofences(search: String = "", pageSize: Int, page: Int): Paged<Geofence> =
        api.getGeofences(search, pageSize, page)

    suspend fun getMasters(pageSize: Int, page: Int): Paged<Supervision> = api.getMasters(pageSize, page)

    suspend fun getQrCodes(): Paged<QrCode> = api.getQrCodes()

    suspend fun getSlaves(pageSize: Int, page: Int): Paged<Supervision> = api.getSlaves(pageSize, page)

    suspend fun getSupervision(supervisionId: Long): Supervision = api.getSupervision(supervisionId)

    suspend fun getSupervisionStats(supervisionId: Long): Stats = api.getSupervisionStats(supervisionId)

    /**
     * Same defaults as getGeofences: an empty search string and required paging values.
     */
    suspend fun getSupervisions(search: String = "", pageSize: Int, page: Int): Paged<Supervision> =
        api.getSupervisions(search, pageSize, page)

    /**
     * As with the delete methods, the api result is dropped.
     */
    suspend fun recordSupervision(record: SupervisionRecord) {
        api.recordSupervision(record)
    }

    /**
     * Returns the HTTP status code of the response.
     */
    suspend fun supervisionToggleTracking(supervisionId: Long, tracking: Boolean, disabler: DISABLER? = null): Int =
        api.supervisionToggleTracking(supervisionId, tracking, disabler).status.value

    suspend fun updateGeofence(geofence: Geofence): Geofence = api.updateGeofence(geofence)

    suspend fun updateSupervision(supervision: Supervision): Supervision = api.updateSupervision(supervision)
}
