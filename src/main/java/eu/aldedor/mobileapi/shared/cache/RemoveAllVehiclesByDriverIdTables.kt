/*
 * Passes the single table name VEHICLE to the callback it is invoked with.
 */
package eu.aldedor.mobileapi.shared.cache

public object RemoveAllVehiclesByDriverIdTables : Function1<Function1<String, Unit>, Unit> {
  public override fun invoke(emit: Function1<String, Unit>): Unit {
    emit("VEHICLE")
  }
}
