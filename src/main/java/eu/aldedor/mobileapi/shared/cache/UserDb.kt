/*
 * Local cache that stores users, trips and trip tracks in the SQLDelight user database and reads
 * them back as API types. The constructor opens one driver and builds the queries with an adapter
 * set for each table. same() keeps a value as it is, json() stores it as JSON text through
 * jsonSerialization, and intAdapter and floatAdapter widen Int and Float for storage. Each insert
 * and select copies fields to columns one by one, so a column added to a table must also be added
 * to the row type and to both mappings here. After deleteDatabase, this instance's driver is
 * closed.
 */
package eu.aldedor.mobileapi.shared.cache

import app.cash.sqldelight.ColumnAdapter
import eu.aldedor.mobileapi.shared.entity.tripsmodule.AlertPoint
import eu.aldedor.mobileapi.shared.entity.tripsmodule.MapPoint
import eu.aldedor.mobileapi.shared.entity.tripsmodule.Trip
import eu.aldedor.mobileapi.shared.entity.tripsmodule.TripCoordinates
import eu.aldedor.mobileapi.shared.entity.tripsmodule.TripEvent
import eu.aldedor.mobileapi.shared.entity.usermodule.User
import eu.aldedor.mobileapi.shared.network.jsonSerialization
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * The local cache of UserModule and TripsModule: maps users, trips and trip tracks to rows of the
 * user database and back. Values without a column type of their own are stored as JSON text.
 */
class UserDb(private val databaseDriverFactory: DatabaseDriverFactory) {
    /**
     * Created once per UserDb. deleteDatabase closes it, and nothing in this class reopens it.
     */
    private val driver = databaseDriverFactory.createDriver()
    /**
     * Adapters are positional and must follow each Adapter's parameter order. For USER,
     * floatAdapter serves discount, and the two intAdapters serve maxDiscount and
     * unreadMessagesCount. Only userDatabaseQueries is kept from the database object.
     */
    private val queries = UserDatabase(
        driver,
        TRIP.Adapter(same(), json(), json(), json(), json(), json(), json(), json(), json()),
        TRIP_COORDINATES.Adapter(same(), json(), json(), json(), json(), json(), json(), json(), json()),
        USER.Adapter(same(), json(), json(), json(), floatAdapter, intAdapter, intAdapter, json(), json(), same()),
        VEHICLE.Adapter(same(), same(), intAdapter, same(), same(), same(), same(), same(), same(), same(), same(), same(), json()),
    ).userDatabaseQueries

    /**
     * Closes this database and deletes its file; a new UserDb opens a fresh one.
     */
    fun deleteDatabase() {
        // The driver is closed before the factory deletes the file. Any later query through this
        // instance would run on the closed driver.
        driver.close()
        databaseDriverFactory.deleteDatabase()
    }

    /**
     * Passes every User field by position, in the column order of insertOrReplaceUser. Swapping
     * two fields of the same type, such as firstName and lastName, would compile but store each in
     * the other's column.
     */
    fun insertOrReplaceUser(user: User) {
        queries.insertOrReplaceUser(
            user.driverId,
            user.driverToken,
            user.finishedOnboarding,
            user.consentsNotReviewed,
            user.firstName,
            user.lastName,
            user.email,
            user.driverContactEmail,
            user.postalNumber,
            user.city,
            user.address,
            user.phone,
            user.dateOfBirth,
            user.gender,
            user.carLicensePlate,
            user.hasInsurance,
            user.insurance,
            user.insuranceExpirationDate,
            user.insuranceExpirationDateString,
            user.claimsOwnership,
            user.imageUrlSm,
            user.imageUrlMd,
            user.imageUrlLg,
            user.segments,
            user.discount,
            user.maxDiscount,
            user.scraperActive,
            user.insuranceAgentId,
            user.unreadMessagesCount,
            user.qrToken,
            user.alertThreshold,
            user.mobileVersion,
            user.defaultVehicleId,
            user.cpsCode,
            user.cpsContractNumber,
            user.retentionMode,
            user.bic,
            user.creditInstitution,
            user.iban,
            user.lastDiscountClaimDate,
            user.plansToBuyACarSoon
        )
    }

    /**
     * Throws when no user is stored.
     */
    fun selectFirstUser(): User = queries.selectFirstUser().executeAsOne().let {
        with(it) {
            // Rebuilds the User by name from each column. The adapters have already decoded the
            // JSON, Int and Float columns by this point.
            User(
            driverId = driverId,
                driverToken = driverToken,
                finishedOnboarding = finishedOnboarding,
                consentsNotReviewed = consentsNotReviewed,
                firstName = firstName,
                lastName = lastName,
                email = email,
                driverContactEmail = driverContactEmail,
                postalNumber = postalNumber,
                city = city,
                address = address,
                phone = phone,
                dateOfBirth = dateOfBirth,
                gender = gender,
                carLicensePlate = carLicensePlate,
                hasInsurance = hasInsurance,
                insurance = insurance,
                insuranceExpirationDate = insuranceExpirationDate,
                insuranceExpirationDateString = insuranceExpirationDateString,
                claimsOwnership = claimsOwnership,
                imageUrlSm = imageUrlSm,
                imageUrlMd = imageUrlMd,
                imageUrlLg = imageUrlLg,
                segments = segments,
                discount = discount,
                maxDiscount = maxDiscount,
                scraperActive = scraperActive,
                insuranceAgentId = insuranceAgentId,
                unreadMessagesCount = unreadMessagesCount,
                qrToken = qrToken,
                alertThreshold = alertThreshold,
                mobileVersion = mobileVersion,
                defaultVehicleId = defaultVehicleId,
                cpsCode = cpsCode,
                cpsContractNumber = cpsContractNumber,
                retentionMode = retentionMode,
                bic = bic,
                creditInstitution = creditInstitution,
                iban = iban,
                lastDiscountClaimDate = lastDiscountClaimDate,
                plansToBuyACarSoon = plansToBuyACarSoon
            )
        }
    }

    fun removeAllUsers() {
        queries.removeAllUsers()
    }

    /**
     * executeAsOneOrNull gives null when no trip has the id, so a miss returns null instead of
     * throwing as selectFirstUser does.
     */
    fun selectTripById(id: Long): Trip? = queries.selectTripById(id).executeAsOneOrNull()?.toTrip()

    fun removeTripById(id: Long) {
        queries.removeTripById(id)
    }

    /**
     * Loads every row into memory at once; selectAllTripsWithOffset reads a single slice instead.
     */
    fun selectAllTrips(): List<Trip> = queries.selectAllTrips().executeAsList().map { it.toTrip() }

    /**
     * limit and offset go straight to the query. For example, limit 20 and offset 40 asks for the
     * third block of 20 rows in the query's order.
     */
    fun selectAllTripsWithOffset(limit: Long, offset: Long): List<Trip> =
        queries.selectAllTripsWithOffset(limit, offset).executeAsList().map { it.toTrip() }

    /**
     * Like insertOrReplaceUser, the fields are positional and must follow the TRIP column order.
     * List and object fields reach the database as JSON text through the json() adapters.
     */
    fun insertOrReplaceTrip(trip: Trip) {
        queries.insertOrReplaceTrip(
            trip.id,
            trip.analysisError,
            trip.analyzedAtEpoch,
            trip.averageFuelConsumption,
            trip.createdAtEpoch,
            trip.endTimeEpoch,
            trip.filename,
            trip.name,
            trip.startTime,
            trip.endTime,
            trip.processed,
            trip.startTimeEpoch,
            trip.tags,
            trip.userTags,
            trip.tripData,
            trip.roadTypes,
            trip.messages,
            trip.scoring,
            trip.startLocality,
            trip.endLocality,
            trip.staticMapUrl,
            trip.alertsCounts,
            trip.co2,
            trip.tripScoreId
        )
    }

    fun removeAllTrips() {
        queries.removeAllTrips()
    }

    fun removeAllTripCoordinates() {
        queries.removeAllTripCoordinates()
    }

    /**
     * id is widened to Long for the query, so only values in the Int range can be given here.
     */
    fun removeAllTripsWhereIdIsLessOrEqualTo(id: Int) {
        queries.removeAllTripsWhereIdIsLessOrEqualTo(id.toLong())
    }

    /**
     * This parameter list puts processed before matched, unlike the table. The named arguments
     * below map each list to its own column, so the two orders cannot mix up.
     */
    fun insertOrReplaceTripCoordinates(
        tripId: Long,
        rawPoints: List<MapPoint>?,
        processedPoints: List<MapPoint>?,
        matchedPoints: List<MapPoint>?,
        rawAlerts: List<AlertPoint>?,
        processedAlerts: List<AlertPoint>?,
        matchedAlerts: List<AlertPoint>?,
        processedEvents: List<TripEvent>?,
        matchedEvents: List<TripEvent>?,
    ) {
        // Note the renames here: processedEvents goes to processedTripEvents, and matchedEvents
        // goes to matchedTripEvents.
        queries.insertOrReplaceTripCoordinates(
            tripId = tripId,
            rawPoints = rawPoints,
            matchedPoints = matchedPoints,
            processedPoints = processedPoints,
            rawAlerts = rawAlerts,
            matchedAlerts = matchedAlerts,
            processedAlerts = processedAlerts,
            matchedTripEvents = matchedEvents,
            processedTripEvents = processedEvents,
        )
    }

    /**
     * Splits one row into raw, processed and matched details. Raw is built from points and alerts
     * only, since the table has no raw events, and a missing row gives null.
     */
    fun selectTripCoordinatesByTripId(tripId: Long): TripCoordinates? =
        queries.selectTripCoordinatesByTripId(tripId).executeAsOneOrNull()?.let {
            TripCoordinates(
                raw = TripCoordinates.TripCoordinatesDetails(it.rawPoints, it.rawAlerts),
                processed = TripCoordinates.TripCoordinatesDetails(it.processedPoints, it.processedAlerts, it.processedTripEvents),
                matched = TripCoordinates.TripCoordinatesDetails(it.matchedPoints, it.matchedAlerts, it.matchedTripEvents),
            )
        }

    /**
     * Copies each field from the row to Trip by name. It must stay in step with
     * insertOrReplaceTrip so that a stored trip reads back with the same values.
     */
    private fun TRIP.toTrip() = Trip(
        id = id,
        analysisError = analysisError,
        analyzedAtEpoch = analyzedAtEpoch,
        averageFuelConsumption = averageFuelConsumption,
        createdAtEpoch = createdAtEpoch,
        endTimeEpoch = endTimeEpoch,
        filename = filename,
        name = name,
        startTime = startTime,
        endTime = endTime,
        processed = processed,
        startTimeEpoch = startTimeEpoch,
        tags = tags,
        userTags = userTags,
        tripData = tripData,
        roadTypes = roadTypes,
        messages = messages,
        scoring = scoring,
        startLocality = startLocality,
        endLocality = endLocality,
        staticMapUrl = staticMapUrl,
        alertsCounts = alertsCounts,
        co2 = co2,
        tripScoreId = tripScoreId
    )

    private companion object {
        // Identity adapter for columns stored in their Kotlin type, such as the Long ids.
        fun <T : Any> same(): ColumnAdapter<T, T> = object : ColumnAdapter<T, T> {
            override fun decode(databaseValue: T): T = databaseValue
            override fun encode(value: T): T = value
        }

        // reified T lets decodeFromString and encodeToString find the serializer for T at each
        // call site. In the constructor, T is inferred from the Adapter parameter, so each column
        // gets its own serializer. Text that does not decode as T throws.
        inline fun <reified T : Any> json(): ColumnAdapter<T, String> = object : ColumnAdapter<T, String> {
            override fun decode(databaseValue: String): T = jsonSerialization.decodeFromString(databaseValue)
            override fun encode(value: T): String = jsonSerialization.encodeToString(value)
        }

        val intAdapter: ColumnAdapter<Int, Long> = object : ColumnAdapter<Int, Long> {
            // toInt keeps only the low 32 bits, so a stored 4294967297 reads back as 1.
            override fun decode(databaseValue: Long): Int = databaseValue.toInt()
            override fun encode(value: Int): Long = value.toLong()
        }

        val floatAdapter: ColumnAdapter<Float, Double> = object : ColumnAdapter<Float, Double> {
            // Widening on write is exact, but the Double holds the float's binary value. For
            // example, 0.1f is written as about 0.10000000149011612 and reads back as 0.1f.
            override fun decode(databaseValue: Double): Float = databaseValue.toFloat()
            override fun encode(value: Float): Double = value.toDouble()
        }
    }
}
