/*
 * Records where a security setting came from. SecurityModel defaults to CONFIGURATION.
 */
package com.telsaria.ampsbb.security

enum class SecurityModelSource {
    DEFAULT,
    PROPERTIES,
    CONFIGURATION,
    BEAN
}
