/*
 * Row type of the USER table and its column adapters; every property is nullable, driverId
 * included. Adapter covers the columns that need converting. Lists, gender, alertThreshold and
 * mobileVersion are stored as String. discount is stored as Double, and maxDiscount and
 * unreadMessagesCount as Long. driverId and defaultVehicleId stay Long.
 */
package eu.aldedor.mobileapi.shared.cache

import app.cash.sqldelight.ColumnAdapter
import eu.aldedor.mobileapi.shared.entity.usermodule.AlertThreshold
import eu.aldedor.mobileapi.shared.entity.usermodule.Gender
import eu.aldedor.mobileapi.shared.entity.usermodule.MobileVersion

/**
 * One row of the USER table; the adapters convert the columns stored as text or numbers.
 */
public data class USER(
  public val driverId: Long?,
  public val driverToken: String?,
  public val finishedOnboarding: Boolean?,
  public val consentsNotReviewed: List<Long>?,
  public val firstName: String?,
  public val lastName: String?,
  public val email: String?,
  public val driverContactEmail: String?,
  public val postalNumber: String?,
  public val city: String?,
  public val address: String?,
  public val phone: String?,
  public val dateOfBirth: String?,
  public val gender: Gender?,
  public val carLicensePlate: String?,
  public val hasInsurance: Boolean?,
  public val insurance: String?,
  public val insuranceExpirationDate: Double?,
  public val insuranceExpirationDateString: String?,
  public val claimsOwnership: Boolean?,
  public val imageUrlSm: String?,
  public val imageUrlMd: String?,
  public val imageUrlLg: String?,
  public val segments: List<String>?,
  public val discount: Float?,
  public val maxDiscount: Int?,
  public val scraperActive: Boolean?,
  public val insuranceAgentId: Long?,
  public val unreadMessagesCount: Int?,
  public val qrToken: String?,
  public val alertThreshold: AlertThreshold?,
  public val mobileVersion: MobileVersion?,
  public val defaultVehicleId: Long?,
  public val cpsCode: String?,
  public val cpsContractNumber: String?,
  public val retentionMode: Boolean?,
  public val bic: String?,
  public val creditInstitution: String?,
  public val iban: String?,
  public val lastDiscountClaimDate: String?,
  public val plansToBuyACarSoon: Boolean?
) {
  // UserDb fills this by position with same, json, json, json, floatAdapter, intAdapter,
  // intAdapter, json, json and same, so the parameter order must match that call. Int and Float
  // values are widened when written and narrowed when read. For example, a stored count of
  // 3000000000 would read back as the Int -1294967296.
  public class Adapter(
    public val driverIdAdapter: ColumnAdapter<Long, Long>,
    public val consentsNotReviewedAdapter: ColumnAdapter<List<Long>, String>,
    public val genderAdapter: ColumnAdapter<Gender, String>,
    public val segmentsAdapter: ColumnAdapter<List<String>, String>,
    public val discountAdapter: ColumnAdapter<Float, Double>,
    public val maxDiscountAdapter: ColumnAdapter<Int, Long>,
    public val unreadMessagesCountAdapter: ColumnAdapter<Int, Long>,
    public val alertThresholdAdapter: ColumnAdapter<AlertThreshold, String>,
    public val mobileVersionAdapter: ColumnAdapter<MobileVersion, String>,
    public val defaultVehicleIdAdapter: ColumnAdapter<Long, Long>
  )
}
