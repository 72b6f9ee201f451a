/*
 * Exposes the internal UserDatabaseImpl through extension functions on the UserDatabase class
 * object, so callers get the schema and new instances without naming the implementation.
 */
@file:JvmName("UserDatabaseImplKt")

package eu.aldedor.mobileapi.shared.cache.shared

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import eu.aldedor.mobileapi.shared.cache.TRIP
import eu.aldedor.mobileapi.shared.cache.TRIP_COORDINATES
import eu.aldedor.mobileapi.shared.cache.USER
import eu.aldedor.mobileapi.shared.cache.UserDatabase
import eu.aldedor.mobileapi.shared.cache.VEHICLE

import kotlin.reflect.KClass

/**
 * Every call returns the same shared Schema object.
 */
public fun KClass<UserDatabase>.getSchema(): SqlSchema<QueryResult.Value<Unit>> = UserDatabaseImpl.Schema

/**
 * Passes the adapters on in the same order they are received.
 */
public fun KClass<UserDatabase>.newInstance(
    driver: SqlDriver,
    tripAdapter: TRIP.Adapter,
    tripCoordinatesAdapter: TRIP_COORDINATES.Adapter,
    userAdapter: USER.Adapter,
    vehicleAdapter: VEHICLE.Adapter,
): UserDatabase = UserDatabaseImpl(driver, tripAdapter, tripCoordinatesAdapter, userAdapter,
    vehicleAdapter)
