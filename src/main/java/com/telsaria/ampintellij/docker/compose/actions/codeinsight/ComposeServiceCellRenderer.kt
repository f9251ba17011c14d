/*
 * Renders a Compose service list entry. It shows the image's icon, or a generic service icon, then
 * the service name. After the name comes the compose file's path, relative to the guessed project
 * directory and shown in gray.
 */
package com.telsaria.ampintellij.docker.compose.actions.codeinsight

import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.util.DockerIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.util.io.toCanonicalPath
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JList
import javax.swing.SwingConstants

internal class ComposeServiceCellRenderer(
    private val project: Project
) : ColoredListCellRenderer<ComposeServiceDescriptor>() {

    override fun customizeCellRenderer(
        list: JList<out ComposeServiceDescriptor>,
        value: ComposeServiceDescriptor?,
        index: Int,
        selected: Boolean,
        hasFocus: Boolean
    ) {
        // Clearing first removes text fragments left from the previous cell, because the renderer
        // component is reused.
        clear()
        if (value == null)
            return

        val support = value.imageSupport
        icon = support?.info?.icon ?: DockerIcons.General.service
        append(value.name)

        // Without a compose file or a local file path, only the icon and the name are shown.
        val composeFile = value.composeFile ?: return
        val composeFilePath = composeFile.virtualFile?.toNioPath() ?: return

        val projectFolder = project.guessProjectDir()?.toNioPath()
        // If no project directory can be guessed, the path is empty and only a space is appended;
        // for example, project /p and file /p/app/compose.yml give app/compose.yml.
        val projectRelativePath = projectFolder
            ?.relativize(composeFilePath)
            ?.toCanonicalPath()
            ?: ""

        // grayed path to the compose file, padded away from the service name
        append(" $projectRelativePath", SimpleTextAttributes.GRAYED_ATTRIBUTES, 90, SwingConstants.LEFT)
    }

}
