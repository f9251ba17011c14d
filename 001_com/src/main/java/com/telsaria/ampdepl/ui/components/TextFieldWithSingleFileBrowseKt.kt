@file:JvmName("TextFieldWithSingleFileBrowseKt")

package com.telsaria.ampdepl.ui.components

import com.telsaria.ampdepl.DeploymentBundle
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.whenTextChanged
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

fun Row.textFieldWithSingleFileBrowse(
    project: Project,
    rootDirectory: VirtualFile? = null,
    descriptorProvider: () -> FileChooserDescriptor
): Cell<TextFieldWithSingleFileBrowse> {
    val fileBrowse = TextFieldWithSingleFileBrowse(project, rootDirectory, descriptorProvider)
    return cell(fileBrowse)
}

/**
 * Folder chooser forced to the IDE's own dialog, so the root restriction set on the descriptor is
 * applied.
 */
fun textFieldWithDirectoryBrowse(
    project: Project,
    rootDirectory: VirtualFile? = null,
): TextFieldWithSingleFileBrowse {
    return TextFieldWithSingleFileBrowse(project, rootDirectory) {
        FileChooserDescriptorFactory
                .createSingleFolderDescriptor()
                .apply { isForcedToUseIdeaFileChooser = true }
    }
}

/**
 * Same as the folder variant above, wrapped in a cell, with empty-state text shown while the field
 * is blank.
 */
fun Row.textFieldWithDirectoryBrowse(
    project: Project,
    rootDirectory: VirtualFile? = null,
    emptyText: String = "Project root"
) = cell(TextFieldWithSingleFileBrowse(project, rootDirectory) {
    FileChooserDescriptorFactory
            .createSingleFolderDescriptor()
            .apply { isForcedToUseIdeaFileChooser = true }
}.withEmptyText(emptyText))

fun Row.textFieldWithSingleFileBrowse(
    project: Project,
    rootDirectory: VirtualFile? = null
) = textFieldWithSingleFileBrowse(project, rootDirectory) {
    FileChooserDescriptorFactory
            .singleFile()
            .apply { isForcedToUseIdeaFileChooser = true }
}

fun Row.textFieldWithSingleFileBrowse(
    project: Project,
    fileType: FileType,
    rootDirectory: VirtualFile? = null
) = textFieldWithSingleFileBrowse(project, rootDirectory) {
    FileChooserDescriptorFactory
            .createSingleFileDescriptor(fileType)
            .apply { isForcedToUseIdeaFileChooser = true }
}

fun Cell<TextFieldWithSingleFileBrowse>.withRelativePathRenderer(baseDir: VirtualFile) = applyToComponent {
    withRelativePathRenderer(baseDir)
}

fun Cell<TextFieldWithSingleFileBrowse>.withEmptyText(emptyText: String) = applyToComponent {
    withEmptyText(emptyText)
}

/**
 * Two-way binding: property changes select the file in the field, and text edits write the
 * resolved file back to the property.
 */
fun Cell<TextFieldWithSingleFileBrowse>.bindVirtualFile(property: ObservableMutableProperty<VirtualFile?>) = applyToComponent {
    // A null initial value leaves the field untouched.
    property.get()?.let { select(it) }

    // Keeps the property and the text field listeners from re-triggering each other
    val mutex = AtomicBoolean()

    property.afterChange {
        if (mutex.compareAndSet(false, true)) {
            try {
                // A property reset to null leaves the text unchanged.
                property.get()?.let { select(it) }
            } finally {
                mutex.set(false)
            }
        }
    }

    whenTextChanged {
        if (mutex.compareAndSet(false, true)) {
            try {
                // Typed text that does not resolve to a file sets the property to the last chosen
                // file, or null if none was chosen.
                property.set(getSelectedFile())
            } finally {
                mutex.set(false)
            }
        }
    }
}

/**
 * Hidden or blank fields pass, so an empty value counts as valid; a non-blank path that resolves
 * to no file fails.
 */
fun Cell<TextFieldWithSingleFileBrowse>.validateExisting(
    message: String = DeploymentBundle.message("directory.browse.combobox.validation.exist")
) = addValidationRule(message) {
    it.isVisible && it.text.isNotBlank() && it.getSelectedFile() == null
}

/**
 * Same check as validateExisting, but run only when the form is applied.
 */
fun Cell<TextFieldWithSingleFileBrowse>.validateExistingFile(
    message: String = DeploymentBundle.message("file.browse.combobox.validation.exist")
) = validationOnApply {
    if (it.isVisible && it.text.isNotBlank() && it.getSelectedFile() == null) error(message)
    else null
}
