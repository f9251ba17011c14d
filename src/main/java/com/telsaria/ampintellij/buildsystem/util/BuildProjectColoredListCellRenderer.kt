/*
 * Draws each BuildProject as one list cell: an icon chosen from its build system type, followed by
 * its name.
 */
package com.telsaria.ampintellij.buildsystem.util

import com.telsaria.ampintellij.buildsystem.BuildProject
import com.telsaria.ampintellij.buildsystem.isGradle
import com.telsaria.ampintellij.buildsystem.isMaven
import com.intellij.ui.ColoredListCellRenderer
import icons.GradleIcons
import icons.MavenIcons
import javax.swing.JList

class BuildProjectColoredListCellRenderer : ColoredListCellRenderer<BuildProject>() {
    override fun customizeCellRenderer(list: JList<out BuildProject>,
                                       value: BuildProject,
                                       index: Int,
                                       selected: Boolean,
                                       hasFocus: Boolean) {
        val type = value.buildSystemType
        // Gradle is checked before Maven, so a type passing both checks gets the Gradle icon; a
        // type passing neither gets no icon and the cell shows only the name.
        val icon = when {
            type.isGradle() -> GradleIcons.Gradle
            type.isMaven() -> MavenIcons.ExecuteMavenGoal
            else -> null
        }
        setIcon(icon)
        append(value.name)
    }
}
