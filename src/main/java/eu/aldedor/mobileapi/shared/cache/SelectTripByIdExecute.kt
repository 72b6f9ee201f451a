/*
 * Binds a trip id to placeholder 1 of a prepared statement. It first encodes query.id through the
 * TRIP table's id adapter, reached via the queries object that the constructor stores in a private
 * field.
 */
package eu.aldedor.mobileapi.shared.cache

import app.cash.sqldelight.db.SqlPreparedStatement

public class SelectTripByIdExecute(
  queries: UserDatabaseQueries,
  private val query: UserDatabaseQueries.SelectTripByIdQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
  private val queries: UserDatabaseQueries

  init {
    this.queries = queries
  }

  public override fun invoke(statement: SqlPreparedStatement): Unit {
    statement.bindLong(1, queries.TRIPAdapter.idAdapter.encode(query.id))
  }
}
