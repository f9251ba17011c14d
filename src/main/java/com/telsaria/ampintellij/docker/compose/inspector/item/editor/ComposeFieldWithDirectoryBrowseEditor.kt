/*
 * Gives the inspector a single-directory browse field for compose properties. The picked directory
 * is shown relative to the compose file's folder and committed with stopEditing. setProperty
 * records that folder from the bound item. The project root bounds the chooser and stands in when
 * the folder is unknown.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item.editor

import com.telsaria.ampdepl.ui.components.TextFieldWithSingleFileBrowse
import com.telsaria.ampdepl.ui.components.textFieldWithDirectoryBrowse
import com.telsaria.ampintellij.docker.compose.inspector.ComposeInspectorModel
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposePTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.TextFieldEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile

class ComposeFieldWithDirectoryBrowseEditor(project: Project)
    : TextFieldEditor<TextFieldWithSingleFileBrowse>(project) {

    private var baseDir: VirtualFile? = null

    override fun createEditorComponent(): TextFieldWithSingleFileBrowse {
        // The non-null assertion throws if the project directory cannot be guessed.
        val rootDir = ProjectUtil.guessProjectDir(project)!!
        return textFieldWithDirectoryBrowse(project, rootDir)
            .withRelativePathRenderer(baseDir ?: rootDir)
            .withAfterFileChosen { stopEditing(it) }
    }

    override fun setProperty(propertyItem: InspectorModelItem<*, *>) {
        super.setProperty(propertyItem)
        if (propertyItem is ComposePTableItem) {
            val psiFile = (propertyItem.model as ComposeInspectorModel).psiFile
            // Items that are not a ComposePTableItem leave baseDir unchanged.
            baseDir = psiFile?.virtualFile?.parent
        }
    }
}
