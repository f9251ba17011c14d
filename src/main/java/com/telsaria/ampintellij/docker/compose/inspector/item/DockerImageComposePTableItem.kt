/*
 * Abstract base for Compose inspector table items with a String value, marked as Docker image
 * items, whose editor is a ComposeImageEditor.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampdepl.toolwindow.inspector.items.WithEditor
import com.telsaria.ampintellij.docker.compose.inspector.ComposeInspectorModel
import com.telsaria.ampintellij.docker.compose.inspector.item.editor.ComposeImageEditor
import com.intellij.openapi.project.Project

abstract class DockerImageComposePTableItem<M : ComposeInspectorModel>(project: Project?, model: M) :
    ComposePTableItem<M, String>(project, model), DockerImageItem, WithEditor {
    /**
     * Builds a fresh editor per call from the non-null project passed in, not the constructor's
     * nullable one.
     */
    override fun getEditor(project: Project) = ComposeImageEditor(project)
}
