/*
 * Provides the inspector editor for a compose service's Dockerfile path. It is a text field whose
 * browse button opens a chooser that stays inside the project tree and accepts only files the
 * Dockerfile index recognizes. Choosing a file passes it straight to stopEditing. setProperty
 * stores the service's build context directory, and the path renderer reads it each time it draws,
 * so paths follow the item currently bound.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item.editor

import com.telsaria.ampintellij.docker.compose.inspector.ComposeInspectorModel
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposePTableItem
import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.index.DockerfileIndexUtil
import com.telsaria.ampintellij.docker.util.ui.TextFieldWithFileBrowse
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.TextFieldEditor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.io.toCanonicalPath
import com.intellij.openapi.vfs.VirtualFile

class ComposeDockerfileEditor(project: Project)
    : TextFieldEditor<TextFieldWithFileBrowse>(project) {

    private var baseDir: VirtualFile? = null

    override fun createEditorComponent(): TextFieldWithFileBrowse {
        // Throws if no project directory can be guessed. The root both bounds the chooser and is
        // the fallback base for rendering.
        val rootDir = ProjectUtil.guessProjectDir(project)!!
        val descriptor = FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor()
            .withFileFilter { DockerfileIndexUtil.isDockerfile(it, project) }
            .withRoots(rootDir).withTreeRootVisible(true)
        // The renderer works out baseDir at render time. With context ./api under /p, the path
        // /p/api/Dockerfile renders as Dockerfile; with no context it renders as api/Dockerfile.
        return TextFieldWithFileBrowse(
            project, descriptor, afterFileChosen = { stopEditing(it) },
            pathRenderer = {
                (baseDir ?: rootDir).toNioPath().relativize(it.toNioPath()).toCanonicalPath()
        })
    }

    override fun setProperty(propertyItem: InspectorModelItem<*, *>) {
        super.setProperty(propertyItem)
        if (propertyItem is ComposePTableItem) {
            val model = propertyItem.model as ComposeInspectorModel
            val composeFileParent = model.psiFile?.virtualFile?.parent
            if (model is ComposeServiceModel) {
                // The context is resolved against the compose file's directory. A missing build,
                // context or directory sets baseDir to null. Models that are not a
                // ComposeServiceModel keep the previous baseDir.
                baseDir = model.build?.context?.let {
                    composeFileParent?.findFileByRelativePath(it)
                }
            }
        }
    }
}
