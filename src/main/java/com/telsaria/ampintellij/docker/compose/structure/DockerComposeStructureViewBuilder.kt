/*
 * Builds the structure view for a Compose YAML file by handing the editor, which may be null, and
 * the file to a new DockerComposeStructureViewModel on each request.
 */
package com.telsaria.ampintellij.docker.compose.structure

import com.intellij.ide.structureView.StructureViewModel
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder
import com.intellij.openapi.editor.Editor
import org.jetbrains.yaml.psi.YAMLFile

/**
 * The structure view of a Compose file: its model lists the top-level sections of every document
 * and offers the inherited nodes of included files and extended services.
 */
class DockerComposeStructureViewBuilder(private val yamlFile: YAMLFile) : TreeBasedStructureViewBuilder() {
    override fun createStructureViewModel(editor: Editor?): StructureViewModel =
        DockerComposeStructureViewModel(editor, yamlFile)
}
