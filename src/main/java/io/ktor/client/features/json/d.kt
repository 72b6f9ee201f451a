@file:JvmName("d")

package io.ktor.client.features.json

fun io.ktor.client.b<*>.a(block: c.a.() -> kotlin.Unit) {
    // Passes c and the configuration block unchanged to i on this receiver.
    i(io.ktor.client.features.json.c, block)
}
