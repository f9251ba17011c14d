/*
 * Holds the username and password read for non-SSH Git repositories.
 */
package com.telsaria.ampsbb.cloud.server.providers.git

class LoginPasswordAuthentication(
    var username: String = "",
    var password: String = ""
)
