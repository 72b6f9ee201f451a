package io.ktor.client.features.json

class b : io.ktor.http.d {
    
    override fun a(contentType: io.ktor.http.c): kotlin.Boolean {
        if (io.ktor.http.c.a.b().g(contentType)) {
            return true
        }
    
        // Also accept application/*+json types
        val contentString = contentType.i().toString()
        // Both checks are case-sensitive, so a type string beginning "Application/" is rejected.
        return contentString.startsWith("application/") && contentString.endsWith("+json")
    }
}
