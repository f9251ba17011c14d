/*
 * Mutable security settings for one generated test: CSRF, anonymity, credentials, roles.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc

class WebTestSecurityModel {

    var applyCsrf: Boolean = true
    var isAnonymous: Boolean = false
    var userName: String = ""
    var password: String = ""
    var roles: String = ""
}
