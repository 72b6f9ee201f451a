package io.ktor.client.features.json

class JsonContentTypeMatcher : io.ktor.http.ContentTypeMatcher {
    
    override fun contains(contentType: io.ktor.http.ContentType): kotlin.Boolean {
        if (io.ktor.http.ContentType.Application.Json.match(contentType)) {
            return true
        }
    
        // Also accept application/*+json types
        val contentString = contentType.withoutParameters().toString()
        // Both checks are case-sensitive, so a type string beginning "Application/" is rejected.
        return contentString.startsWith("application/") && contentString.endsWith("+json")
    }
}
