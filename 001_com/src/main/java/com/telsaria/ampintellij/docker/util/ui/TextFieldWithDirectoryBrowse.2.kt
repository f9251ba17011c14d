package com.telsaria.ampintellij.docker.util.ui

import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.whenTextChanged
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.io.toCanonicalPath
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The default root throws if no project directory can be guessed; pass rootDirectory explicitly
 * for such projects.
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

/**
 * Paths are shown relative to baseDir with a leading "./" unless they already start with a dot:
 * base /a and file /a/b/c give "./b/c", file /x gives "../x".
 */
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

fun Cell<TextFieldWithDirectoryBrowse>.bindDirectory(property: ObservableMutableProperty<VirtualFile>): Cell<TextFieldWithDirectoryBrowse> =
  applyToComponent {
    // Seeds the field from the property before listeners attach; a null property value leaves the
    // field as it is.
    property.get()?.let { directory = it }
    // Prevents property and text field updates from triggering each other endlessly
    val mutex = AtomicBoolean()
    property.afterChange {
      if (mutex.compareAndSet(false, true)) {
        try {
          property.get()?.let { directory = it }
        } finally {
          mutex.set(false)
        }
      }
    }
    whenTextChanged {
      if (mutex.compareAndSet(false, true)) {
        try {
          property.set(directory)
        } finally {
          mutex.set(false)
        }
      }
    }
  }

fun Cell<TextFieldWithDirectoryBrowse>.validateExisting(): Cell<TextFieldWithDirectoryBrowse> = validationOnApply {
  // Hidden fields and blank text always pass; only non-blank text that yields no directory fails.
  if (it.isVisible && it.text.isNotBlank() && it.directory == null) {
    error(DockerBundle.message("directory.browse.combobox.validation.exist"))
  } else {
    null
  }
}
