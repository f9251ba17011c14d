/*
 * Loads SVG icons by resource path through IconLoader, resolved against the ReactorIcons class,
 * and exposes the debugger icon.
 */
package com.telsaria.reactor

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.openapi.util.IconLoader

import javax.swing.Icon

object ReactorIcons : PgKeepClassMembers {

    fun load(path: String): Icon =
        IconLoader.getIcon(path, ReactorIcons::class.java)

    object Debugger : PgKeepClassMembers {

        val amplReactor = load("com/telsaria/reactor/icons/ampl_reactor.svg")
    }
}
