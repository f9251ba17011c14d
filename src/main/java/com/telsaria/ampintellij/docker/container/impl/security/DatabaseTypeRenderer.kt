/*
 * Draws KeycloakImage.Database entries in a list, taking the icon and name from image support for
 * keyed entries and from a fixed icon and title otherwise.
 */
package com.telsaria.ampintellij.docker.container.impl.security

import com.telsaria.ampintellij.docker.util.DockerIcons
import com.intellij.icons.AllIcons
import com.intellij.ui.ColoredListCellRenderer

import javax.swing.JList

internal class DatabaseTypeRenderer : ColoredListCellRenderer<KeycloakImage.Database>() {
    override fun customizeCellRenderer(
        list: JList<out KeycloakImage.Database>,
        value: KeycloakImage.Database,
        index: Int,
        selected: Boolean,
        hasFocus: Boolean,
    ) {
        clear()

        if (value.key != null) {
            // A null imageSupport() leaves the cell blank, since clear() already ran.
            val imageSupport = value.imageSupport() ?: return

            icon = imageSupport.info.icon
            append(imageSupport.info.name)
        } else {
            // Only IN_FILE gets the file icon; a null title renders empty.
            icon = if (value == KeycloakImage.Database.IN_FILE) AllIcons.FileTypes.Any_type else DockerIcons.General.volume
            append(value.title ?: "")
        }
    }
}
