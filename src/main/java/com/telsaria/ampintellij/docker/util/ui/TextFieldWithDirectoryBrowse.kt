/*
 * A text field whose browse button opens a folder chooser limited to a root directory. The chosen
 * VirtualFile is stored apart from the text. setDirectory stores it and renders the text, either
 * with a supplied renderer or as a path relative to the root. Row builders wrap the field in UI
 * DSL cells, bindDirectory keeps it in step with a property, and validateExisting rejects text
 * that has no chosen folder behind it.
 */
package com.telsaria.ampintellij.docker.util.ui

import com.telsaria.ampintellij.ParentDisposable
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.setEmptyState
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import java.awt.event.ActionEvent
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.whenTextChanged
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.io.toCanonicalPath
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

class TextFieldWithDirectoryBrowse(
    private val project: Project,
    val rootDirectory: VirtualFile,
    emptyText: String? = null,
    private val afterDirectoryChosen: ((String) -> Unit)? = null,
    private val pathRenderer: ((VirtualFile) -> String)? = null
) : TextFieldWithBrowseButton(null, ParentDisposable.getInstance(project)) {

    /**
     * Changed only by setDirectory; typing does not touch it, so it can disagree with the text.
     */
    private var selectedDirectory: VirtualFile? = null

    val directory: VirtualFile?
        get() = selectedDirectory

    init {
        if (emptyText != null)
            setEmptyState(emptyText)
        addActionListener(this::showChooser)
    }

    fun showChooser(e: ActionEvent) {
        val descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor()
            .withRoots(rootDirectory)
            .withTreeRootVisible(true)
        descriptor.isForcedToUseIdeaFileChooser = true
        // The chooser opens at the last chosen folder, or at the root before any choice.
        val preselectedFile = selectedDirectory ?: rootDirectory
        FileChooser.chooseFile(descriptor, project, preselectedFile) {
            setDirectory(it)
        }
        // Runs after chooseFile returns with the field's current text, whether or not a folder was
        // picked.
        afterDirectoryChosen?.invoke(text)
    }


    fun setDirectory(file: VirtualFile) {
        selectedDirectory = file
        if (pathRenderer != null) {
            text = pathRenderer(file)
        } else {
            // Example: root /p and file /p/a/b give "a/b". A null or empty relative path, as for a
            // folder outside the root, leaves the text empty.
            val relativePath = VfsUtilCore.getRelativePath(file, rootDirectory)
            text = if (!relativePath.isNullOrEmpty() && rootDirectory.findFileByRelativePath(relativePath) != null)
                relativePath
            else ""
        }
    }
}

/**
 * The default root is the guessed project directory; the !! throws if none can be guessed.
 */
fun Row.textFieldWithDirectoryBrowse(
  project: Project,
  rootDirectory: VirtualFile = ProjectUtil.guessProjectDir(project)!!,
  emptyText: String = "Project root",
  pathRenderer: ((VirtualFile) -> String)? = null,
): Cell<TextFieldWithDirectoryBrowse> =
  cell(
    TextFieldWithDirectoryBrowse(
      project,
      rootDirectory,
      emptyText,
      null,
      pathRenderer,
    )
  )

fun Row.textFieldWithRelativeDirectoryBrowse(
  project: Project,
  rootDirectory: VirtualFile = ProjectUtil.guessProjectDir(project)!!,
  emptyText: String = "Project root",
  baseDir: VirtualFile = rootDirectory,
): Cell<TextFieldWithDirectoryBrowse> =
  cell(
    TextFieldWithDirectoryBrowse(
      project,
      rootDirectory,
      emptyText,
      pathRenderer = { file ->
        val path = baseDir.toNioPath().relativize(file.toNioPath()).toCanonicalPath()
        if (!path.startsWith(".")) "./$path" else path
      },
    )
  )

fun Cell<TextFieldWithDirectoryBrowse>.bindDirectory(property: ObservableMutableProperty<VirtualFile?>): Cell<TextFieldWithDirectoryBrowse> =
  applyToComponent {
    // Pushes the property's current value into the field before the listeners are attached.
    property.get()?.let { setDirectory(it) }
    // Prevents property and text field updates from triggering each other endlessly
    val mutex = AtomicBoolean()
    property.afterChange {
      if (mutex.compareAndSet(false, true)) {
        try {
          property.get()?.let { setDirectory(it) }
        } finally {
          mutex.set(false)
        }
      }
    }
    whenTextChanged {
      if (mutex.compareAndSet(false, true)) {
        try {
          // Also fires when setDirectory rewrites the text after a pick, which is how the chosen
          // folder reaches the property; typed text only re-sends the last chosen folder or null.
          property.set(directory)
        } finally {
          mutex.set(false)
        }
      }
    }
  }

fun Cell<TextFieldWithDirectoryBrowse>.validateExisting(): Cell<TextFieldWithDirectoryBrowse> = validationOnApply {
  // Hidden fields and blank text pass; non-blank text with no folder set through setDirectory
  // fails.
  if (it.isVisible && it.text.isNotBlank() && it.directory == null) {
    error(DockerBundle.message("directory.browse.combobox.validation.exist"))
  } else {
    null
  }
}
