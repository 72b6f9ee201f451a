/*
 * Binds the two values held by a SelectAllTripsWithOffsetQuery to a prepared statement:
 * query.value goes to placeholder 1 and query.value_ to placeholder 2, both as raw Long with no
 * adapter.
 */
package eu.aldedor.mobileapi.shared.cache

import app.cash.sqldelight.db.SqlPreparedStatement

public class SelectAllTripsWithOffsetExecute(
  private val query: UserDatabaseQueries.SelectAllTripsWithOffsetQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
  public override fun invoke(statement: SqlPreparedStatement): Unit {
    statement.bindLong(1, query.value)
    statement.bindLong(2, query.value_)
  }
}
