/*
 * Gives Compose YAML files their own structure view.
 */
package com.telsaria.ampintellij.docker.compose.structure

import com.telsaria.ampintellij.docker.compose.psi.isDockerCompose
import com.intellij.ide.structureView.StructureViewBuilder
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.structureView.YAMLCustomStructureViewFactory

class DockerComposeStructureViewFactory : YAMLCustomStructureViewFactory {
    override fun getStructureViewBuilder(yamlFile: YAMLFile): StructureViewBuilder? {
        // Files that are not Compose files return null, so this factory does not handle them.
        return if (yamlFile.isDockerCompose()) {
            DockerComposeStructureViewBuilder(yamlFile)
        } else {
            null
        }
    }
}
