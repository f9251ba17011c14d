package com.telsaria.ampsbb.test.delegate.mockmvc

/**
 * Security defaults: CSRF on, strict off, credentials and token empty.
 */
class WebTestSecurityModel {

    var csrfEnabled = true

    var strict = false

    var username = ""

    var password = ""

    var token = ""
}
