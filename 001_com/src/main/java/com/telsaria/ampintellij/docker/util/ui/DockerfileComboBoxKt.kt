package com.telsaria.ampintellij.docker.util.ui

import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

fun Row.dockerfileComboBox(
        project: Project,
        rootDirectory: VirtualFile = ProjectUtil.guessProjectDir(project)!!,
        createDockerfileAction: (() -> VirtualFile?)? = null
): Cell<DockerfileComboBox> {
    return cell(DockerfileComboBox(project, rootDirectory, createDockerfileAction))
}

/**
 * Two-way binding. The property's current file is pushed first, then changes flow both ways.
 */
fun Cell<DockerfileComboBox>.bindFile(property: ObservableMutableProperty<VirtualFile?>): Cell<DockerfileComboBox> = applyToComponent {
    let { comboBox ->
        property.get()?.let { comboBox.setFile(it) }
        // Guards against feedback. Setting the combo from the property fires whenItemSelected, and
        // setting the property fires afterChange again; the flag drops these nested echoes.
        val mutex = AtomicBoolean()
        property.afterChange {
            if (mutex.compareAndSet(false, true)) {
                try {
                    // A null property value leaves the current selection in place instead of
                    // clearing it.
                    property.get()?.let(comboBox::setFile)
                } finally {
                    mutex.set(false)
                }
            }
        }
        comboBox.whenItemSelected {
            if (mutex.compareAndSet(false, true)) {
                try {
                    property.set(comboBox.getFile())
                } finally {
                    mutex.set(false)
                }
            }
        }
    }
}

fun Cell<DockerfileComboBox>.validateExisting(): Cell<DockerfileComboBox> {
    return validationOnApply {
        when {
            it.isVisible() && it.selectedItem == null -> error(DockerBundle.message("dockerfile.combobox.validation.empty"))

            // Reached when text was typed or a path no longer resolves under rootDirectory.
            it.isVisible() && it.getFile() == null -> error(DockerBundle.message("dockerfile.combobox.validation.exists"))

            else -> null

        }
    }
}
