/*
 * Loads the plugin's Terraform SVG icons once, when this object is first used, and exposes each
 * one as a property for actions and views to show.
 */
package com.telsaria.ampintellij.terraform

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

object AmplicodeTerraformIcons : PgKeepClassMembers {
    private fun load(path: String): Icon {
        // Looks the path up as a resource through this object's class, so each icon file must ship
        // on the classpath beside it.
        return IconLoader.getIcon(path, AmplicodeTerraformIcons::class.java)
    }

    val terraform = load("com/telsaria/ampintellij/terraform/icons/terraform.svg")

    val variable = load("com/telsaria/ampintellij/terraform/icons/variable.svg")

    val local = load("com/telsaria/ampintellij/terraform/icons/local.svg")

    val output = load("com/telsaria/ampintellij/terraform/icons/output.svg")

    val variableToggle = load("com/telsaria/ampintellij/terraform/icons/variableToggle.svg")

    val navigation = load("com/telsaria/ampintellij/terraform/icons/tf_navigation.svg")
}
