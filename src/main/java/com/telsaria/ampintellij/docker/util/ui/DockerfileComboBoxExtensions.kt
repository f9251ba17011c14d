/*
 * Kotlin UI DSL glue for DockerfileComboBox: a row builder, two-way binding of the selection to an
 * observable VirtualFile property, and validation rules for an empty or unresolvable choice.
 * bindFile copies the property's current value into the box before it starts listening for changes
 * on either side.
 */
@file:JvmName("DockerfileComboBoxKt")

package com.telsaria.ampintellij.docker.util.ui

import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

fun Row.dockerfileComboBox(
    project: Project,
    rootDirectory: VirtualFile = project.guessProjectDir()!!,
    includeEmptyItem: Boolean = false,
    createDockerfileAction: (() -> VirtualFile?)? = null,
) = cell(
    DockerfileComboBox(
        project,
        rootDirectory,
        includeEmptyItem,
        createDockerfileAction,
    )
)

fun Cell<DockerfileComboBox>.bindFile(property: ObservableMutableProperty<VirtualFile?>) = applyToComponent {
    setFile(property.get())
    // Guards against echo: setting the box from the property fires item selection, which would
    // write the property again, and the reverse also holds. Whichever side starts an update holds
    // the flag until that update finishes.
    val mutex = AtomicBoolean()
    property.afterChange {
        if (mutex.compareAndSet(false, true)) {
            try {
                setFile(property.get())
            } finally {
                mutex.set(false)
            }
        }
    }
    whenItemSelected<String> {
        if (mutex.compareAndSet(false, true)) {
            try {
                property.set(getFile())
            } finally {
                mutex.set(false)
            }
        }
    }
}

fun Cell<DockerfileComboBox>.required() = addValidationRule(
    DockerBundle.message("dockerfile.combobox.validation.empty"),
) { it.isVisible && it.selectedItem?.toString().isNullOrEmpty() }

fun Cell<DockerfileComboBox>.fileExists() = addValidationRule(
    DockerBundle.message("dockerfile.combobox.validation.exists"),
) { it.isVisible && !it.selectedItem?.toString().isNullOrEmpty() && it.getFile() == null }

fun Cell<DockerfileComboBox>.validateExisting(): Cell<DockerfileComboBox> {
    return validationOnApply {
        when {
            // Checked only on apply. An empty-string selection is not null, so it falls through to
            // the next branch and reports a missing file.
            it.isVisible() && it.selectedItem == null -> error(DockerBundle.message("dockerfile.combobox.validation.empty"))

            it.isVisible() && it.getFile() == null -> error(DockerBundle.message("dockerfile.combobox.validation.exists"))

            else -> null

        }
    }
}
