/*
 * Represents whether a user is subscribed to a message type, and converts it to and from JSON with
 * the default kotlinx Json, singly or as lists.
 */
package eu.aldedor.mobileapi.shared.entity.inboxmodule

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class Subscription(
	@SerialName("message_type_id")
	val messageTypeId: Long,
	@SerialName("user_id")
	val userId: Long,
	var subscribed: Boolean,
) {
	fun toJsonString(): String = Json.encodeToString(serializer(), this)

	companion object {
		// With default Json settings, unknown keys or missing fields throw a
		// SerializationException.
		fun fromJsonString(jsonString: String): Subscription = Json.decodeFromString(serializer(), jsonString)

		// The list serializer is inferred from the declared return type.
		fun jsonStringToList(list: String): List<Subscription> = Json.decodeFromString(list)

		fun listToJsonString(list: List<Subscription>): String = Json.encodeToString(list)
	}
}
