/*
 * Fills a prepared statement with one user row's values, in a fixed positional order from 1 to 41.
 * An instance holds every value plus the queries object, and invoking it with a statement writes
 * each value to its numbered placeholder. Several values first pass through the column adapters on
 * queries.USERAdapter, which turn them into a string, long or double the statement can bind. A
 * null value is bound as null through the safe call, and its adapter is never invoked.
 */
package eu.aldedor.mobileapi.shared.cache

import app.cash.sqldelight.db.SqlPreparedStatement
import eu.aldedor.mobileapi.shared.entity.usermodule.AlertThreshold
import eu.aldedor.mobileapi.shared.entity.usermodule.Gender
import eu.aldedor.mobileapi.shared.entity.usermodule.MobileVersion

/**
 * The constructor's parameter order mirrors the binding order, but only the index numbers in
 * invoke decide which placeholder each value fills.
 */
public class InsertOrReplaceUserBind(
  private val driverId: Long?,
  private val driverToken: String?,
  private val finishedOnboarding: Boolean?,
  private val consentsNotReviewed: List<Long>?,
  private val firstName: String?,
  private val lastName: String?,
  private val email: String?,
  private val driverContactEmail: String?,
  private val postalNumber: String?,
  private val city: String?,
  private val address: String?,
  private val phone: String?,
  private val dateOfBirth: String?,
  private val gender: Gender?,
  private val carLicensePlate: String?,
  private val hasInsurance: Boolean?,
  private val insurance: String?,
  private val insuranceExpirationDate: Double?,
  private val insuranceExpirationDateString: String?,
  private val claimsOwnership: Boolean?,
  private val imageUrlSm: String?,
  private val imageUrlMd: String?,
  private val imageUrlLg: String?,
  private val segments: List<String>?,
  private val discount: Float?,
  private val maxDiscount: Int?,
  private val scraperActive: Boolean?,
  private val insuranceAgentId: Long?,
  private val unreadMessagesCount: Int?,
  private val qrToken: String?,
  private val alertThreshold: AlertThreshold?,
  private val mobileVersion: MobileVersion?,
  private val defaultVehicleId: Long?,
  private val cpsCode: String?,
  private val cpsContractNumber: String?,
  private val retentionMode: Boolean?,
  private val bic: String?,
  private val creditInstitution: String?,
  private val iban: String?,
  private val lastDiscountClaimDate: String?,
  private val plansToBuyACarSoon: Boolean?,
  private val queries: UserDatabaseQueries,
) : Function1<SqlPreparedStatement, Unit> {
  // Each index is hard-coded, so adding or removing a column means renumbering every later bind
  // call to keep values in their own columns.
  public override fun invoke(statement: SqlPreparedStatement): Unit {
    // driverId goes through its adapter, while insuranceAgentId and defaultVehicleId further down
    // are bound as raw Long values.
    statement.bindLong(1, driverId?.let { queries.USERAdapter.driverIdAdapter.encode(it) })
    statement.bindString(2, driverToken)
    statement.bindBoolean(3, finishedOnboarding)
    // The list is turned into one string by its adapter, so null and an empty list differ: null
    // binds NULL, while an empty list still reaches encode.
    statement.bindString(4, consentsNotReviewed?.let { queries.USERAdapter.consentsNotReviewedAdapter.encode(it) })
    statement.bindString(5, firstName)
    statement.bindString(6, lastName)
    statement.bindString(7, email)
    statement.bindString(8, driverContactEmail)
    statement.bindString(9, postalNumber)
    statement.bindString(10, city)
    statement.bindString(11, address)
    statement.bindString(12, phone)
    statement.bindString(13, dateOfBirth)
    statement.bindString(14, gender?.let { queries.USERAdapter.genderAdapter.encode(it) })
    statement.bindString(15, carLicensePlate)
    statement.bindBoolean(16, hasInsurance)
    statement.bindString(17, insurance)
    // The expiration date is bound here as a raw Double, and its string form is bound separately
    // at index 19.
    statement.bindDouble(18, insuranceExpirationDate)
    statement.bindString(19, insuranceExpirationDateString)
    statement.bindBoolean(20, claimsOwnership)
    statement.bindString(21, imageUrlSm)
    statement.bindString(22, imageUrlMd)
    statement.bindString(23, imageUrlLg)
    statement.bindString(24, segments?.let { queries.USERAdapter.segmentsAdapter.encode(it) })
    // The Float discount reaches the Double type that bindDouble takes only through its adapter;
    // maxDiscount and unreadMessagesCount below likewise go from Int to a bound Long via their
    // adapters.
    statement.bindDouble(25, discount?.let { queries.USERAdapter.discountAdapter.encode(it) })
    statement.bindLong(26, maxDiscount?.let { queries.USERAdapter.maxDiscountAdapter.encode(it) })
    statement.bindBoolean(27, scraperActive)
    statement.bindLong(28, insuranceAgentId)
    statement.bindLong(29, unreadMessagesCount?.let { queries.USERAdapter.unreadMessagesCountAdapter.encode(it) })
    statement.bindString(30, qrToken)
    statement.bindString(31, alertThreshold?.let { queries.USERAdapter.alertThresholdAdapter.encode(it) })
    statement.bindString(32, mobileVersion?.let { queries.USERAdapter.mobileVersionAdapter.encode(it) })
    statement.bindLong(33, defaultVehicleId)
    statement.bindString(34, cpsCode)
    statement.bindString(35, cpsContractNumber)
    statement.bindBoolean(36, retentionMode)
    statement.bindString(37, bic)
    statement.bindString(38, creditInstitution)
    statement.bindString(39, iban)
    statement.bindString(40, lastDiscountClaimDate)
    statement.bindBoolean(41, plansToBuyACarSoon)
  }
}
