/*
 * Provides the inspector editor for properties that list several dotenv files. The chooser shows
 * hidden files and is filtered with DotEnvFileResolver.isDotEnvFile. Chosen files are shown
 * relative to the compose file's directory, or to the project root when that directory is unknown,
 * and are committed through stopEditing. setProperty takes that directory from the bound item's
 * model.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item.editor

import com.telsaria.ampdepl.DotEnvFileResolver
import com.telsaria.ampdepl.ui.components.TextFieldWithMultipleFileBrowse
import com.telsaria.ampdepl.ui.components.textFieldWithMultipleFileBrowse
import com.telsaria.ampintellij.docker.compose.inspector.ComposeInspectorModel
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposePTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.TextFieldEditor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile

class ComposeDotEnvFilesBrowseEditor(project: Project)
    : TextFieldEditor<TextFieldWithMultipleFileBrowse>(project) {

    private var baseDir: VirtualFile? = null

    override fun createEditorComponent(): TextFieldWithMultipleFileBrowse {
        // Throws when no project directory can be guessed. The root is where the chooser starts
        // and is the fallback base for relative paths.
        val rootDir = ProjectUtil.guessProjectDir(project)!!
        return textFieldWithMultipleFileBrowse(project, rootDir, descriptorProvider = {
            FileChooserDescriptorFactory.createMultipleFilesNoJarsDescriptor()
                .withShowHiddenFiles(true)
                .apply { withFileFilter { DotEnvFileResolver.isDotEnvFile(it) } }
        }).withRelativePathRenderer(baseDir ?: rootDir, false)
            .withAfterFilesChosen { stopEditing(it) }

    }

    override fun setProperty(propertyItem: InspectorModelItem<*, *>) {
        super.setProperty(propertyItem)
        if (propertyItem is ComposePTableItem) {
            val psiFile = (propertyItem.model as ComposeInspectorModel).psiFile

            // A compose file with no virtual file or parent leaves baseDir null, so the project
            // root is used as the base instead.
            baseDir = psiFile?.virtualFile?.parent
        }
    }
}
