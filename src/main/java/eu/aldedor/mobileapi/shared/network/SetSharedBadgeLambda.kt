/*
 * Function object that appends one achievement id as a number to whatever JSON array builder it is
 * invoked with.
 */
package eu.aldedor.mobileapi.shared.network

import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.add

internal class SetSharedBadgeLambda(private val achievementId: Int) : (JsonArrayBuilder) -> Unit {
    override fun invoke(arrayBuilder: JsonArrayBuilder) {
        arrayBuilder.add(achievementId)
    }
}
