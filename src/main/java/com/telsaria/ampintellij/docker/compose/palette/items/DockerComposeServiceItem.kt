/*
 * Turns one registered image support into a palette entry. Its caption and icon come from the
 * support's info, and its category comes from the caller.
 */
package com.telsaria.ampintellij.docker.compose.palette.items

import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import org.jetbrains.yaml.psi.YAMLFile

class DockerComposeServiceItem(category: String, private val container: DockerImageSupport<*>) :
    DockerComposePaletteItem(category, container.info.icon) {

    override fun getCaption() = container.info.name

    /**
     * Files that are not YAML are skipped without notice. Otherwise the support's class, the
     * compose view of the file and the caret flag go to addContainerToComposeFile.
     */
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        (psiFile as? YAMLFile)?.let { yamlFile ->
            // By the support's class: a star-projected support cannot name the generic self type.
            @Suppress("UNCHECKED_CAST")
            DockerImageSupport.addContainerToComposeFile(container.javaClass as Class<Nothing>, yamlFile.asComposeFile(), insertToCaretPosition)
        }
    }

}
