/*
 * Holds one cached vehicle row as an immutable data class and groups the SQLDelight column
 * adapters used to map its Kotlin values to stored column types. Nullable properties match
 * nullable columns, while the nine distance and duration values are non-null Doubles. The model
 * property is stored as a String, so a VehicleModel is written and read back only through
 * modelAdapter.
 */
package eu.aldedor.mobileapi.shared.cache

import app.cash.sqldelight.ColumnAdapter
import eu.aldedor.mobileapi.shared.entity.usermodule.VehicleModel

/**
 * One row of the VEHICLE table.
 */
public data class VEHICLE(
  public val driverId: Long,
  public val vehicleId: Long,
  public val fuelTypeId: Int?,
  public val tripCount: Long?,
  public val licencePlate: String?,
  public val power: Double?,
  public val nightDistance: Double,
  public val highwayDistance: Double,
  public val rushHourDistance: Double,
  public val nightWeekendDistance: Double,
  public val weekendDistance: Double,
  public val urbanDistance: Double,
  public val otherDistance: Double,
  public val distance: Double,
  public val duration: Double,
  public val serviceDistance: Double?,
  public val serviceAfterDistance: Double?,
  public val serviceAfterDays: Long?,
  public val score: Double?,
  public val isDeviceConnected: Boolean?,
  public val observationDays: Long?,
  public val serviceDate: String?,
  public val policyValidUntil: Double?,
  public val updatedAt: String?,
  public val createdAt: String?,
  public val vehicleName: String?,
  public val model: VehicleModel?
) {
  /**
   * Supplies one ColumnAdapter per adapted column. fuelTypeId is an Int stored as a Long, model is
   * a VehicleModel stored as a String, and the other eleven keep the same type on both sides. The
   * constructor takes all thirteen adapters, and none of them is optional.
   */
  public class Adapter(
    public val driverIdAdapter: ColumnAdapter<Long, Long>,
    public val vehicleIdAdapter: ColumnAdapter<Long, Long>,
    public val fuelTypeIdAdapter: ColumnAdapter<Int, Long>,
    public val nightDistanceAdapter: ColumnAdapter<Double, Double>,
    public val highwayDistanceAdapter: ColumnAdapter<Double, Double>,
    public val rushHourDistanceAdapter: ColumnAdapter<Double, Double>,
    public val nightWeekendDistanceAdapter: ColumnAdapter<Double, Double>,
    public val weekendDistanceAdapter: ColumnAdapter<Double, Double>,
    public val urbanDistanceAdapter: ColumnAdapter<Double, Double>,
    public val otherDistanceAdapter: ColumnAdapter<Double, Double>,
    public val distanceAdapter: ColumnAdapter<Double, Double>,
    public val durationAdapter: ColumnAdapter<Double, Double>,
    public val modelAdapter: ColumnAdapter<VehicleModel, String>
  )
}
