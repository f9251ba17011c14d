/*
 * Supplies the icons for test features; only newTestIcon is loaded from this plugin's own SVG
 * resource, and the rest reuse SpringIcons entries.
 */
package com.telsaria.ampsbb.test

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

object TestIcons: PgKeepClassMembers {

    private fun load(path: String): Icon {
        // Resolves the path against TestIcons' class loader, so the SVG must ship in the same
        // module's resources.
        return IconLoader.getIcon(path, TestIcons::class.java)
    }

    val newTestIcon = load("com/telsaria/ampsbb/test/icons/spring_test_icon.svg")

    val testConfigurationIcon = SpringIcons.Configurations.configurationsIcon

    val autoConfigurationIcon = SpringIcons.Configurations.webIcon

    val testUtilsIcon = SpringIcons.Actions.autowireBean

    val testExecutionListenerIcon = SpringIcons.Lifecycle.lifecycleCallbacks
}
