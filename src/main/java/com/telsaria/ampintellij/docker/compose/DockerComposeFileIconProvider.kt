/*
 * Gives YAML files that the compose file index recognizes the Docker Compose icon.
 */
package com.telsaria.ampintellij.docker.compose

import com.telsaria.ampintellij.docker.index.DockerComposeFileIndex
import com.telsaria.ampintellij.docker.util.DockerIcons
import com.intellij.ide.IconProvider
import com.intellij.psi.PsiElement
import org.jetbrains.yaml.psi.YAMLFile
import javax.swing.Icon

class DockerComposeFileIconProvider : IconProvider() {
    override fun getIcon(element: PsiElement, flags: Int): Icon? =
        when (element) {
            is YAMLFile -> {
                // Returning null for other files leaves their icon to other providers or the
                // default.
                if (DockerComposeFileIndex.isDockerComposeFile(element)) {
                    DockerIcons.General.dockerComposeFile
                } else null
            }
            else -> null
        }
}
