/*
 * Holds the packaging and Spring Boot version options read from initializer metadata; EMPTY is the
 * fallback, built from empty strings and empty lists.
 */
package com.telsaria.ampsbb.create.wizard

import com.telsaria.ampintellij.pg.PgKeepClassMembers

class SpringInitializerModel(
    val packaging: Packagings,
    val bootVersion: BootVersions
) : PgKeepClassMembers {
    companion object {
        val EMPTY = SpringInitializerModel(Packagings("", emptyList()), BootVersions("", emptyList()))
    }
}
