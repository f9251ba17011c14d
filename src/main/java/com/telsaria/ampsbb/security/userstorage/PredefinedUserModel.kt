/*
 * Holds one fixed user's login, password, role names and encoder choice, defaulting to BCRYPT and
 * no roles.
 */
package com.telsaria.ampsbb.security.userstorage

import com.telsaria.ampsbb.security.DefaultPasswordEncoder

class PredefinedUserModel(
        var login: String = "",
        var password: String = "",
        var passwordEncoder: DefaultPasswordEncoder = DefaultPasswordEncoder.BCRYPT,
        var roles: List<String> = listOf()
)
