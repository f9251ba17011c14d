/*
 * Holds one icon, loaded once when the object is initialized, from an SVG resource path resolved
 * through this class.
 */
package com.telsaria.amplicode.sql

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

object Icons : PgKeepClassMembers {
    val changeDataSource: Icon = load("/icons/changeDataSource.svg")

    fun load(path: String): Icon {
        return IconLoader.getIcon(path, Icons::class.java)
    }
}
