/*
 * Maps a nullable instant to and from a JSON number of epoch seconds that keeps milliseconds as a
 * fraction, and writes null as JSON null.
 */
package eu.aldedor.mobileapi.shared.helper

import kotlinx.datetime.Instant
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlin.math.round

object EpochSerializer : KSerializer<Instant?> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("eu.aldedor.mobileapi.EpochSerializer", PrimitiveKind.DOUBLE)

    override fun serialize(encoder: Encoder, value: Instant?) {
        if (value != null) {
            // Dividing by 1000.0 keeps the milliseconds as a fraction, so 1500 ms is written as
            // 1.5.
            encoder.encodeDouble(value.toEpochMilliseconds() / 1000.0)
        } else {
            encoder.encodeNull()
        }
    }

    override fun deserialize(decoder: Decoder): Instant? {
        // The null check mirrors serialize, so a JSON null reads back as a null instant.
        return if (decoder.decodeNotNullMark()) {
            // Example: 1.5 seconds becomes 1500 ms, rounded to the nearest millisecond.
            val epochMs = decoder.decodeDouble() * 1000
            Instant.fromEpochMilliseconds(round(epochMs).toLong())
        } else {
            decoder.decodeNull()
        }
    }
}
