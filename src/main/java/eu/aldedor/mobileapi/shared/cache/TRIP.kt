/*
 * Row type of the TRIP table, together with its SQLDelight column adapters. The data class has one
 * property per column, and only id is non-null. Adapter carries a ColumnAdapter for id and for
 * each list or object column; those columns are stored as String.
 */
package eu.aldedor.mobileapi.shared.cache

import app.cash.sqldelight.ColumnAdapter
import eu.aldedor.mobileapi.shared.entity.tripsmodule.AlertsCounts
import eu.aldedor.mobileapi.shared.entity.tripsmodule.CO2
import eu.aldedor.mobileapi.shared.entity.tripsmodule.RoadTypes
import eu.aldedor.mobileapi.shared.entity.tripsmodule.TripData
import eu.aldedor.mobileapi.shared.entity.tripsmodule.TripMessage
import eu.aldedor.mobileapi.shared.entity.tripsmodule.TripScoring

/**
 * One row of the TRIP table.
 */
public data class TRIP(
  public val id: Long,
  public val analysisError: Boolean?,
  public val analyzedAtEpoch: Double?,
  public val averageFuelConsumption: Double?,
  public val createdAtEpoch: Double?,
  public val endTimeEpoch: Double?,
  public val filename: String?,
  public val name: String?,
  public val startTime: String?,
  public val endTime: String?,
  public val processed: Boolean?,
  public val startTimeEpoch: Double?,
  public val tags: List<String>?,
  public val userTags: List<String>?,
  public val tripData: TripData?,
  public val roadTypes: RoadTypes?,
  public val messages: List<TripMessage>?,
  public val scoring: TripScoring?,
  public val startLocality: String?,
  public val endLocality: String?,
  public val staticMapUrl: String?,
  public val alertsCounts: AlertsCounts?,
  public val co2: CO2?,
  public val tripScoreId: Long?
) {
  /**
   * UserDb builds this by position, so the parameter order must stay as it is: id, tags, userTags,
   * tripData, roadTypes, messages, scoring, alertsCounts and co2. Every column except id receives
   * json() there.
   */
  public class Adapter(
    public val idAdapter: ColumnAdapter<Long, Long>,
    public val tagsAdapter: ColumnAdapter<List<String>, String>,
    public val userTagsAdapter: ColumnAdapter<List<String>, String>,
    public val tripDataAdapter: ColumnAdapter<TripData, String>,
    public val roadTypesAdapter: ColumnAdapter<RoadTypes, String>,
    public val messagesAdapter: ColumnAdapter<List<TripMessage>, String>,
    public val scoringAdapter: ColumnAdapter<TripScoring, String>,
    public val alertsCountsAdapter: ColumnAdapter<AlertsCounts, String>,
    public val co2Adapter: ColumnAdapter<CO2, String>
  )
}
