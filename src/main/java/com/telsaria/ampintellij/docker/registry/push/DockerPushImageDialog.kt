/*
 * Asks which local image to push, to which registry and namespace, and under what target name,
 * with every field linked through one `PropertyGraph`. Picking an image whose name starts with a
 * known registry address and namespace preselects that registry. Picking a registry with a fixed
 * namespace sets the namespace. Any change to registry, namespace or image recomputes a suggested
 * target name, which is written into the editable target field. Callers read `getRegistry`,
 * `getImage` and `getTargetImage` once the dialog closes.
 */
package com.telsaria.ampintellij.docker.registry.push

import com.telsaria.ampintellij.docker.images.ImageRepository
import com.telsaria.ampintellij.docker.images.localImageRepository
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.registry.DockerRegistryConfig
import com.telsaria.ampintellij.docker.registry.DockerRegistryService
import com.telsaria.ampintellij.docker.util.ui.bindItem
import com.telsaria.ampintellij.docker.util.ui.dockerImageComboBox
import com.telsaria.ampintellij.docker.util.ui.dockerRegistryComboBox
import com.telsaria.ampintellij.docker.util.ui.dockerRegistryNamespacesComboBox
import com.telsaria.ampintellij.docker.util.ui.bindRegistry
import com.telsaria.ampintellij.docker.util.ui.bindSelected
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.operation
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel

class DockerPushImageDialog(
    val project: Project,
    private val imagePrefix: String? = null
) : HDialogWrapper(project) {

    private val graph = PropertyGraph()
    /**
     * Starts empty, which `getImage` reports as null.
     */
    private val imageProp = graph.property("")
    /**
     * Starts at the first configured registry, or null when there are none.
     */
    private val registryProp = graph.property(DockerRegistryService.getInstance().registries.firstOrNull())
    /**
     * Seeded with that registry's fixed namespace, if it has one.
     */
    private val namespaceProp = graph.property(registryProp.get()?.namespace)
    private val targetImageProp = graph.property("")

    init {
        title = DockerBundle.message("push.dialog.title")
        setWidth(650)
        setOKButtonText(DockerBundle.message("push.dialog.okButtonText"))

        // The listeners below are attached after the UI is built, so they react only to later
        // changes and not to the starting values.
        init()

        imageProp.afterChange { image ->
            val imageParts = image.split("/")
            // Only names with at least three slash-separated parts are read as
            // address/namespace/path, e.g. "host/team/app:1" gives address "host" and namespace
            // "team", while "team/app" is ignored.
            if (imageParts.size > 2) {
                val address = imageParts[0]
                val namespace = imageParts[1]

                // Without a stored registry matching both parts, registry and namespace are left
                // as they are.
                DockerRegistryService.getInstance().findByAddressAndNamespace(address, namespace)
                    ?.let {
                        registryProp.set(it)
                        namespaceProp.set(namespace)
                    }
            }
        }

        registryProp.afterChange {
            // A registry with no fixed namespace keeps whatever namespace is currently selected.
            it?.namespace
                ?.let { namespace -> namespaceProp.set(namespace) }
        }

        // Joins the non-null parts with "/", e.g. "host" and "team" give "host/team", and no
        // registry with namespace "team" gives "team".
        val addressWithNamespaceProp = operation(registryProp, namespaceProp) { _, namespace ->
            val address = registryProp.get()?.address

            listOfNotNull(address, namespace).joinToString("/")
        }
        val suggestedImageNameProp = operation(addressWithNamespaceProp, imageProp) { addressWithNamespace, _ ->
            val originalImage = imageProp.get() ?: ""

            // Rewrites only when the prefix is non-blank and not already present; text up to the
            // second slash is dropped, e.g. "old/ns/app:1" with prefix "host/team" becomes
            // "host/team/app:1" and "ns/app" becomes "host/team/app".
            if (!addressWithNamespace.isNullOrBlank() && !originalImage.startsWith(addressWithNamespace)) {
                val pathPart = originalImage
                    .substringAfter('/')
                    .substringAfter('/')
                "$addressWithNamespace/$pathPart"
            } else {
                originalImage
            }
        }
        // Every new suggestion overwrites the target field, replacing any manual edit.
        suggestedImageNameProp.afterChange {
            targetImageProp.set(it)
        }
    }

    fun getRegistry(): DockerRegistryConfig? {
        return registryProp.get()
    }

    fun getImage(): String? {
        return imageProp.get().takeIf { it.isNotBlank() }
    }

    fun getTargetImage(): String {
        return targetImageProp.get()
    }

    override fun createCenterPanel(): DialogPanel {
        return panel {
            row(DockerBundle.title("push.dialog.image")) {
                // Images are offered only from the local repository built with `imagePrefix`.
                val repositories = arrayOf<ImageRepository>(localImageRepository(imagePrefix))
                dockerImageComboBox(project, repositories)
                    .bindItem(imageProp)
                    .addValidationRule(DockerBundle.message("push.dialog.image.required")) {
                        // The message is shown when this returns true, that is when no image is
                        // selected.
                        it.selectedItem == null
                    }
                    .align(AlignX.FILL)
            }

            row(DockerBundle.title("push.dialog.registry")) {
                dockerRegistryComboBox(project)
                    .bindItem(registryProp)
                    .align(AlignX.FILL)
            }

            row(DockerBundle.title("push.dialog.namespace")) {
                dockerRegistryNamespacesComboBox(project)
                    .bindSelected(namespaceProp)
                    .bindRegistry(registryProp)
                    .align(AlignX.FILL)
            }.visibleIf(registryProp.transform { it?.namespace == null })

            row(DockerBundle.title("push.dialog.target")) {
                textField()
                    .bindText(targetImageProp)
                    .addValidationRule(DockerBundle.message("push.dialog.target.required")) {
                        // A blank target name triggers the required message.
                        it.text.isNullOrBlank()
                    }
                    .align(AlignX.FILL)
            }
        }
    }

}
