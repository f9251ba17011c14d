/*
 * A text field with a browse button that picks one file or directory from the project, shows it as
 * a path, and maps the typed text back to a VirtualFile. The chooser opens at an explicit or
 * guessed root directory, or else at every local project base directory. Each chosen file goes
 * through select, which stores it and sets the text through a renderer that callers can replace.
 * getSelectedFile first resolves the text against the root and otherwise returns the last file
 * chosen. Row and Cell extensions add it to Kotlin UI DSL forms with preset descriptors, two-way
 * binding to an observable property, and validation.
 */
package com.telsaria.ampdepl.ui.components

import com.telsaria.ampintellij.ParentDisposable
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.BaseProjectDirectories
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.UiUtils
import com.intellij.openapi.util.io.NioPathUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import java.awt.event.ActionEvent
import com.telsaria.ampdepl.DeploymentBundle
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.whenTextChanged
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

class TextFieldWithSingleFileBrowse(
    private val project: Project,
    rootDirectory: VirtualFile? = null,
    val descriptorProvider: () -> FileChooserDescriptor
) : TextFieldWithBrowseButton(null, ParentDisposable.getInstance(project)) {
    /**
     * Only base directories on the local file system are kept; they become the chooser roots when
     * myRootDirectory is null.
     */
    private val myProjectRoots: List<VirtualFile> = BaseProjectDirectories.getBaseDirectories(project)
            .filter { it.fileSystem is LocalFileSystem }
            .toList()

    // Falls back to the guessed project directory only when there is at most one local project root
    private val myRootDirectory = rootDirectory ?: ProjectUtil.guessProjectDir(project).takeIf { myProjectRoots.size <= 1 }

    private var afterFileChosen: ((String) -> Unit)? = null

    /**
     * Default renderer: with root /p, file /p/src/a.txt becomes "src/a.txt"; a file outside the
     * root, or a relative path that does not resolve back, becomes the absolute canonical path.
     */
    private var myPathRenderer: (VirtualFile) -> String = fun(file: VirtualFile): String {
        val relativePath = myRootDirectory?.let { VfsUtilCore.getRelativePath(file, it) }
        if (relativePath != null && myRootDirectory?.findFileByRelativePath(relativePath) != null) return relativePath

        return NioPathUtil.toCanonicalPath(
            file.toNioPath().toAbsolutePath()
        )
    }

    private var selectedFile: VirtualFile? = null

    init {
        // Pressing the browse button opens the chooser.
        addActionListener(this::showChooser)
    }

    fun showChooser(e: ActionEvent) {
        // The provider is called on each press, so every dialog gets a new descriptor.
        val descriptor = descriptorProvider.invoke().withTreeRootVisible(true)

        myRootDirectory?.let {
            descriptor.withRoots(it)
        } ?: run { descriptor.withRoots(myProjectRoots) }

        // The dialog starts at the current file, else the root, else the guessed project
        // directory; a confirmed pick goes through select.
        FileChooser.chooseFile(
            descriptor,
            project,
            getSelectedFile() ?: myRootDirectory ?: ProjectUtil.guessProjectDir(project)
        ) { selected ->
            select(selected)
        }

        // This runs after chooseFile returns even if nothing was chosen, and it gets whatever the
        // text is at that moment.
        afterFileChosen?.invoke(text)
    }

    /**
     * Setting text fires the field's document listeners, including the one that bindVirtualFile
     * adds.
     */
    fun select(file: VirtualFile) {
        selectedFile = file
        text = myPathRenderer.invoke(file)
    }

    fun withPathRenderer(renderer: (VirtualFile) -> String): TextFieldWithSingleFileBrowse {
        this.myPathRenderer = renderer

        return this
    }

    /**
     * With baseDir /p, file /p/src gives "./src" and file /q gives "../q"; a blank result or one
     * that already starts with a dot is left as it is.
     */
    fun withRelativePathRenderer(baseDir: VirtualFile) = withPathRenderer {
        val relative = baseDir.toNioPath().relativize(it.toNioPath())
        val path = NioPathUtil.toCanonicalPath(relative)
        if (path.isNotBlank() && !path.startsWith(".")) "./${path}" else path
    }

    fun withAfterFileChosen(action: (String) -> Unit): TextFieldWithSingleFileBrowse {
        this.afterFileChosen = action

        return this
    }

    fun withEmptyText(emptyText: String): TextFieldWithSingleFileBrowse {
        UiUtils.setEmptyState(this, emptyText)

        return this
    }

    /**
     * Text that resolves under the root wins over the stored file; otherwise the last chosen file
     * comes back, even after the text has been edited.
     */
    fun getSelectedFile(): VirtualFile? {
        myRootDirectory?.let {
            val file = it.findFileByRelativePath(text)
            if (file != null) return file
        }

        return selectedFile
    }
}

fun Row.textFieldWithSingleFileBrowse(
    project: Project,
    rootDirectory: VirtualFile? = null,
    descriptorProvider: () -> FileChooserDescriptor
): Cell<TextFieldWithSingleFileBrowse> {
    val fileBrowse = TextFieldWithSingleFileBrowse(project, rootDirectory, descriptorProvider)
    return cell(fileBrowse)
}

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
 * Same folder chooser as above, placed in a row, with a placeholder shown while the field is
 * empty.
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

/**
 * Restricts the chooser to a single file of the given type.
 */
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
 * The field starts from the property's current value; a null value never clears the field.
 */
fun Cell<TextFieldWithSingleFileBrowse>.bindVirtualFile(property: ObservableMutableProperty<VirtualFile?>) = applyToComponent {
    property.get()?.let { select(it) }

    // Keeps the property and the text field listeners from re-triggering each other
    val mutex = AtomicBoolean()

    // When the property changes, select sets the text; the text listener below then finds the
    // mutex held and does not write back.
    property.afterChange {
        if (mutex.compareAndSet(false, true)) {
            try {
                property.get()?.let { select(it) }
            } finally {
                mutex.set(false)
            }
        }
    }

    whenTextChanged {
        if (mutex.compareAndSet(false, true)) {
            try {
                // Each text edit pushes the resolved file into the property, which may be null or
                // the last file chosen.
                property.set(getSelectedFile())
            } finally {
                mutex.set(false)
            }
        }
    }
}

fun Cell<TextFieldWithSingleFileBrowse>.validateExisting(
    message: String = DeploymentBundle.message("directory.browse.combobox.validation.exist")
) = addValidationRule(message) {
    // This rule is added with addValidationRule; hidden or blank fields pass, and so does any text
    // that resolves to a file.
    it.isVisible && it.text.isNotBlank() && it.getSelectedFile() == null
}

fun Cell<TextFieldWithSingleFileBrowse>.validateExistingFile(
    message: String = DeploymentBundle.message("file.browse.combobox.validation.exist")
) = validationOnApply {
    // Same check, but with validationOnApply it runs only when the form is applied.
    if (it.isVisible && it.text.isNotBlank() && it.getSelectedFile() == null) error(message)
    else null
}
