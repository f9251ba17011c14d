/*
 * Extension point for .dockerignore content providers. An implementation returns text for the
 * given project and directory, or null to let the next registered template answer.
 */
package com.telsaria.ampintellij.docker.ignorefile

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface DockerIgnoreFileTemplate {

    companion object {
        val EP_NAME =
            ExtensionPointName.create<DockerIgnoreFileTemplate>("com.telsaria.ampintellij.docker.dockerIgnoreTemplate")
    }

    fun getContent(project: Project, context: VirtualFile): String?
}
