/*
 * File node for a Dockerfile that differs from BaseDockerFileNode only by showing the generic
 * Docker icon.
 */
package com.telsaria.ampintellij.docker.structurepanel

import com.telsaria.ampintellij.docker.util.DockerIcons
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class DockerfileNode(
    project: Project,
    fileLocation: String?,
    psiFile: PsiFile
) : BaseDockerFileNode(project, fileLocation, psiFile) {
    
    override fun getFileIcon() = DockerIcons.General.docker
}
