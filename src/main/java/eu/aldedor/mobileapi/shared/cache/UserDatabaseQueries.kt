/*
 * Keeps a local cache of a driver's profile, vehicles, trips and trip coordinate data in four SQL
 * tables (USER, VEHICLE, TRIP, TRIP_COORDINATES), all reached through one SqlDriver. Reads return
 * SQLDelight Query objects whose row mappers take columns by position from a cursor. They turn the
 * stored Long, Double or String values back into Kotlin types through the per-table adapters, then
 * pass them to a caller's mapper or a row constructor. Writes bind parameters through the same
 * adapters in the opposite direction, run a DELETE or INSERT OR REPLACE, and then call
 * notifyQueries with the one table they changed. Each query class registers its listener under
 * that same table name, so a write re-runs only the live queries on its own table. Because the
 * class extends TransacterImpl, callers can group several of these writes in one transaction.
 */
package eu.aldedor.mobileapi.shared.cache

import app.cash.sqldelight.Query
import app.cash.sqldelight.Query.Listener
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement

import eu.aldedor.mobileapi.shared.entity.tripsmodule.AlertPoint
import eu.aldedor.mobileapi.shared.entity.tripsmodule.AlertsCounts
import eu.aldedor.mobileapi.shared.entity.tripsmodule.CO2
import eu.aldedor.mobileapi.shared.entity.tripsmodule.MapPoint
import eu.aldedor.mobileapi.shared.entity.tripsmodule.RoadTypes
import eu.aldedor.mobileapi.shared.entity.tripsmodule.TripData
import eu.aldedor.mobileapi.shared.entity.tripsmodule.TripEvent
import eu.aldedor.mobileapi.shared.entity.tripsmodule.TripMessage
import eu.aldedor.mobileapi.shared.entity.tripsmodule.TripScoring
import eu.aldedor.mobileapi.shared.entity.usermodule.AlertThreshold
import eu.aldedor.mobileapi.shared.entity.usermodule.Gender
import eu.aldedor.mobileapi.shared.entity.usermodule.MobileVersion
import eu.aldedor.mobileapi.shared.entity.usermodule.VehicleModel

/**
 * Each adapter converts between a column's stored form and its Kotlin type. Readers call decode
 * and writers call encode on the same adapter. Changing an adapter's format therefore changes how
 * every existing row of that column is read back, including rows written before the change.
 */
public class UserDatabaseQueries(
  driver: SqlDriver,
  internal val USERAdapter: USER.Adapter,
  internal val VEHICLEAdapter: VEHICLE.Adapter,
  internal val TRIPAdapter: TRIP.Adapter,
  internal val TRIP_COORDINATESAdapter: TRIP_COORDINATES.Adapter
) : TransacterImpl(driver) {
  /**
   * The SQL is SELECT *, so cursor indices 0 to 40 follow the USER table's column order, and they
   * line up with the column list in insertOrReplaceUser. Every column is read as nullable: a NULL
   * column reaches the mapper as null and its adapter is skipped through ?.let. Column 24 is read
   * as a Double and narrowed with toFloat for discount. If no user has the given driverId, the
   * query yields no row.
   */
  public fun <T : Any> selectUserById(driverId: Long, mapper: (
    driverId: Long?,
    driverToken: String?,
    finishedOnboarding: Boolean?,
    consentsNotReviewed: List<Long>?,
    firstName: String?,
    lastName: String?,
    email: String?,
    driverContactEmail: String?,
    postalNumber: String?,
    city: String?,
    address: String?,
    phone: String?,
    dateOfBirth: String?,
    gender: Gender?,
    carLicensePlate: String?,
    hasInsurance: Boolean?,
    insurance: String?,
    insuranceExpirationDate: Double?,
    insuranceExpirationDateString: String?,
    claimsOwnership: Boolean?,
    imageUrlSm: String?,
    imageUrlMd: String?,
    imageUrlLg: String?,
    segments: List<String>?,
    discount: Float?,
    maxDiscount: Int?,
    scraperActive: Boolean?,
    insuranceAgentId: Long?,
    unreadMessagesCount: Int?,
    qrToken: String?,
    alertThreshold: AlertThreshold?,
    mobileVersion: MobileVersion?,
    defaultVehicleId: Long?,
    cpsCode: String?,
    cpsContractNumber: String?,
    retentionMode: Boolean?,
    bic: String?,
    creditInstitution: String?,
    iban: String?,
    lastDiscountClaimDate: String?,
    plansToBuyACarSoon: Boolean?
  ) -> T): Query<T> = SelectUserByIdQuery(driverId) { cursor ->
    mapper(
      cursor.getLong(0)?.let { USERAdapter.driverIdAdapter.decode(it) },
      cursor.getString(1),
      cursor.getBoolean(2),
      cursor.getString(3)?.let { USERAdapter.consentsNotReviewedAdapter.decode(it) },
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13)?.let { USERAdapter.genderAdapter.decode(it) },
      cursor.getString(14),
      cursor.getBoolean(15),
      cursor.getString(16),
      cursor.getDouble(17),
      cursor.getString(18),
      cursor.getBoolean(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getString(23)?.let { USERAdapter.segmentsAdapter.decode(it) },
      cursor.getDouble(24)?.toFloat(),
      cursor.getLong(25)?.let { USERAdapter.maxDiscountAdapter.decode(it) },
      cursor.getBoolean(26),
      cursor.getLong(27),
      cursor.getLong(28)?.let { USERAdapter.unreadMessagesCountAdapter.decode(it) },
      cursor.getString(29),
      cursor.getString(30)?.let { USERAdapter.alertThresholdAdapter.decode(it) },
      cursor.getString(31)?.let { USERAdapter.mobileVersionAdapter.decode(it) },
      cursor.getLong(32)?.let { USERAdapter.defaultVehicleIdAdapter.decode(it) },
      cursor.getString(33),
      cursor.getString(34),
      cursor.getBoolean(35),
      cursor.getString(36),
      cursor.getString(37),
      cursor.getString(38),
      cursor.getString(39),
      cursor.getBoolean(40)
    )
  }

  /**
   * Passes the USER constructor as the mapper, so each row becomes a USER built from the same 41
   * values, in the same order, as the mapper above.
   */
  public fun selectUserById(driverId: Long): Query<USER> = selectUserById(driverId, ::USER)

  /**
   * Maps rows exactly as selectUserById does, but it has no parameter to bind, so it uses the
   * Query factory instead of a dedicated query class. The table list "USER" still attaches
   * listeners, so any user insert or delete makes it run again. LIMIT 1 caps the result at one
   * row, and an empty table gives no row.
   */
  public fun <T : Any> selectFirstUser(mapper: (
    driverId: Long?,
    driverToken: String?,
    finishedOnboarding: Boolean?,
    consentsNotReviewed: List<Long>?,
    firstName: String?,
    lastName: String?,
    email: String?,
    driverContactEmail: String?,
    postalNumber: String?,
    city: String?,
    address: String?,
    phone: String?,
    dateOfBirth: String?,
    gender: Gender?,
    carLicensePlate: String?,
    hasInsurance: Boolean?,
    insurance: String?,
    insuranceExpirationDate: Double?,
    insuranceExpirationDateString: String?,
    claimsOwnership: Boolean?,
    imageUrlSm: String?,
    imageUrlMd: String?,
    imageUrlLg: String?,
    segments: List<String>?,
    discount: Float?,
    maxDiscount: Int?,
    scraperActive: Boolean?,
    insuranceAgentId: Long?,
    unreadMessagesCount: Int?,
    qrToken: String?,
    alertThreshold: AlertThreshold?,
    mobileVersion: MobileVersion?,
    defaultVehicleId: Long?,
    cpsCode: String?,
    cpsContractNumber: String?,
    retentionMode: Boolean?,
    bic: String?,
    creditInstitution: String?,
    iban: String?,
    lastDiscountClaimDate: String?,
    plansToBuyACarSoon: Boolean?
  ) -> T): Query<T> = Query(-1_535_708_578, arrayOf("USER"), driver, "UserDatabase.sq",
      "selectFirstUser", "SELECT * FROM USER LIMIT 1", mapper = { cursor ->
    mapper(
      cursor.getLong(0)?.let { USERAdapter.driverIdAdapter.decode(it) },
      cursor.getString(1),
      cursor.getBoolean(2),
      cursor.getString(3)?.let { USERAdapter.consentsNotReviewedAdapter.decode(it) },
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13)?.let { USERAdapter.genderAdapter.decode(it) },
      cursor.getString(14),
      cursor.getBoolean(15),
      cursor.getString(16),
      cursor.getDouble(17),
      cursor.getString(18),
      cursor.getBoolean(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getString(23)?.let { USERAdapter.segmentsAdapter.decode(it) },
      cursor.getDouble(24)?.toFloat(),
      cursor.getLong(25)?.let { USERAdapter.maxDiscountAdapter.decode(it) },
      cursor.getBoolean(26),
      cursor.getLong(27),
      cursor.getLong(28)?.let { USERAdapter.unreadMessagesCountAdapter.decode(it) },
      cursor.getString(29),
      cursor.getString(30)?.let { USERAdapter.alertThresholdAdapter.decode(it) },
      cursor.getString(31)?.let { USERAdapter.mobileVersionAdapter.decode(it) },
      cursor.getLong(32)?.let { USERAdapter.defaultVehicleIdAdapter.decode(it) },
      cursor.getString(33),
      cursor.getString(34),
      cursor.getBoolean(35),
      cursor.getString(36),
      cursor.getString(37),
      cursor.getString(38),
      cursor.getString(39),
      cursor.getBoolean(40)
    )
  }
)

  /**
   * Overload that builds USER rows with the constructor reference, like the one for
   * selectUserById.
   */
  public fun selectFirstUser(): Query<USER> = selectFirstUser(::USER)

  /**
   * Empties the USER table. The DELETE has no placeholders, so execute gets a parameter count of 0
   * and no binder block.
   */
  public fun removeAllUsers() {
    driver.execute(1_959_370_828, """DELETE FROM USER""", 0)
    // Emitting "USER" wakes every Query listening on that table, such as those from selectUserById
    // and selectFirstUser, so observers see the table empty. VEHICLE rows for the same driver
    // stay, and VEHICLE queries are not notified.
    notifyQueries(1_959_370_828, { emit ->
      emit("USER")
    })
  }

  /**
   * Deletes only rows whose stored driverId equals the encoded argument. An id with no matching
   * row changes nothing, but USER listeners are still notified, because notifyQueries runs
   * unconditionally.
   */
  public fun removeUserById(driverId: Long) {
    driver.execute(-96_633_438, """
    |DELETE FROM USER
    |WHERE driverId = ?
    """.trimMargin(), 1) {
    // The id goes through driverIdAdapter.encode, the same conversion used on insert, so the WHERE
    // clause compares against the stored form.
    bindLong(0, USERAdapter.driverIdAdapter.encode(driverId))
    }
    // The same identifier is passed to execute and to notifyQueries, as every write in this class
    // does.
    notifyQueries(-96_633_438, { emit ->
      emit("USER")
    })
  }

  /**
   * Columns declared non-null here are read with !!: driverId, vehicleId and the distance and
   * duration columns at indices 6 to 14. A NULL in any of them throws a NullPointerException while
   * that row is mapped, and the mapper is never reached. Nullable columns skip their adapter
   * through ?.let. The SQL has no ORDER BY, so the rows come in whatever order the database
   * returns them.
   */
  public fun <T : Any> selectVehiclesByDriverId(driverId: Long, mapper: (
    driverId: Long,
    vehicleId: Long,
    fuelTypeId: Int?,
    tripCount: Long?,
    licencePlate: String?,
    power: Double?,
    nightDistance: Double,
    highwayDistance: Double,
    rushHourDistance: Double,
    nightWeekendDistance: Double,
    weekendDistance: Double,
    urbanDistance: Double,
    otherDistance: Double,
    distance: Double,
    duration: Double,
    serviceDistance: Double?,
    serviceAfterDistance: Double?,
    serviceAfterDays: Long?,
    score: Double?,
    isDeviceConnected: Boolean?,
    observationDays: Long?,
    serviceDate: String?,
    policyValidUntil: Double?,
    updatedAt: String?,
    createdAt: String?,
    vehicleName: String?,
    model: VehicleModel?
  ) -> T): Query<T> = SelectVehiclesByDriverIdQuery(driverId) { cursor ->
    mapper(
      VEHICLEAdapter.driverIdAdapter.decode(cursor.getLong(0)!!),
      VEHICLEAdapter.vehicleIdAdapter.decode(cursor.getLong(1)!!),
      cursor.getLong(2)?.let { VEHICLEAdapter.fuelTypeIdAdapter.decode(it) },
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getDouble(5),
      VEHICLEAdapter.nightDistanceAdapter.decode(cursor.getDouble(6)!!),
      VEHICLEAdapter.highwayDistanceAdapter.decode(cursor.getDouble(7)!!),
      VEHICLEAdapter.rushHourDistanceAdapter.decode(cursor.getDouble(8)!!),
      VEHICLEAdapter.nightWeekendDistanceAdapter.decode(cursor.getDouble(9)!!),
      VEHICLEAdapter.weekendDistanceAdapter.decode(cursor.getDouble(10)!!),
      VEHICLEAdapter.urbanDistanceAdapter.decode(cursor.getDouble(11)!!),
      VEHICLEAdapter.otherDistanceAdapter.decode(cursor.getDouble(12)!!),
      VEHICLEAdapter.distanceAdapter.decode(cursor.getDouble(13)!!),
      VEHICLEAdapter.durationAdapter.decode(cursor.getDouble(14)!!),
      cursor.getDouble(15),
      cursor.getDouble(16),
      cursor.getLong(17),
      cursor.getDouble(18),
      cursor.getBoolean(19),
      cursor.getLong(20),
      cursor.getString(21),
      cursor.getDouble(22),
      cursor.getString(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getString(26)?.let { VEHICLEAdapter.modelAdapter.decode(it) }
    )
  }

  /**
   * Overload that builds VEHICLE rows, passing the constructor in the same 27-value order as the
   * mapper above.
   */
  public fun selectVehiclesByDriverId(driverId: Long): Query<VEHICLE> = selectVehiclesByDriverId(driverId, ::VEHICLE)

  /**
   * Deletes every vehicle of every driver. removeAllVehiclesByDriverId limits the delete to one
   * driver.
   */
  public fun removeAllVehicles() {
    driver.execute(995_683_843, """DELETE FROM VEHICLE""", 0)
    // After the delete, all VEHICLE listeners re-run, whatever driverId their query was bound to.
    notifyQueries(995_683_843, { emit ->
      emit("VEHICLE")
    })
  }

  /**
   * Removes all vehicles of one driver. The driver's USER row stays, and USER queries are not
   * notified.
   */
  public fun removeAllVehiclesByDriverId(driverId: Long) {
    driver.execute(967_754_557, """
    |DELETE FROM VEHICLE
    |WHERE driverId = ?
    """.trimMargin(), 1) {
    // Encodes with VEHICLEAdapter.driverIdAdapter, not the USER adapter, because the comparison is
    // against VEHICLE's stored column.
    bindLong(0, VEHICLEAdapter.driverIdAdapter.encode(driverId))
    }
    // Listeners are keyed by table, not by driverId, so queries for other drivers' vehicles re-run
    // as well.
    notifyQueries(967_754_557, { emit ->
      emit("VEHICLE")
    })
  }

  /**
   * Only column 0, the id, is non-null and read with !!. Every other trip column is nullable.
   * Columns 12 to 17, 21 and 22 hold encoded text that the TRIP adapters turn into lists and
   * objects. Column 23, tripScoreId, is read as a plain Long with no adapter. An id with no trip
   * gives an empty result.
   */
  public fun <T : Any> selectTripById(id: Long, mapper: (
    id: Long,
    analysisError: Boolean?,
    analyzedAtEpoch: Double?,
    averageFuelConsumption: Double?,
    createdAtEpoch: Double?,
    endTimeEpoch: Double?,
    filename: String?,
    name: String?,
    startTime: String?,
    endTime: String?,
    processed: Boolean?,
    startTimeEpoch: Double?,
    tags: List<String>?,
    userTags: List<String>?,
    tripData: TripData?,
    roadTypes: RoadTypes?,
    messages: List<TripMessage>?,
    scoring: TripScoring?,
    startLocality: String?,
    endLocality: String?,
    staticMapUrl: String?,
    alertsCounts: AlertsCounts?,
    co2: CO2?,
    tripScoreId: Long?
  ) -> T): Query<T> = SelectTripByIdQuery(id) { cursor ->
    mapper(
      TRIPAdapter.idAdapter.decode(cursor.getLong(0)!!),
      cursor.getBoolean(1),
      cursor.getDouble(2),
      cursor.getDouble(3),
      cursor.getDouble(4),
      cursor.getDouble(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getBoolean(10),
      cursor.getDouble(11),
      cursor.getString(12)?.let { TRIPAdapter.tagsAdapter.decode(it) },
      cursor.getString(13)?.let { TRIPAdapter.userTagsAdapter.decode(it) },
      cursor.getString(14)?.let { TRIPAdapter.tripDataAdapter.decode(it) },
      cursor.getString(15)?.let { TRIPAdapter.roadTypesAdapter.decode(it) },
      cursor.getString(16)?.let { TRIPAdapter.messagesAdapter.decode(it) },
      cursor.getString(17)?.let { TRIPAdapter.scoringAdapter.decode(it) },
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21)?.let { TRIPAdapter.alertsCountsAdapter.decode(it) },
      cursor.getString(22)?.let { TRIPAdapter.co2Adapter.decode(it) },
      cursor.getLong(23)
    )
  }

  /**
   * Overload that builds TRIP rows from the 24 values read above.
   */
  public fun selectTripById(id: Long): Query<TRIP> = selectTripById(id, ::TRIP)

  /**
   * Returns every trip, highest id first because of ORDER BY id DESC. It listens on TRIP, so
   * inserts and deletes of trips refresh it. Its row mapping matches selectTripById and
   * selectAllTripsWithOffset, so a change to the TRIP columns must be made in all three readers.
   */
  public fun <T : Any> selectAllTrips(mapper: (
    id: Long,
    analysisError: Boolean?,
    analyzedAtEpoch: Double?,
    averageFuelConsumption: Double?,
    createdAtEpoch: Double?,
    endTimeEpoch: Double?,
    filename: String?,
    name: String?,
    startTime: String?,
    endTime: String?,
    processed: Boolean?,
    startTimeEpoch: Double?,
    tags: List<String>?,
    userTags: List<String>?,
    tripData: TripData?,
    roadTypes: RoadTypes?,
    messages: List<TripMessage>?,
    scoring: TripScoring?,
    startLocality: String?,
    endLocality: String?,
    staticMapUrl: String?,
    alertsCounts: AlertsCounts?,
    co2: CO2?,
    tripScoreId: Long?
  ) -> T): Query<T> = Query(210_200_490, arrayOf("TRIP"), driver, "UserDatabase.sq",
      "selectAllTrips", "SELECT * FROM TRIP ORDER BY id DESC", mapper = { cursor ->
    mapper(
      TRIPAdapter.idAdapter.decode(cursor.getLong(0)!!),
      cursor.getBoolean(1),
      cursor.getDouble(2),
      cursor.getDouble(3),
      cursor.getDouble(4),
      cursor.getDouble(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getBoolean(10),
      cursor.getDouble(11),
      cursor.getString(12)?.let { TRIPAdapter.tagsAdapter.decode(it) },
      cursor.getString(13)?.let { TRIPAdapter.userTagsAdapter.decode(it) },
      cursor.getString(14)?.let { TRIPAdapter.tripDataAdapter.decode(it) },
      cursor.getString(15)?.let { TRIPAdapter.roadTypesAdapter.decode(it) },
      cursor.getString(16)?.let { TRIPAdapter.messagesAdapter.decode(it) },
      cursor.getString(17)?.let { TRIPAdapter.scoringAdapter.decode(it) },
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21)?.let { TRIPAdapter.alertsCountsAdapter.decode(it) },
      cursor.getString(22)?.let { TRIPAdapter.co2Adapter.decode(it) },
      cursor.getLong(23)
    )
  }
)

  /**
   * Overload that builds TRIP rows for the full, id-descending list.
   */
  public fun selectAllTrips(): Query<TRIP> = selectAllTrips(::TRIP)

  /**
   * Reads one page of trips in the same order as selectAllTrips. With ids 100 down to 1 stored,
   * value 20 and value_ 20 skip ids 100 to 81 and return ids 80 to 61; value_ 0 gives the first
   * page. Advancing value_ by value on each call walks the table page by page. An insert or delete
   * between calls shifts which rows fall on each page.
   */
  public fun <T : Any> selectAllTripsWithOffset(
    `value`: Long,
    value_: Long,
    mapper: (
      id: Long,
      analysisError: Boolean?,
      analyzedAtEpoch: Double?,
      averageFuelConsumption: Double?,
      createdAtEpoch: Double?,
      endTimeEpoch: Double?,
      filename: String?,
      name: String?,
      startTime: String?,
      endTime: String?,
      processed: Boolean?,
      startTimeEpoch: Double?,
      tags: List<String>?,
      userTags: List<String>?,
      tripData: TripData?,
      roadTypes: RoadTypes?,
      messages: List<TripMessage>?,
      scoring: TripScoring?,
      startLocality: String?,
      endLocality: String?,
      staticMapUrl: String?,
      alertsCounts: AlertsCounts?,
      co2: CO2?,
      tripScoreId: Long?
    ) -> T
  ): Query<T> = SelectAllTripsWithOffsetQuery(value, value_) { cursor ->
    mapper(
      TRIPAdapter.idAdapter.decode(cursor.getLong(0)!!),
      cursor.getBoolean(1),
      cursor.getDouble(2),
      cursor.getDouble(3),
      cursor.getDouble(4),
      cursor.getDouble(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getBoolean(10),
      cursor.getDouble(11),
      cursor.getString(12)?.let { TRIPAdapter.tagsAdapter.decode(it) },
      cursor.getString(13)?.let { TRIPAdapter.userTagsAdapter.decode(it) },
      cursor.getString(14)?.let { TRIPAdapter.tripDataAdapter.decode(it) },
      cursor.getString(15)?.let { TRIPAdapter.roadTypesAdapter.decode(it) },
      cursor.getString(16)?.let { TRIPAdapter.messagesAdapter.decode(it) },
      cursor.getString(17)?.let { TRIPAdapter.scoringAdapter.decode(it) },
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21)?.let { TRIPAdapter.alertsCountsAdapter.decode(it) },
      cursor.getString(22)?.let { TRIPAdapter.co2Adapter.decode(it) },
      cursor.getLong(23)
    )
  }

  /**
   * Overload that builds TRIP rows for the requested page.
   */
  public fun selectAllTripsWithOffset(value: Long, value_: Long): Query<TRIP> =
      selectAllTripsWithOffset(value, value_, ::TRIP)

  /**
   * Only column 0, tripId, is non-null and read with !!. Each of the other eight columns is
   * decoded only when it is not NULL. A trip stored with, say, no matched points therefore gives
   * null for that list, not an empty one.
   */
  public fun <T : Any> selectTripCoordinatesByTripId(tripId: Long, mapper: (
    tripId: Long,
    rawPoints: List<MapPoint>?,
    matchedPoints: List<MapPoint>?,
    processedPoints: List<MapPoint>?,
    rawAlerts: List<AlertPoint>?,
    matchedAlerts: List<AlertPoint>?,
    processedAlerts: List<AlertPoint>?,
    matchedTripEvents: List<TripEvent>?,
    processedTripEvents: List<TripEvent>?
  ) -> T): Query<T> = SelectTripCoordinatesByTripIdQuery(tripId) { cursor ->
    mapper(
      TRIP_COORDINATESAdapter.tripIdAdapter.decode(cursor.getLong(0)!!),
      cursor.getString(1)?.let { TRIP_COORDINATESAdapter.rawPointsAdapter.decode(it) },
      cursor.getString(2)?.let { TRIP_COORDINATESAdapter.matchedPointsAdapter.decode(it) },
      cursor.getString(3)?.let { TRIP_COORDINATESAdapter.processedPointsAdapter.decode(it) },
      cursor.getString(4)?.let { TRIP_COORDINATESAdapter.rawAlertsAdapter.decode(it) },
      cursor.getString(5)?.let { TRIP_COORDINATESAdapter.matchedAlertsAdapter.decode(it) },
      cursor.getString(6)?.let { TRIP_COORDINATESAdapter.processedAlertsAdapter.decode(it) },
      cursor.getString(7)?.let { TRIP_COORDINATESAdapter.matchedTripEventsAdapter.decode(it) },
      cursor.getString(8)?.let { TRIP_COORDINATESAdapter.processedTripEventsAdapter.decode(it) }
    )
  }

  /**
   * Overload that builds TRIP_COORDINATES rows from the nine values read above.
   */
  public fun selectTripCoordinatesByTripId(tripId: Long): Query<TRIP_COORDINATES> =
      selectTripCoordinatesByTripId(tripId, ::TRIP_COORDINATES)

  /**
   * Writes the whole user row in one statement. The conflicting row is removed before the insert,
   * so any column whose argument is null ends up NULL rather than keeping its old value. Callers
   * must pass every field they want kept.
   */
  public fun insertOrReplaceUser(
    driverId: Long?,
    driverToken: String?,
    finishedOnboarding: Boolean?,
    consentsNotReviewed: List<Long>?,
    firstName: String?,
    lastName: String?,
    email: String?,
    driverContactEmail: String?,
    postalNumber: String?,
    city: String?,
    address: String?,
    phone: String?,
    dateOfBirth: String?,
    gender: Gender?,
    carLicensePlate: String?,
    hasInsurance: Boolean?,
    insurance: String?,
    insuranceExpirationDate: Double?,
    insuranceExpirationDateString: String?,
    claimsOwnership: Boolean?,
    imageUrlSm: String?,
    imageUrlMd: String?,
    imageUrlLg: String?,
    segments: List<String>?,
    discount: Float?,
    maxDiscount: Int?,
    scraperActive: Boolean?,
    insuranceAgentId: Long?,
    unreadMessagesCount: Int?,
    qrToken: String?,
    alertThreshold: AlertThreshold?,
    mobileVersion: MobileVersion?,
    defaultVehicleId: Long?,
    cpsCode: String?,
    cpsContractNumber: String?,
    retentionMode: Boolean?,
    bic: String?,
    creditInstitution: String?,
    iban: String?,
    lastDiscountClaimDate: String?,
    plansToBuyACarSoon: Boolean?
  ) {
    // INSERT OR REPLACE deletes the row that conflicts on a unique key and then inserts the new
    // one. The column list, the 41 placeholders, the parameter count 41 and bind indices 0 to 40
    // must all stay in step.
    driver.execute(554_967_650, """
        |INSERT OR REPLACE INTO USER(driverId, driverToken, finishedOnboarding, consentsNotReviewed, firstName, lastName, email, driverContactEmail, postalNumber, city, address, phone, dateOfBirth, gender, carLicensePlate, hasInsurance, insurance, insuranceExpirationDate, insuranceExpirationDateString, claimsOwnership, imageUrlSm, imageUrlMd, imageUrlLg, segments, discount, maxDiscount, scraperActive, insuranceAgentId, unreadMessagesCount, qrToken, alertThreshold, mobileVersion, defaultVehicleId,cpsCode,cpsContractNumber,retentionMode,bic,creditInstitution,iban,lastDiscountClaimDate,plansToBuyACarSoon)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?,?)
        """.trimMargin(), 41) {
    // Bind indices are 0-based and follow the column list, not the Kotlin parameter order.
    bindLong(0, driverId?.let { USERAdapter.driverIdAdapter.encode(it) })
    bindString(1, driverToken)
    bindBoolean(2, finishedOnboarding)
    // The list is stored as one string produced by consentsNotReviewedAdapter. A null list binds
    // NULL and reads back as null.
    bindString(3, consentsNotReviewed?.let { USERAdapter.consentsNotReviewedAdapter.encode(it) })
    bindString(4, firstName)
    bindString(5, lastName)
    bindString(6, email)
    bindString(7, driverContactEmail)
    bindString(8, postalNumber)
    bindString(9, city)
    bindString(10, address)
    bindString(11, phone)
    bindString(12, dateOfBirth)
    // Stored as text through genderAdapter; the readers decode it from cursor index 13.
    bindString(13, gender?.let { USERAdapter.genderAdapter.encode(it) })
    bindString(14, carLicensePlate)
    bindBoolean(15, hasInsurance)
    bindString(16, insurance)
    // Bound as a raw Double with no adapter. The text column at index 18 is written separately and
    // is not derived from this value.
    bindDouble(17, insuranceExpirationDate)
    bindString(18, insuranceExpirationDateString)
    bindBoolean(19, claimsOwnership)
    bindString(20, imageUrlSm)
    bindString(21, imageUrlMd)
    bindString(22, imageUrlLg)
    bindString(23, segments?.let { USERAdapter.segmentsAdapter.encode(it) })
    // The Float is widened to Double for storage and narrowed with toFloat when read, so it
    // round-trips exactly. For example, 0.1f binds as 0.10000000149011612 and reads back as 0.1f.
    bindDouble(24, discount?.toDouble())
    // maxDiscount is turned into the Long that bindLong takes by maxDiscountAdapter, and the
    // readers reverse it at index 25.
    bindLong(25, maxDiscount?.let { USERAdapter.maxDiscountAdapter.encode(it) })
    bindBoolean(26, scraperActive)
    // Bound directly as a Long with no adapter, unlike driverId and defaultVehicleId.
    bindLong(27, insuranceAgentId)
    // Encoded through unreadMessagesCountAdapter, as with maxDiscount; the readers decode it at
    // index 28.
    bindLong(28, unreadMessagesCount?.let { USERAdapter.unreadMessagesCountAdapter.encode(it) })
    bindString(29, qrToken)
    bindString(30, alertThreshold?.let { USERAdapter.alertThresholdAdapter.encode(it) })
    bindString(31, mobileVersion?.let { USERAdapter.mobileVersionAdapter.encode(it) })
    // Encoded through defaultVehicleIdAdapter; this statement does not check it against any
    // VEHICLE row.
    bindLong(32, defaultVehicleId?.let { USERAdapter.defaultVehicleIdAdapter.encode(it) })
    bindString(33, cpsCode)
    bindString(34, cpsContractNumber)
    bindBoolean(35, retentionMode)
    bindString(36, bic)
    bindString(37, creditInstitution)
    bindString(38, iban)
    bindString(39, lastDiscountClaimDate)
    // Index 40 is the 41st placeholder. Adding a column means extending the column list, the
    // VALUES list, the count passed to execute, this binder, and the mappers in both user selects.
    bindBoolean(40, plansToBuyACarSoon)
    }
    // Notifying USER after the write makes selectUserById and selectFirstUser queries re-run and
    // see the new row.
    notifyQueries(554_967_650, { emit ->
      emit("USER")
    })
  }

  /**
   * Deletes all trips but leaves their TRIP_COORDINATES rows. Only TRIP listeners are told.
   */
  public fun removeAllTrips() {
    driver.execute(1_958_421_298, """DELETE FROM TRIP""", 0)
    notifyQueries(1_958_421_298, { emit ->
      emit("TRIP")
    })
  }

  /**
   * Removes one trip row only. Its coordinates stay until removeAllTripCoordinatesByTripId is
   * called with the same id.
   */
  public fun removeTripById(id: Long) {
    driver.execute(1_680_689_404, """
    |DELETE FROM TRIP
    |WHERE id=?
    """.trimMargin(), 1) {
    // Encoded with idAdapter so it matches the form stored by insertOrReplaceTrip.
    bindLong(0, TRIPAdapter.idAdapter.encode(id))
    }
    notifyQueries(1_680_689_404, { emit ->
      emit("TRIP")
    })
  }

  /**
   * Deletes every trip whose id is at or below the argument. With ids 48 to 52 stored, an argument
   * of 50 deletes 48, 49 and 50 and keeps 51 and 52. Coordinate rows of the removed trips are not
   * touched.
   */
  public fun removeAllTripsWhereIdIsLessOrEqualTo(id: Long) {
    driver.execute(-1_070_286_887, """DELETE FROM TRIP WHERE id <= ?""", 1) {
    bindLong(0, TRIPAdapter.idAdapter.encode(id))
    }
    notifyQueries(-1_070_286_887, { emit ->
      emit("TRIP")
    })
  }

  /**
   * Writes a full vehicle row. Parameters without ? are non-null in Kotlin, so their adapters
   * always run. Nullable ones bind NULL and, because the old row is replaced, lose any value
   * stored before.
   */
  public fun insertOrReplaceVehicle(
    driverId: Long,
    vehicleId: Long,
    fuelTypeId: Int?,
    tripCount: Long?,
    licencePlate: String?,
    power: Double?,
    nightDistance: Double,
    highwayDistance: Double,
    rushHourDistance: Double,
    nightWeekendDistance: Double,
    weekendDistance: Double,
    urbanDistance: Double,
    otherDistance: Double,
    distance: Double,
    duration: Double,
    serviceDistance: Double?,
    serviceAfterDistance: Double?,
    serviceAfterDays: Long?,
    score: Double?,
    isDeviceConnected: Boolean?,
    observationDays: Long?,
    serviceDate: String?,
    policyValidUntil: Double?,
    updatedAt: String?,
    createdAt: String?,
    vehicleName: String?,
    model: VehicleModel?
  ) {
    // The column list matches the SELECT * order read in selectVehiclesByDriverId, and there are
    // 27 placeholders for the count 27.
    driver.execute(-2_093_531_851, """
        |INSERT OR REPLACE INTO VEHICLE(driverId, vehicleId, fuelTypeId, tripCount, licencePlate, power, nightDistance, highwayDistance, rushHourDistance, nightWeekendDistance, weekendDistance, urbanDistance, otherDistance, distance, duration, serviceDistance, serviceAfterDistance, serviceAfterDays, score, isDeviceConnected, observationDays, serviceDate, policyValidUntil, updatedAt, createdAt, vehicleName,model)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)
        """.trimMargin(), 27) {
    // driverId and vehicleId are non-null and encoded without ?.let. They are the values the
    // reader at indices 0 and 1 requires with !!.
    bindLong(0, VEHICLEAdapter.driverIdAdapter.encode(driverId))
    bindLong(1, VEHICLEAdapter.vehicleIdAdapter.encode(vehicleId))
    // The adapter's encoded value is converted with toLong before binding, and the reader decodes
    // the Long at index 2. A null fuelTypeId skips both steps and binds NULL.
    bindLong(2, fuelTypeId?.let { VEHICLEAdapter.fuelTypeIdAdapter.encode(it) }?.toLong())
    bindLong(3, tripCount)
    bindString(4, licencePlate)
    bindDouble(5, power)
    // Distance columns 6 to 14 always get a value here. That keeps the !! reads in
    // selectVehiclesByDriverId from failing on rows written by this method.
    bindDouble(6, VEHICLEAdapter.nightDistanceAdapter.encode(nightDistance))
    bindDouble(7, VEHICLEAdapter.highwayDistanceAdapter.encode(highwayDistance))
    bindDouble(8, VEHICLEAdapter.rushHourDistanceAdapter.encode(rushHourDistance))
    bindDouble(9, VEHICLEAdapter.nightWeekendDistanceAdapter.encode(nightWeekendDistance))
    bindDouble(10, VEHICLEAdapter.weekendDistanceAdapter.encode(weekendDistance))
    bindDouble(11, VEHICLEAdapter.urbanDistanceAdapter.encode(urbanDistance))
    bindDouble(12, VEHICLEAdapter.otherDistanceAdapter.encode(otherDistance))
    bindDouble(13, VEHICLEAdapter.distanceAdapter.encode(distance))
    bindDouble(14, VEHICLEAdapter.durationAdapter.encode(duration))
    bindDouble(15, serviceDistance)
    bindDouble(16, serviceAfterDistance)
    bindLong(17, serviceAfterDays)
    bindDouble(18, score)
    bindBoolean(19, isDeviceConnected)
    bindLong(20, observationDays)
    bindString(21, serviceDate)
    bindDouble(22, policyValidUntil)
    bindString(23, updatedAt)
    bindString(24, createdAt)
    bindString(25, vehicleName)
    // The model object is stored as text through modelAdapter and decoded from index 26.
    bindString(26, model?.let { VEHICLEAdapter.modelAdapter.encode(it) })
    }
    // Every VEHICLE listener re-runs, including queries bound to other drivers.
    notifyQueries(-2_093_531_851, { emit ->
      emit("VEHICLE")
    })
  }

  /**
   * Clears all stored points, alerts and events for every trip; TRIP rows stay.
   */
  public fun removeAllTripCoordinates() {
    driver.execute(1_347_871_194, """DELETE FROM TRIP_COORDINATES""", 0)
    notifyQueries(1_347_871_194, { emit ->
      emit("TRIP_COORDINATES")
    })
  }

  /**
   * Deletes the coordinate row of one trip. The TRIP row itself is removed by removeTripById.
   */
  public fun removeAllTripCoordinatesByTripId(tripId: Long) {
    driver.execute(1_624_960_849, """
    |DELETE FROM TRIP_COORDINATES
    |WHERE tripId=?
    """.trimMargin(), 1) {
    // Encoded with tripIdAdapter, matching the insert and the reader at index 0.
    bindLong(0, TRIP_COORDINATESAdapter.tripIdAdapter.encode(tripId))
    }
    // Only TRIP_COORDINATES listeners re-run; TRIP queries are not notified.
    notifyQueries(1_624_960_849, { emit ->
      emit("TRIP_COORDINATES")
    })
  }

  /**
   * Replaces a whole trip row keyed by the conflict rules of TRIP. A null argument clears that
   * column. The trip's TRIP_COORDINATES row is not written here.
   */
  public fun insertOrReplaceTrip(
    id: Long,
    analysisError: Boolean?,
    analyzedAtEpoch: Double?,
    averageFuelConsumption: Double?,
    createdAtEpoch: Double?,
    endTimeEpoch: Double?,
    filename: String?,
    name: String?,
    startTime: String?,
    endTime: String?,
    processed: Boolean?,
    startTimeEpoch: Double?,
    tags: List<String>?,
    userTags: List<String>?,
    tripData: TripData?,
    roadTypes: RoadTypes?,
    messages: List<TripMessage>?,
    scoring: TripScoring?,
    startLocality: String?,
    endLocality: String?,
    staticMapUrl: String?,
    alertsCounts: AlertsCounts?,
    co2: CO2?,
    tripScoreId: Long?
  ) {
    // The column list is in the same order as the SELECT * indices used by the three trip readers,
    // with 24 placeholders for the count 24.
    driver.execute(554_937_020, """
        |INSERT OR REPLACE INTO TRIP(id,analysisError,analyzedAtEpoch,averageFuelConsumption,createdAtEpoch,endTimeEpoch,filename,name,startTime,endTime,processed,startTimeEpoch,tags,userTags,tripData,roadTypes,messages,scoring,startLocality,endLocality,staticMapUrl,alertsCounts,co2,tripScoreId)VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)
        """.trimMargin(), 24) {
    // The id is non-null and encoded through idAdapter, matching the !! decode at index 0.
    bindLong(0, TRIPAdapter.idAdapter.encode(id))
    bindBoolean(1, analysisError)
    bindDouble(2, analyzedAtEpoch)
    bindDouble(3, averageFuelConsumption)
    bindDouble(4, createdAtEpoch)
    bindDouble(5, endTimeEpoch)
    bindString(6, filename)
    bindString(7, name)
    bindString(8, startTime)
    bindString(9, endTime)
    bindBoolean(10, processed)
    bindDouble(11, startTimeEpoch)
    // Lists and objects at indices 12 to 17, 21 and 22 are stored as text from their TRIP
    // adapters. A null value binds NULL and reads back as null.
    bindString(12, tags?.let { TRIPAdapter.tagsAdapter.encode(it) })
    bindString(13, userTags?.let { TRIPAdapter.userTagsAdapter.encode(it) })
    bindString(14, tripData?.let { TRIPAdapter.tripDataAdapter.encode(it) })
    bindString(15, roadTypes?.let { TRIPAdapter.roadTypesAdapter.encode(it) })
    bindString(16, messages?.let { TRIPAdapter.messagesAdapter.encode(it) })
    bindString(17, scoring?.let { TRIPAdapter.scoringAdapter.encode(it) })
    bindString(18, startLocality)
    bindString(19, endLocality)
    bindString(20, staticMapUrl)
    bindString(21, alertsCounts?.let { TRIPAdapter.alertsCountsAdapter.encode(it) })
    bindString(22, co2?.let { TRIPAdapter.co2Adapter.encode(it) })
    // Bound as a raw Long, matching the reader's plain getLong at index 23.
    bindLong(23, tripScoreId)
    }
    // Notifying TRIP refreshes selectTripById, selectAllTrips and every page query, whatever id or
    // page they were bound to.
    notifyQueries(554_937_020, { emit ->
      emit("TRIP")
    })
  }

  /**
   * Writes all eight lists for one trip at once. To update a single list, the caller must pass the
   * others again, or they are replaced with NULL.
   */
  public fun insertOrReplaceTripCoordinates(tripId: Long, rawPoints: List<MapPoint>?, matchedPoints: List<MapPoint>?, processedPoints: List<MapPoint>?, rawAlerts: List<AlertPoint>?, matchedAlerts: List<AlertPoint>?, processedAlerts: List<AlertPoint>?, matchedTripEvents: List<TripEvent>?, processedTripEvents: List<TripEvent>?) {
    driver.execute(-162_502_241, """
        |INSERT OR REPLACE INTO TRIP_COORDINATES(tripId,rawPoints,matchedPoints,processedPoints,rawAlerts,matchedAlerts,processedAlerts,matchedTripEvents,processedTripEvents)VALUES(?,?,?,?,?,?,?,?,?)
        """.trimMargin(), 9) {
    // tripId is non-null and encoded the same way as in the delete and the select.
    bindLong(0, TRIP_COORDINATESAdapter.tripIdAdapter.encode(tripId))
    // Each list is encoded by its own adapter. The reader uses the same adapter at the same index,
    // so index 1 here pairs with rawPointsAdapter.decode at cursor index 1.
    bindString(1, rawPoints?.let { TRIP_COORDINATESAdapter.rawPointsAdapter.encode(it) })
    bindString(2, matchedPoints?.let { TRIP_COORDINATESAdapter.matchedPointsAdapter.encode(it) })
    bindString(3, processedPoints?.let { TRIP_COORDINATESAdapter.processedPointsAdapter.encode(it) })
    bindString(4, rawAlerts?.let { TRIP_COORDINATESAdapter.rawAlertsAdapter.encode(it) })
    bindString(5, matchedAlerts?.let { TRIP_COORDINATESAdapter.matchedAlertsAdapter.encode(it) })
    bindString(6, processedAlerts?.let { TRIP_COORDINATESAdapter.processedAlertsAdapter.encode(it) })
    bindString(7, matchedTripEvents?.let { TRIP_COORDINATESAdapter.matchedTripEventsAdapter.encode(it) })
    bindString(8, processedTripEvents?.let { TRIP_COORDINATESAdapter.processedTripEventsAdapter.encode(it) })
    }
    // Only TRIP_COORDINATES listeners are notified, so queries on TRIP do not re-run.
    notifyQueries(-162_502_241, { emit ->
      emit("TRIP_COORDINATES")
    })
  }

  /**
   * Holds the driverId so that every run of execute binds it again, including re-runs after a USER
   * write. The per-row mapper goes to the Query base, which applies it to each cursor row.
   */
  public inner class SelectUserByIdQuery<out T : Any>(
    public val driverId: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(mapper) {
    /**
     * Registers under "USER", the exact name that USER writes emit. A different string here would
     * stop this query from refreshing.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("USER", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("USER", listener = listener)
    }

    /**
     * Query's execute helpers such as executeAsList and executeAsOneOrNull call this with a
     * cursor-level mapper. The statement is prepared and bound on each call.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1_844_854_246, """
    |SELECT * FROM USER
    |WHERE driverId = ?
    """.trimMargin(), mapper, 1) {
      // Uses the USER adapter's encode so the parameter matches the stored driverId form.
      bindLong(0, USERAdapter.driverIdAdapter.encode(driverId))
    }

    /**
     * The label names the source file and query, so the object is easy to identify when printed.
     */
    override fun toString(): String = "UserDatabase.sq:selectUserById"
  }

  /**
   * Keeps the driverId for re-binding on every run. Any VEHICLE write triggers a re-run, even for
   * other drivers.
   */
  public inner class SelectVehiclesByDriverIdQuery<out T : Any>(
    public val driverId: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(mapper) {
    /**
     * Listens on "VEHICLE", the name emitted by the three vehicle writes.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("VEHICLE", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("VEHICLE", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(570_260_126, """
    |SELECT * FROM VEHICLE
    |WHERE driverId = ?
    """.trimMargin(), mapper, 1) {
      // Encodes through the VEHICLE driverId adapter, the same one used when vehicles are inserted
      // and deleted.
      bindLong(0, VEHICLEAdapter.driverIdAdapter.encode(driverId))
    }

    override fun toString(): String = "UserDatabase.sq:selectVehiclesByDriverId"
  }

  /**
   * Keeps the trip id for re-binding each time the query runs after a TRIP change.
   */
  public inner class SelectTripByIdQuery<out T : Any>(
    public val id: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(mapper) {
    /**
     * Listens on "TRIP", so the trip inserts and all three trip deletes refresh it.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("TRIP", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("TRIP", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-67_531_404, """
    |SELECT * FROM TRIP
    |WHERE id=?
    """.trimMargin(), mapper, 1) {
      // Encoded with idAdapter, matching how insertOrReplaceTrip stores the id.
      bindLong(0, TRIPAdapter.idAdapter.encode(id))
    }

    override fun toString(): String = "UserDatabase.sq:selectTripById"
  }

  /**
   * Stores value and value_ so that a re-run after a TRIP change reads the same page bounds, not a
   * recomputed page.
   */
  public inner class SelectAllTripsWithOffsetQuery<out T : Any>(
    public val `value`: Long,
    public val value_: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(mapper) {
    /**
     * Shares the "TRIP" listener key with the other trip queries.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("TRIP", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("TRIP", listener = listener)
    }

    // value is the LIMIT, value_ the OFFSET
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(616_893_507, """SELECT * FROM TRIP ORDER BY id DESC LIMIT ? OFFSET ?""",
        mapper, 2) {
      // Bound raw without an adapter, since it is a row count and not a column value.
      bindLong(0, value)
      // Also bound raw. It counts skipped rows in the id-descending order, not an id.
      bindLong(1, value_)
    }

    override fun toString(): String = "UserDatabase.sq:selectAllTripsWithOffset"
  }

  /**
   * Keeps the tripId for re-binding. Any coordinates write or delete re-runs it, whichever trip
   * was changed.
   */
  public inner class SelectTripCoordinatesByTripIdQuery<out T : Any>(
    public val tripId: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(mapper) {
    /**
     * Listens on "TRIP_COORDINATES", the name emitted by the coordinate writes. TRIP deletes do
     * not reach it.
     */
    override fun addListener(listener: Listener) {
      driver.addListener("TRIP_COORDINATES", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("TRIP_COORDINATES", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1_705_815_184, """
    |SELECT * FROM TRIP_COORDINATES
    |WHERE tripId=?
    """.trimMargin(), mapper, 1) {
      // Encoded with tripIdAdapter so it compares against the stored tripId form.
      bindLong(0, TRIP_COORDINATESAdapter.tripIdAdapter.encode(tripId))
    }

    /**
     * The label names the source file and query for printing.
     */
    override fun toString(): String = "UserDatabase.sq:selectTripCoordinatesByTripId"
  }
}
