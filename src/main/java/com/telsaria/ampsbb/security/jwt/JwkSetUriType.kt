/*
 * Two choices, each carrying a display title; JwtModel starts at SPRING.
 */
package com.telsaria.ampsbb.security.jwt

/**
 * Where a resource server takes the JWK set URI from: the provider's issuer, as Spring resolves it,
 * or a URI of its own.
 */
enum class JwkSetUriType(val title: String) {
    SPRING("From the issuer"),
    CUSTOM("Custom URI");
}
