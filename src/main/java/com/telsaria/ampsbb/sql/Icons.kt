/*
 * Loads the SVG icons used by the SQL console and execution actions as properties of one singleton
 * object.
 */
package com.telsaria.ampsbb.sql

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.openapi.util.IconLoader

import javax.swing.Icon

@Suppress("SpellCheckingInspection")
object Icons : PgKeepClassMembers {
    val executionConsole: Icon = load("/icons/ExecutionConsole.svg")
    val executionAll: Icon = load("/icons/executeAll.svg")
    val amplicodeExecute: Icon = load("/icons/amplicodeExecute.svg")

    /**
     * Paths are resolved as resources relative to the Icons class.
     */
    fun load(path: String): Icon {
        return IconLoader.getIcon(path, Icons::class.java)
    }
}
