/*
 * Keeps a set of files as the "; "-joined text of a browse field, rendering each file with a
 * swappable path renderer and recovering files by resolving each text segment against
 * rootDirectory. The browse button opens the IDE file chooser, preselected with the files parsed
 * from the current text, then writes the chosen files back through select and fires the
 * after-chosen callback. UI DSL extensions wrap the field in a Cell, reject segments that do not
 * resolve, and bind the field both ways to an observable file-list property.
 */
package com.telsaria.ampdepl.ui.components

import com.telsaria.ampintellij.ParentDisposable
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserFactory
import com.intellij.openapi.project.BaseProjectDirectories
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.UiUtils
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.io.NioPathUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.WindowManager

import java.awt.event.ActionEvent
import com.telsaria.ampdepl.DeploymentBundle
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.whenTextChanged
import com.intellij.openapi.project.ProjectUtil
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import org.jetbrains.annotations.Nls
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A text field with a browse button that shows a file chooser and sets back the selected files.
 *
 * The text field contains "; "-separated paths of the files.
 *
 * @param rootDirectory The root directory, the paths in the text field are resolved against this directory.
 */
class TextFieldWithMultipleFileBrowse(
  private val project: Project,
  val rootDirectory: VirtualFile,
  val descriptorProvider: () -> FileChooserDescriptor
) : TextFieldWithBrowseButton(null, ParentDisposable.getInstance(project)) {
  private val myProjectRoots = BaseProjectDirectories.getBaseDirectories(project)
    .filter { it.fileSystem is LocalFileSystem }
  private var myAfterFilesChosen: ((String) -> Unit)? = null
  /**
   * Renders a file only when it lies strictly under rootDirectory and resolves back there, so with
   * root /p the file /p/a/b.txt becomes "a/b.txt", while the root itself or an outside file
   * becomes "", which getSelectedFiles reads as null.
   */
  private var myPathRenderer: (VirtualFile) -> String = { file ->
    val path = VfsUtilCore.getRelativePath(file, rootDirectory)
    if (path != null && path.isNotEmpty() && rootDirectory.findFileByRelativePath(path) != null) {
      path
    } else {
      ""
    }
  }
  private var selectedFiles: List<VirtualFile>? = null

  init {
    addActionListener { e -> showChooser(e) }
  }

  fun showChooser(e: ActionEvent) {
    // The chooser only offers project base directories on the local filesystem as roots.
    val descriptor = descriptorProvider()
      .withRoots(myProjectRoots)
      .withTreeRootVisible(true)
    descriptor.isForcedToUseIdeaFileChooser = true
    val selectedFiles =
      FileChooserFactory.getInstance()
        .createFileChooser(
          descriptor, project,
          WindowManager.getInstance().suggestParentWindow(project)
        )
        .choose(project, *getSelectedFiles().toTypedArray())

    // An empty result, such as a cancelled dialog, leaves the text unchanged, but the callback
    // below still receives the current text.
    if (selectedFiles.isNotEmpty()) {
      select(selectedFiles.toList())
    }
    myAfterFilesChosen?.invoke(text)
  }

  fun select(files: List<VirtualFile>) {
    selectedFiles = files
    text = files.joinToString("; ") { file -> myPathRenderer(file) }
  }

  fun withPathRenderer(renderer: (VirtualFile) -> String): TextFieldWithMultipleFileBrowse {
    myPathRenderer = renderer
    return this
  }

  @Suppress("unused")
  fun withRelativePathRenderer(
    baseDir: VirtualFile,
    withDot: Boolean = true
  ): TextFieldWithMultipleFileBrowse {
    return withPathRenderer {
      // With baseDir /p, the file /p/src/x gives "./src/x", /q gives "../q" with no prefix because
      // it already starts with a dot, and baseDir itself gives "".
      val relativePath = baseDir.toNioPath().relativize(it.toNioPath())
      val canonicalPath = NioPathUtil.toCanonicalPath(relativePath)
      if (withDot && canonicalPath.isNotBlank() && !canonicalPath.startsWith(".")) {
        "./$canonicalPath"
      } else {
        canonicalPath
      }
    }
  }

  fun withAfterFilesChosen(action: (String) -> Unit): TextFieldWithMultipleFileBrowse {
    myAfterFilesChosen = action
    return this
  }

  @Suppress("unused")
  fun withEmptyText(emptyText: @NlsContexts.StatusText String): TextFieldWithMultipleFileBrowse {
    UiUtils.setEmptyState(this, emptyText)
    return this
  }

  /**
   * Splitting on ';' and then trimming accepts both the "; " separator and hand-typed text. Blank
   * or unresolvable segments become null, so empty text yields a single null.
   */
  fun getSelectedFiles(): List<VirtualFile?> = text
    .split(';')
    .map { it.trim() }
    .map { if (it.isEmpty()) null else rootDirectory.findFileByRelativePath(it) }
}

/**
 * The default root uses a non-null assertion and throws if no project directory can be guessed.
 */
fun textFieldWithMultipleFileBrowse(
  project: Project,
  rootDirectory: VirtualFile = ProjectUtil.guessProjectDir(project)!!,
  descriptorProvider: () -> FileChooserDescriptor
): TextFieldWithMultipleFileBrowse =
  TextFieldWithMultipleFileBrowse(project, rootDirectory, descriptorProvider)

fun Row.textFieldWithMultipleFileBrowse(
  project: Project,
  rootDirectory: VirtualFile = ProjectUtil.guessProjectDir(project)!!,
  emptyText: @NlsContexts.StatusText String? = null,
  descriptorProvider: () -> FileChooserDescriptor
): Cell<TextFieldWithMultipleFileBrowse> {
  val component = textFieldWithMultipleFileBrowse(project, rootDirectory, descriptorProvider)
  if (emptyText != null) {
    component.withEmptyText(emptyText)
  }
  return cell(component)
}

fun Cell<TextFieldWithMultipleFileBrowse>.validateExisting(
  message: @Nls String = DeploymentBundle.message("directory.browse.combobox.validation.exist"),
): Cell<TextFieldWithMultipleFileBrowse> =
  validationOnApply { textField ->
    if (textField.isVisible &&
      textField.text.isNotBlank() &&
      textField.getSelectedFiles().contains(null)
    ) {
      error(message)
    } else {
      null
    }
  }

fun Cell<TextFieldWithMultipleFileBrowse>.bindVirtualFiles(property: ObservableMutableProperty<List<VirtualFile>>): Cell<TextFieldWithMultipleFileBrowse> =
  applyToComponent {
    select(property.get())
    // The guard breaks the feedback loop: select changes the text, which would set the property,
    // which would call select again.
    val lock = AtomicBoolean()

    property.afterChange {
      if (lock.compareAndSet(false, true)) {
        try {
          select(property.get())
        } finally {
          lock.set(false)
        }
      }
    }
    whenTextChanged {
      if (lock.compareAndSet(false, true)) {
        try {
          // Unresolved segments are dropped, so the property holds only files that exist under
          // rootDirectory.
          property.set(getSelectedFiles().mapNotNull { it })
        } finally {
          lock.set(false)
        }
      }
    }
  }
