/*
 * JWS signature algorithm names in the RSA, ECDSA and RSA-PSS families.
 */
package com.telsaria.ampsbb.facet.security

enum class SignatureAlgorithm {
    RS256,
    RS384,
    RS512,
    ES256,
    ES384,
    ES512,
    PS256,
    PS384,
    PS512
}
