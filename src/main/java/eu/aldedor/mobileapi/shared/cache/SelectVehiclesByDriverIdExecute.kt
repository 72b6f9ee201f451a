/*
 * Binds a driver id to placeholder 1 of a prepared statement, encoding query.driverId through the
 * VEHICLE table's driverId adapter, which it reaches via the queries object stored at
 * construction.
 */
package eu.aldedor.mobileapi.shared.cache

import app.cash.sqldelight.db.SqlPreparedStatement

public class SelectVehiclesByDriverIdExecute(
  queries: UserDatabaseQueries,
  private val query: UserDatabaseQueries.SelectVehiclesByDriverIdQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
  private val queries: UserDatabaseQueries

  init {
    this.queries = queries
  }

  public override fun invoke(statement: SqlPreparedStatement): Unit {
    statement.bindLong(1, queries.VEHICLEAdapter.driverIdAdapter.encode(query.driverId))
  }
}
