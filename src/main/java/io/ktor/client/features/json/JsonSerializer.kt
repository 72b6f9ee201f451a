package io.ktor.client.features.json

import io.ktor.client.call.TypeInfo
import io.ktor.utils.io.core.Input

interface JsonSerializer {
    
    fun write(data: kotlin.Any, contentType: io.ktor.http.ContentType): io.ktor.http.content.OutgoingContent
    
    /**
     * Implementers need only the read taking io.ktor.util.reflect.TypeInfo, because the read taking
     * io.ktor.client.call.TypeInfo forwards its arguments unchanged unless overridden.
     */
    fun read(type: TypeInfo, body: Input): kotlin.Any = read(type as io.ktor.util.reflect.TypeInfo, body)
    
    fun read(type: io.ktor.util.reflect.TypeInfo, body: Input): kotlin.Any
}
