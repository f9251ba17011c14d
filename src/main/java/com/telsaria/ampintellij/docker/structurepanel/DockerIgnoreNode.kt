/*
 * Shows a .dockerignore file in the structure tree and differs from its base Docker file node only
 * in the icon it returns.
 */
package com.telsaria.ampintellij.docker.structurepanel

import com.telsaria.ampintellij.docker.util.DockerIcons
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/**
 * Node for a .dockerignore file.
 */
class DockerIgnoreNode(
    project: Project,
    fileLocation: String?,
    psiFile: PsiFile
) : BaseDockerFileNode(project, fileLocation, psiFile) {

    override fun getFileIcon() = DockerIcons.General.dockerIgnore
}
