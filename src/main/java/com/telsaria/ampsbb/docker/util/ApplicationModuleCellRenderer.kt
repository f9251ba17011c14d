/*
 * Draws each Spring Boot module entry with the module icon and its application name, and leaves
 * null entries blank.
 */
package com.telsaria.ampsbb.docker.util

import com.telsaria.ampsbb.structure.ModuleProvider.SpringBootModule
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ui.ColoredListCellRenderer
import javax.swing.JList

internal class ApplicationModuleCellRenderer : ColoredListCellRenderer<SpringBootModule>() {

	override fun customizeCellRenderer(list: JList<out SpringBootModule>, value: SpringBootModule?, index: Int, selected: Boolean, hasFocus: Boolean) {
		if (value != null) {
			icon = SpringIcons.Configurations.springBootModuleIcon
			append(value.applicationName())
		}
	}
}
