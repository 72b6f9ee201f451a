/*
 * Row type of the TRIP_COORDINATES table. For one trip id it holds the raw, matched and processed
 * points and alerts, and the matched and processed events, each as a nullable list. Adapter
 * supplies a ColumnAdapter for tripId and for each list, which is stored as String.
 */
package eu.aldedor.mobileapi.shared.cache

import app.cash.sqldelight.ColumnAdapter
import eu.aldedor.mobileapi.shared.entity.tripsmodule.AlertPoint
import eu.aldedor.mobileapi.shared.entity.tripsmodule.MapPoint
import eu.aldedor.mobileapi.shared.entity.tripsmodule.TripEvent

/**
 * One row of the TRIP_COORDINATES table: the tracks of one trip.
 */
public data class TRIP_COORDINATES(
  public val tripId: Long,
  public val rawPoints: List<MapPoint>?,
  public val matchedPoints: List<MapPoint>?,
  public val processedPoints: List<MapPoint>?,
  public val rawAlerts: List<AlertPoint>?,
  public val matchedAlerts: List<AlertPoint>?,
  public val processedAlerts: List<AlertPoint>?,
  public val matchedTripEvents: List<TripEvent>?,
  public val processedTripEvents: List<TripEvent>?
) {
  /**
   * UserDb fills this by position, with same() for tripId and json() for the eight lists. There is
   * no column for raw events.
   */
  public class Adapter(
    public val tripIdAdapter: ColumnAdapter<Long, Long>,
    public val rawPointsAdapter: ColumnAdapter<List<MapPoint>, String>,
    public val matchedPointsAdapter: ColumnAdapter<List<MapPoint>, String>,
    public val processedPointsAdapter: ColumnAdapter<List<MapPoint>, String>,
    public val rawAlertsAdapter: ColumnAdapter<List<AlertPoint>, String>,
    public val matchedAlertsAdapter: ColumnAdapter<List<AlertPoint>, String>,
    public val processedAlertsAdapter: ColumnAdapter<List<AlertPoint>, String>,
    public val matchedTripEventsAdapter: ColumnAdapter<List<TripEvent>, String>,
    public val processedTripEventsAdapter: ColumnAdapter<List<TripEvent>, String>
  )
}
