/*
 * Shows an editable combo box of path strings whose text editor comes from a file-browse text
 * field, so a path can be typed, picked from the list or chosen in a file dialog. The browse
 * field's starting directory is the given root, or the guessed project directory when the project
 * has at most one local base directory. Row extensions place the box in a UI DSL cell, and
 * addItems fills the list through the shared model.
 */
package com.telsaria.ampdepl.ui.components

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.BaseProjectDirectories
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.CollectionComboBoxModel
import javax.swing.JTextField
import javax.swing.plaf.basic.BasicComboBoxEditor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row

class SingleFileBrowseComboBox(
    project: Project,
    rootDirectory: VirtualFile?,
    descriptorProvider: () -> FileChooserDescriptor,
) : ComboBox<String>(CollectionComboBoxModel()) {

    private val myProjectRoots = BaseProjectDirectories.getBaseDirectories(project).filter {
        it.fileSystem is LocalFileSystem
    }

    /**
     * With two or more local base directories and no given root, this stays null, leaving no
     * starting directory.
     */
    private val myRootDirectory: VirtualFile? = rootDirectory ?: ProjectUtil.guessProjectDir(project).takeIf {
        myProjectRoots.size <= 1
    }

    private val myTextField: TextFieldWithSingleFileBrowse = TextFieldWithSingleFileBrowse(project, myRootDirectory, descriptorProvider)

    /**
     * This cast holds because the constructor always passes a CollectionComboBoxModel.
     */
    val collectionModel: CollectionComboBoxModel<String> = model as CollectionComboBoxModel<String>

    init {
        isEditable = true
        editor = object : BasicComboBoxEditor() {

            // Reusing the browse field's text field lets typed and browsed paths share one editor.
            override fun createEditorComponent(): JTextField {
                return myTextField.childComponent
            }
        }
    }
}

fun Row.singleFileBrowseComboBox(
    project: Project,
    rootDirectory: VirtualFile? = null,
    descriptorProvider: () -> FileChooserDescriptor,
): Cell<SingleFileBrowseComboBox> {
    return cell(
        SingleFileBrowseComboBox(project, rootDirectory = rootDirectory, descriptorProvider = descriptorProvider)
    )
}

fun Row.singleFileBrowseComboBox(
    project: Project,
    rootDirectory: VirtualFile? = null,
): Cell<SingleFileBrowseComboBox> = singleFileBrowseComboBox(
    project,
    rootDirectory = rootDirectory,
) {
    // Default: one file, always shown in the IDE's own chooser.
    FileChooserDescriptorFactory.singleFile().apply {
        isForcedToUseIdeaFileChooser = true
    }
}

fun Cell<SingleFileBrowseComboBox>.addItems(paths: List<String>): Cell<SingleFileBrowseComboBox> = applyToComponent {
    // Inserts at index 0, so the new paths keep their order ahead of the existing items.
    collectionModel.addAll(0, paths)
}
