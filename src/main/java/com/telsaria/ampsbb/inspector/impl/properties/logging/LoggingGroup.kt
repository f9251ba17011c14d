/*
 * Contract for a logging group: an editable name, level and logger list.
 */
package com.telsaria.ampsbb.inspector.impl.properties.logging

import com.telsaria.ampintellij.pg.PgKeepClassMembers

interface LoggingGroup : PgKeepClassMembers {

    var name: String
    var level: LoggingLevel
    var loggers: List<String>

    companion object {
        // A group's key is GROUP_PREFIX plus its name, and its level key is LEVEL_PREFIX plus the
        // same name.
        const val GROUP_PREFIX = "logging.group."
        const val LEVEL_PREFIX = "logging.level."
    }
}
