/*
 * Converts a nullable instant to and from an ISO-8601 string. serialize writes the instant's own
 * string form, and parsing also accepts a numeric offset instead of a trailing Z. The decoder
 * passes the decoded string to the public string overload, which callers can also use directly.
 */
package eu.aldedor.mobileapi.shared.helper

import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object InstantSerializer : KSerializer<Instant?> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("eu.aldedor.mobileapi.InstantSerializer", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Instant?) {
        if (value != null) {
            encoder.encodeString(value.toString())
        } else {
            encoder.encodeNull()
        }
    }

    override fun deserialize(decoder: Decoder): Instant? {
        return if (decoder.decodeNotNullMark()) {
            val json = decoder.decodeString()
            deserialize(json)
        } else {
            decoder.decodeNull()
        }
    }

    /**
     * The sign search starts at the T, which skips the hyphens in the date. For a string ending in
     * T10:00:00+02:00, the zone is +02:00 and the local 10:00 is read in that zone, giving 08:00
     * UTC. With no T or no sign, the whole string goes to toInstant.
     */
    fun deserialize(str: String): Instant {
        val dateSeparator = str.indexOf('T')
        if (dateSeparator != -1) {
            // a '+' or '-' after the time part starts a numeric offset, used as the time zone
            val startTimeZone = str.indexOfAny(charArrayOf('+', '-'), startIndex = dateSeparator)
            if (startTimeZone != -1) {
                val timeZone = TimeZone.of(str.substring(startTimeZone))
                return str.substring(0 until startTimeZone).toLocalDateTime().toInstant(timeZone)
            }
        }

        // otherwise, try if we have a 'Z'
        return str.toInstant()
    }
}
