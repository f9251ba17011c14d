/*
 * Lists the two devtools modes, OFF and MANUAL.
 */
package com.telsaria.ampsbb.devtools

import com.telsaria.ampintellij.pg.PgKeepClassMembers

enum class DevtoolsMode : PgKeepClassMembers {
    OFF, MANUAL
}
