/*
 * Holds the plugin's DBeaver icons, loaded once from classpath SVG resources relative to
 * DBeaverIcons.
 */
package com.telsaria.ampsbb.dbeaver.util

import com.intellij.openapi.util.IconLoader

import javax.swing.Icon

object DBeaverIcons {
    val logo: Icon = load("/icons/dbeaver_logo.svg")
    val execute: Icon = load("/icons/dbeaver_execute.svg")
}

private fun load(path: String): Icon {
    return IconLoader.getIcon(path, DBeaverIcons::class.java)
}
