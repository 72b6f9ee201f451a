/*
 * Wires a SQLDelight SqlDriver and the column adapters for the USER, VEHICLE, TRIP and
 * TRIP_COORDINATES tables into a UserDatabase, and defines the schema those tables live in. The
 * constructor hands the same driver both to TransacterImpl, so transactions and the generated
 * queries go through one driver, and to UserDatabaseQueries, which runs the reads and writes.
 * Schema either builds all four tables at version 15 in one pass for a new database, or carries an
 * older database forward through a chain of version-gated ALTER, CREATE and DROP statements.
 */
package eu.aldedor.mobileapi.shared.cache.shared

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import eu.aldedor.mobileapi.shared.cache.TRIP
import eu.aldedor.mobileapi.shared.cache.TRIP_COORDINATES
import eu.aldedor.mobileapi.shared.cache.USER
import eu.aldedor.mobileapi.shared.cache.UserDatabase
import eu.aldedor.mobileapi.shared.cache.UserDatabaseQueries
import eu.aldedor.mobileapi.shared.cache.VEHICLE

/**
 * The constructor parameters are not kept as properties; they are used once, here, to build the
 * transacter base and the queries object below.
 */
internal class UserDatabaseImpl(
    driver: SqlDriver,
    tripAdapter: TRIP.Adapter,
    tripCoordinatesAdapter: TRIP_COORDINATES.Adapter,
    userAdapter: USER.Adapter,
    vehicleAdapter: VEHICLE.Adapter,
) : TransacterImpl(driver), UserDatabase {
    /**
     * The adapters go in user, vehicle, trip, coordinates order, which differs from this
     * constructor's order, so the argument positions must follow UserDatabaseQueries' own
     * parameter list, not this class's.
     */
    override val userDatabaseQueries: UserDatabaseQueries = UserDatabaseQueries(driver, userAdapter, vehicleAdapter, tripAdapter, tripCoordinatesAdapter)

    /**
     * A stateless singleton: every database instance shares this one schema object, and the driver
     * is supplied on each call to create and migrate.
     */
    public object Schema : SqlSchema<QueryResult.Value<Unit>> {
        // Must move in step with create and migrate: create builds the version-15 shape directly,
        // and the highest gate in migrate, at 14, is the step that brings an older database up to
        // 15.
        override val version: Long
            get() = 15

        // No migration steps are replayed here, so every column a migration adds must also appear
        // in these statements, or fresh and upgraded databases would end up with different shapes.
        // Each execute passes a null identifier, zero bind parameters and no binder, so each
        // statement runs once as plain DDL.
        override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
            // Keyed by driverId alone, so the table holds at most one row per driver.
            driver.execute(null, """
            |CREATE TABLE USER (
            |    driverId INTEGER NOT NULL PRIMARY KEY,
            |    driverToken TEXT,
            |    finishedOnboarding INTEGER,
            |    consentsNotReviewed TEXT,
            |    firstName TEXT,
            |    lastName TEXT,
            |    email TEXT,
            |    driverContactEmail TEXT,
            |    postalNumber TEXT,
            |    city TEXT,
            |    address TEXT,
            |    phone TEXT,
            |    dateOfBirth TEXT,
            |    gender TEXT,
            |    carLicensePlate TEXT,
            |    hasInsurance INTEGER,
            |    insurance TEXT,
            |    insuranceExpirationDate REAL,
            |    insuranceExpirationDateString TEXT,
            |    claimsOwnership INTEGER,
            |    imageUrlSm TEXT,
            |    imageUrlMd TEXT,
            |    imageUrlLg TEXT,
            |    segments TEXT,
            |    discount REAL,
            |    maxDiscount INTEGER,
            |    scraperActive INTEGER,
            |    insuranceAgentId INTEGER,
            |    unreadMessagesCount INTEGER,
            |    qrToken TEXT,
            |    alertThreshold TEXT,
            |    mobileVersion TEXT,
            |    defaultVehicleId INTEGER,
            |    cpsCode TEXT,
            |    cpsContractNumber TEXT,
            |    retentionMode INTEGER,
            |    bic TEXT,
            |    creditInstitution TEXT,
            |    iban TEXT,
            |    lastDiscountClaimDate TEXT,
            |    plansToBuyACarSoon INTEGER
            |)
        """.trimMargin(), 0, null)
            // The composite key lets the same vehicleId appear under different drivers, but
            // inserting the same (driverId, vehicleId) pair twice conflicts. With no foreign-key
            // constraint, deleting a USER row leaves that driver's vehicles in place.
            driver.execute(null, """
            |CREATE TABLE VEHICLE (
            |    driverId INTEGER NOT NULL,
            |    vehicleId INTEGER NOT NULL,
            |    fuelTypeId INTEGER,
            |    tripCount INTEGER,
            |    licencePlate TEXT,
            |    power REAL,
            |    nightDistance REAL NOT NULL,
            |    highwayDistance REAL NOT NULL,
            |    rushHourDistance REAL NOT NULL,
            |    nightWeekendDistance REAL NOT NULL,
            |    weekendDistance REAL NOT NULL,
            |    urbanDistance REAL NOT NULL,
            |    otherDistance REAL NOT NULL,
            |    distance REAL NOT NULL,
            |    duration REAL NOT NULL,
            |    serviceDistance REAL,
            |    serviceAfterDistance REAL,
            |    serviceAfterDays INTEGER,
            |    score REAL,
            |    isDeviceConnected INTEGER,
            |    observationDays INTEGER,
            |    serviceDate TEXT ,
            |    policyValidUntil REAL,
            |    updatedAt TEXT,
            |    createdAt TEXT,
            |    vehicleName TEXT,
            |    model TEXT,
            |
            |    -- driverId is a part of primary key and not a foreign key
            |    -- since numerous posts on stackoverflow say foreign keys don't work
            |    -- as intended in SQLDelight
            |    PRIMARY KEY (driverId, vehicleId)
            |)
        """.trimMargin(), 0, null)
            // Keyed by trip id only, with no driver column, so a trip id is unique across all
            // drivers.
            driver.execute(null, """
            |CREATE TABLE TRIP(
            |    id INTEGER NOT NULL,
            |    analysisError INTEGER,
            |    analyzedAtEpoch REAL,
            |    averageFuelConsumption REAL,
            |    createdAtEpoch REAL,
            |    endTimeEpoch REAL,
            |    filename TEXT,
            |    name TEXT,
            |    startTime TEXT,
            |    endTime TEXT,
            |    processed INTEGER,
            |    startTimeEpoch REAL,
            |    tags TEXT,
            |    userTags TEXT,
            |    tripData TEXT,
            |    roadTypes TEXT,
            |    messages TEXT,
            |    scoring TEXT,
            |    startLocality TEXT,
            |    endLocality TEXT,
            |    staticMapUrl TEXT,
            |    alertsCounts TEXT,
            |    co2 TEXT,
            |    tripScoreId INTEGER,
            |
            |    PRIMARY KEY (id)
            |
            |)
        """.trimMargin(), 0, null)
            // One row per trip. tripId has no constraint tying it to TRIP.id, so these rows
            // survive when migrate drops and rebuilds TRIP.
            driver.execute(null, """
            |CREATE TABLE TRIP_COORDINATES(
            |    tripId INTEGER NOT NULL,
            |    rawPoints TEXT,
            |    matchedPoints TEXT,
            |    processedPoints TEXT,
            |    rawAlerts TEXT,
            |    matchedAlerts TEXT,
            |    processedAlerts TEXT,
            |    matchedTripEvents TEXT,
            |    processedTripEvents TEXT,
            |
            |    PRIMARY KEY(tripId)
            |)
        """.trimMargin(), 0, null)
            return QueryResult.Unit
        }

        // Each block runs only when the upgrade crosses its version, that is oldVersion <= N <
        // newVersion, and the blocks are checked in ascending order, so the steps compose. For
        // example, going from 12 to 15 runs the blocks for 12, 13 and 14 in that order, while 15
        // to 15 runs nothing.
        override fun migrate(
            driver: SqlDriver,
            oldVersion: Long,
            newVersion: Long,
            vararg callbacks: AfterVersion,
        ): QueryResult.Value<Unit> {
            // A database at version 1 or lower gains driverToken; ALTER ADD COLUMN fills existing
            // rows with NULL, which the nullable column allows.
            if (oldVersion <= 1 && newVersion > 1) {
            driver.execute(null, "ALTER TABLE USER ADD COLUMN driverToken TEXT", 0, null)
            }
            // Both cps columns are added in the same step, so a database past version 2 always has
            // both of them.
            if (oldVersion <= 2 && newVersion > 2) {
            driver.execute(null, "ALTER TABLE USER ADD COLUMN cpsCode TEXT", 0, null)
            driver.execute(null, "ALTER TABLE USER ADD COLUMN cpsContractNumber TEXT", 0, null)
            }
            if (oldVersion <= 3 && newVersion > 3) {
            driver.execute(null, "ALTER TABLE USER ADD COLUMN retentionMode INTEGER", 0, null)
            }
            if (oldVersion <= 4 && newVersion > 4) {
            driver.execute(null, "ALTER TABLE USER ADD COLUMN insuranceExpirationDateString TEXT", 0, null)
            }
            // TRIP and TRIP_COORDINATES are created here rather than altered, so a database at
            // version 5 or lower first gets them in an early shape. This TRIP lacks startTime,
            // endTime, the locality columns and the later additions, which the blocks below add.
            if (oldVersion <= 5 && newVersion > 5) {
            driver.execute(null, """
            |CREATE TABLE TRIP(
            |    id INTEGER NOT NULL,
            |    analysisError INTEGER,
            |    analyzedAtEpoch REAL,
            |    averageFuelConsumption REAL,
            |    createdAtEpoch REAL,
            |    endTimeEpoch REAL,
            |    filename TEXT,
            |    name TEXT,
            |    processed INTEGER,
            |    startTimeEpoch REAL,
            |    tags TEXT,
            |    userTags TEXT,
            |    tripData TEXT,
            |    roadTypes TEXT,
            |    messages TEXT,
            |    scoring TEXT,
            |
            |    PRIMARY KEY (id)
            |
            |)
            """.trimMargin(), 0, null)
            driver.execute(null, """
            |CREATE TABLE TRIP_COORDINATES(
            |    tripId INTEGER NOT NULL,
            |    rawPoints TEXT,
            |    matchedPoints TEXT,
            |    processedPoints TEXT,
            |    rawAlerts TEXT,
            |    matchedAlerts TEXT,
            |    processedAlerts TEXT,
            |    matchedTripEvents TEXT,
            |    processedTripEvents TEXT,
            |
            |    PRIMARY KEY(tripId)
            |)
            """.trimMargin(), 0, null)
            }
            // The new VEHICLE column starts as NULL for existing vehicles, as it does for every
            // ALTER in this chain.
            if (oldVersion <= 6 && newVersion > 6) {
            driver.execute(null, "ALTER TABLE VEHICLE ADD COLUMN model TEXT", 0, null)
            }
            if (oldVersion <= 8 && newVersion > 8) {
            driver.execute(null, "ALTER TABLE USER ADD COLUMN lastDiscountClaimDate TEXT", 0, null)
            }
            // These TRIP ALTERs only matter between versions; for any upgrade that ends at 15, the
            // block for 14 later replaces TRIP entirely.
            if (oldVersion <= 9 && newVersion > 9) {
            driver.execute(null, "ALTER TABLE TRIP ADD COLUMN staticMapUrl TEXT", 0, null)
            }
            if (oldVersion <= 10 && newVersion > 10) {
            driver.execute(null, "ALTER TABLE USER ADD COLUMN plansToBuyACarSoon INTEGER", 0, null)
            }
            if (oldVersion <= 11 && newVersion > 11) {
            driver.execute(null, "ALTER TABLE TRIP ADD COLUMN alertCounts TEXT", 0, null)
            }
            // The co2 and tripScoreId columns arrive together, matching their position at the end
            // of the current TRIP definition.
            if (oldVersion <= 12 && newVersion > 12) {
            driver.execute(null, "ALTER TABLE TRIP ADD COLUMN co2 TEXT", 0, null)
            driver.execute(null, "ALTER TABLE TRIP ADD COLUMN tripScoreId INTEGER", 0, null)
            }
            // For a database coming from 13 or lower, these four columns are added here and then
            // discarded with the table in the next block. So for a target of 15, the table that
            // remains is the one rebuilt below.
            if (oldVersion <= 13 && newVersion > 13) {
            driver.execute(null, "ALTER TABLE TRIP ADD COLUMN startTime TEXT", 0, null)
            driver.execute(null, "ALTER TABLE TRIP ADD COLUMN endTime TEXT", 0, null)
            driver.execute(null, "ALTER TABLE TRIP ADD COLUMN startLocality TEXT", 0, null)
            driver.execute(null, "ALTER TABLE TRIP ADD COLUMN endLocality TEXT", 0, null)
            }
            if (oldVersion <= 14 && newVersion > 14) {
            // Dropping TRIP discards every cached trip row. The table is then rebuilt with exactly
            // the column list that create uses, so upgraded and fresh databases end with the same
            // TRIP shape. TRIP_COORDINATES is left alone, so its rows remain.
            driver.execute(null, "DROP TABLE TRIP", 0, null)
            driver.execute(null, """
            |CREATE TABLE TRIP(
            |    id INTEGER NOT NULL,
            |    analysisError INTEGER,
            |    analyzedAtEpoch REAL,
            |    averageFuelConsumption REAL,
            |    createdAtEpoch REAL,
            |    endTimeEpoch REAL,
            |    filename TEXT,
            |    name TEXT,
            |    startTime TEXT,
            |    endTime TEXT,
            |    processed INTEGER,
            |    startTimeEpoch REAL,
            |    tags TEXT,
            |    userTags TEXT,
            |    tripData TEXT,
            |    roadTypes TEXT,
            |    messages TEXT,
            |    scoring TEXT,
            |    startLocality TEXT,
            |    endLocality TEXT,
            |    staticMapUrl TEXT,
            |    alertsCounts TEXT,
            |    co2 TEXT,
            |    tripScoreId INTEGER,
            |
            |    PRIMARY KEY (id)
            |
            |)
            """.trimMargin(), 0, null)
            }
            return QueryResult.Unit
        }
    }
}
