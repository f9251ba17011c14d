package com.telsaria.ampdepl.ui.components

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row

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
    // The default chooser picks one file and always uses the IDE's own file chooser rather than
    // the native dialog.
    FileChooserDescriptorFactory.singleFile().apply {
        isForcedToUseIdeaFileChooser = true
    }
}

fun Cell<SingleFileBrowseComboBox>.addItems(paths: List<String>): Cell<SingleFileBrowseComboBox> = applyToComponent {
    // Inserts at index 0, so the given paths come before any items already in the model.
    collectionModel.addAll(0, paths)
}
