/*
 * Binds a driver id to placeholder 1 of a prepared statement, encoding query.driverId through
 * USERAdapter.driverIdAdapter. InsertOrReplaceUserBind uses that same adapter, so lookups encode
 * the id the same way writes do.
 */
package eu.aldedor.mobileapi.shared.cache

import app.cash.sqldelight.db.SqlPreparedStatement

public class SelectUserByIdExecute(
  queries: UserDatabaseQueries,
  private val query: UserDatabaseQueries.SelectUserByIdQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
  private val queries: UserDatabaseQueries

  init {
    this.queries = queries
  }

  public override fun invoke(statement: SqlPreparedStatement): Unit {
    statement.bindLong(1, queries.USERAdapter.driverIdAdapter.encode(query.driverId))
  }
}
