/*
 * Converts a nullable calendar date to and from its ISO year-month-day string, and passes JSON
 * null through as null.
 */
package eu.aldedor.mobileapi.shared.helper

import kotlinx.datetime.LocalDate
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object LocalDateSerializer : KSerializer<LocalDate?> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("eu.aldedor.mobileapi.LocalDateSerializer", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: LocalDate?) {
        // toString gives the same ISO form that LocalDate.parse reads back.
        if (value != null) {
            encoder.encodeString(value.toString())
        } else {
            encoder.encodeNull()
        }
    }

    override fun deserialize(decoder: Decoder): LocalDate? {
        return if (decoder.decodeNotNullMark()) {
            val json = decoder.decodeString()
            // LocalDate.parse throws on text that is not an ISO date, so a malformed field makes
            // the whole decode fail.
            LocalDate.parse(json)
        } else {
            decoder.decodeNull()
        }
    }
}
