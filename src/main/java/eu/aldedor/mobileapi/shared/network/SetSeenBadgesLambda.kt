/*
 * Function object that appends every id, in list order, to a JSON array builder; an empty list
 * adds nothing.
 */
package eu.aldedor.mobileapi.shared.network

import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.add

internal class SetSeenBadgesLambda(private val ids: List<Int>) : (JsonArrayBuilder) -> Unit {
    override fun invoke(arrayBuilder: JsonArrayBuilder) {
        ids.forEach {
            arrayBuilder.add(it)
        }
    }
}
