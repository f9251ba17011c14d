/*
 * Holds the offered packagings and a default id. defaultPackaging returns the first packaging
 * whose id equals that default, or null if none matches.
 */
package com.telsaria.ampsbb.create.wizard

import com.telsaria.ampintellij.pg.PgKeepClassMembers

class Packagings(
    val default: String,
    val values: List<Packaging>
) : PgKeepClassMembers {

  val defaultPackaging: Packaging? get() = values.find { default == it.id }
}
