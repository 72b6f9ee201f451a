/*
 * Maps a nullable instant to and from a JSON number of epoch milliseconds, and writes null as JSON
 * null.
 */
package eu.aldedor.mobileapi.shared.helper

import kotlinx.datetime.Instant
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object EpochMsSerializer : KSerializer<Instant?> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("eu.aldedor.mobileapi.EpochMsSerializer", PrimitiveKind.DOUBLE)

    override fun serialize(encoder: Encoder, value: Instant?) {
        if (value != null) {
            encoder.encodeDouble(value.toEpochMilliseconds().toDouble())
        } else {
            encoder.encodeNull()
        }
    }

    override fun deserialize(decoder: Decoder): Instant? {
        // decodeNotNullMark checks for JSON null; when it returns false, decodeNull consumes the
        // null and returns it.
        return if (decoder.decodeNotNullMark()) {
            val epochMs = decoder.decodeDouble()
            // toLong truncates toward zero, so 1500.9 becomes 1500 ms and any fraction of a
            // millisecond is dropped.
            Instant.fromEpochMilliseconds(epochMs.toLong())
        } else {
            decoder.decodeNull()
        }
    }
}
