/*
 * Passes the single table name TRIP_COORDINATES to the callback it is invoked with.
 */
package eu.aldedor.mobileapi.shared.cache

public object InsertOrReplaceTripCoordinatesTables : Function1<Function1<String, Unit>, Unit> {
  public override fun invoke(emit: Function1<String, Unit>): Unit {
    emit("TRIP_COORDINATES")
  }
}
