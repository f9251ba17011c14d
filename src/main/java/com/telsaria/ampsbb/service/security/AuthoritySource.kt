/*
 * Lists the origins an endpoint authority can come from, each with an order number;
 * SECURITY_CONFIGURER takes the default 0.
 */
package com.telsaria.ampsbb.service.security

enum class AuthoritySource(val order: Int = 0) {
    SECURITY_CONFIGURER,
    PRE_AUTHORIZE(10),
    SECURED(20),
    JAVAX_SECURITY(30)
}
