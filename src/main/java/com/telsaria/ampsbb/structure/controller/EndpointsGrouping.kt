/*
 * Modes for grouping endpoints: by path, by controller, or none.
 */
package com.telsaria.ampsbb.structure.controller

import com.telsaria.ampintellij.pg.PgKeepClassMembers

enum class EndpointsGrouping: PgKeepClassMembers {
    BY_PATH, BY_CONTROLLER, NONE
}
