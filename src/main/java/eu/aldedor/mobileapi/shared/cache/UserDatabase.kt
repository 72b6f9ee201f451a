/*
 * SQLDelight database interface for the cache. Schema and the invoke factory both delegate to the
 * getSchema and newInstance extensions on UserDatabase::class. Callers pass a driver plus one
 * adapter set each for TRIP, TRIP_COORDINATES, USER and VEHICLE, then run queries through
 * userDatabaseQueries.
 */
package eu.aldedor.mobileapi.shared.cache

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import eu.aldedor.mobileapi.shared.cache.shared.getSchema
import eu.aldedor.mobileapi.shared.cache.shared.newInstance

/**
 * The local cache database: its schema (version 15) and the queries of UserDatabase.sq.
 */
public interface UserDatabase : Transacter {
  public val userDatabaseQueries: UserDatabaseQueries

  public companion object {
    /**
     * This is a getter, so each access calls getSchema again rather than caching a value.
     */
    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = UserDatabase::class.getSchema()

    public operator fun invoke(
      driver: SqlDriver,
      TRIPAdapter: TRIP.Adapter,
      TRIP_COORDINATESAdapter: TRIP_COORDINATES.Adapter,
      USERAdapter: USER.Adapter,
      VEHICLEAdapter: VEHICLE.Adapter,
    ): UserDatabase = UserDatabase::class.newInstance(driver, TRIPAdapter, TRIP_COORDINATESAdapter,
        USERAdapter, VEHICLEAdapter)
  }
}
