@file:JvmName("TextFieldWithMultipleFileBrowseKt")

package com.telsaria.ampdepl.ui.components

import com.telsaria.ampdepl.DeploymentBundle
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.whenTextChanged
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import org.jetbrains.annotations.Nls

import java.util.concurrent.atomic.AtomicBoolean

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
    // Loads the property's current value once, before the two-way listeners are attached.
    select(property.get())
    // Guards against feedback: select() changes the text, which fires whenTextChanged, and setting
    // the property fires afterChange. The flag stops each handler from re-entering the other.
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
          // Unresolvable segments are dropped, so partially typed or invalid paths never reach the
          // property as nulls.
          property.set(getSelectedFiles().mapNotNull { it })
        } finally {
          lock.set(false)
        }
      }
    }
  }
