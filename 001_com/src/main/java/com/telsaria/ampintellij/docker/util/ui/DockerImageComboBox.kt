package com.telsaria.ampintellij.docker.util.ui

import com.telsaria.ampintellij.docker.images.ImageRepository
import com.telsaria.ampintellij.docker.images.remoteImageRepository
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.validation.WHEN_PROPERTY_CHANGED
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

fun Row.dockerImageComboBox(
    project: Project,
    repositories: List<ImageRepository> = emptyList(),
    selectedItemProvider: ((CollectionComboBoxModel<String>) -> String?)? = null
): Cell<DockerImageComboBox> {
    val comboBox = DockerImageComboBox(project, repositories, selectedItemProvider)
    // Every image combo box built here rejects an empty selection on apply.
    return cell(comboBox).validateNotEmpty()
}

fun Row.dockerImageComboBox(
    project: Project,
    repositories: Array<ImageRepository>,
    selectedItemProvider: ((CollectionComboBoxModel<String>) -> String?)? = null
): Cell<DockerImageComboBox> {
    return dockerImageComboBox(project, repositories.toList(), selectedItemProvider)
}

fun Row.dockerImageComboBox(
    project: Project,
    imagePrefix: String,
    title: String = DockerBundle.message("docker.image.combobox.remote"),
    exclude: ((String) -> Boolean)? = null
): Cell<DockerImageComboBox> {
    // Wraps the prefix in a single remote repository, so only images from that source are listed.
    val repositories = arrayOf(remoteImageRepository(imagePrefix, title, exclude))
    return dockerImageComboBox(project, repositories)
}

fun Cell<DockerImageComboBox>.validateNotEmpty(): Cell<DockerImageComboBox> =
    validationOnApply { builder, combo ->
        if (combo.isVisible && (combo.selectedItem == null || (combo.selectedItem as? String)?.isBlank() == true)) {
            builder.error(DockerBundle.message("docker.image.combobox.validation.empty"))
        } else {
            null
        }
    }

fun Cell<DockerImageComboBox>.bindItem(property: ObservableMutableProperty<String>): Cell<DockerImageComboBox> =
    applyToComponent {
        validationRequestor(WHEN_PROPERTY_CHANGED(property))
        selectedItem = property.get()
        // Prevents the property and the combo box from updating each other in a loop
        val mutex = AtomicBoolean()
        property.afterChange {
            if (mutex.compareAndSet(false, true)) {
                try {
                    selectedItem = property.get()
                } finally {
                    mutex.set(false)
                }
            }
        }
        whenItemSelected {
            // Selections made while the list is loading are not written back, so the property
            // keeps its value until loading ends.
            if (!loadingProp.get() && mutex.compareAndSet(false, true)) {
                try {
                    property.set(it)
                } finally {
                    mutex.set(false)
                }
            }
        }
    }


fun Cell<DockerImageComboBox>.bindLoading(property: ObservableMutableProperty<Boolean>): Cell<DockerImageComboBox> =
    applyToComponent {
        // Copies the current loading state first, because afterChange only reports later changes.
        property.set(loadingProp.get())
        loadingProp.afterChange { property.set(it) }
    }
