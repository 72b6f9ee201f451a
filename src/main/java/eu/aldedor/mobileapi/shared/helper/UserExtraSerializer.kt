/*
 * Chooses which concrete user-extra class decodes a JSON object by checking the type of its
 * insurance_expiry_date value before decoding.
 */
package eu.aldedor.mobileapi.shared.helper

import eu.aldedor.mobileapi.shared.entity.usermodule._UserExtraWithInstantDate_
import eu.aldedor.mobileapi.shared.entity.usermodule._UserExtraWithStringDate_
import eu.aldedor.mobileapi.shared.entity.usermodule._UserExtra_
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

object UserExtraSerializer : JsonContentPolymorphicSerializer<_UserExtra_>(_UserExtra_::class) {
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<out _UserExtra_> = when {
        // Only a quoted string selects the string-date class. A number, JSON null or a missing key
        // falls through to the instant-date class. jsonObject throws if the element is not an
        // object.
        element.jsonObject["insurance_expiry_date"] is JsonPrimitive &&
                (element.jsonObject["insurance_expiry_date"] as JsonPrimitive).isString -> _UserExtraWithStringDate_.serializer()

        else -> _UserExtraWithInstantDate_.serializer()
    }
}
