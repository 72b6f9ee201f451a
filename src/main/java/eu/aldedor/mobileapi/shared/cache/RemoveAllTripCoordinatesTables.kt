/*
 * Reports TRIP_COORDINATES, the one table it names, to the callback given on each invocation.
 */
package eu.aldedor.mobileapi.shared.cache

public object RemoveAllTripCoordinatesTables : Function1<Function1<String, Unit>, Unit> {
  public override fun invoke(emit: Function1<String, Unit>): Unit {
    emit("TRIP_COORDINATES")
  }
}
