package io.ktor.client.features.json

import io.ktor.client.call.g
import io.ktor.utils.io.core.b0

interface e {
    
    fun b(data: kotlin.Any, contentType: io.ktor.http.c): io.ktor.http.content.a
    
    /**
     * Implementers need only c, because a forwards its arguments unchanged unless overridden.
     */
    fun a(type: g, body: b0): kotlin.Any = c(type, body)
    
    fun c(type: io.ktor.util.reflect.a, body: b0): kotlin.Any
}
