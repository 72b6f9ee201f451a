/*
 * Formats an instant as a local date-time in the device's current default zone, followed by that
 * zone's offset at that instant.
 */
package eu.aldedor.mobileapi.shared.helper

import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.UtcOffset
import kotlinx.datetime.offsetAt
import kotlinx.datetime.toLocalDateTime

fun Instant.toStringWithSystemTz(): String {
    val zone = TimeZone.currentSystemDefault()
    val offset: UtcOffset = zone.offsetAt(this)
    return "" + this.toLocalDateTime(zone) + offset
}
