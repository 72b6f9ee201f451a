/*
 * Binds a trip id to placeholder 1 of a prepared statement, encoding query.tripId through the
 * TRIP_COORDINATES table's tripId adapter. The queries reference is copied into a private field in
 * init so that invoke can reach that adapter later.
 */
package eu.aldedor.mobileapi.shared.cache

import app.cash.sqldelight.db.SqlPreparedStatement

public class SelectTripCoordinatesByTripIdExecute(
  queries: UserDatabaseQueries,
  private val query: UserDatabaseQueries.SelectTripCoordinatesByTripIdQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
  private val queries: UserDatabaseQueries

  init {
    this.queries = queries
  }

  public override fun invoke(statement: SqlPreparedStatement): Unit {
    statement.bindLong(1, queries.TRIP_COORDINATESAdapter.tripIdAdapter.encode(query.tripId))
  }
}
