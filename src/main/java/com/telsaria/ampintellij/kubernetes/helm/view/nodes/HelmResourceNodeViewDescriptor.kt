/*
 * Builds the tree presentation for a Kubernetes resource: its name as text and its kind as the
 * location string. The hooks getStatusText, getIcon and getTooltip let subclasses add a bracketed
 * status, a decorated icon and a tooltip. By default these hooks return null, which gives the
 * plain name, kind and resource icon.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes

import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.kubernetes.helm.view.tabs.HelmNodeTab
import com.telsaria.ampintellij.kubernetes.helm.view.tabs.HelmNodeTabManager
import com.intellij.ide.projectView.PresentationData
import io.fabric8.kubernetes.api.model.HasMetadata
import javax.swing.Icon

open class HelmResourceNodeViewDescriptor<T : HasMetadata> (
        node: HelmResourceNode<T>,
        val resource: T
) : HelmNodeViewDescriptorBase<HelmResourceNode<T>>(node.project, node) {

    override fun getTabs(tabManager: HelmNodeTabManager): List<HelmNodeTab<*>> {
        return listOf()
    }

    override fun updatePresentation(presentation: PresentationData) {
        presentation.presentableText = resource.metadata.name
        presentation.locationString = resource.kind
        val status = getStatusText()
        if (status != null) {
            // For example, kind "ReplicaSet" with status "2/3" becomes "ReplicaSet [2/3]".
            presentation.locationString += " [$status]"
        }
        presentation.tooltip = getTooltip()
        val defaultIcon = KubernetesIcons.forResource(resource)
        // A null from getIcon falls back to the icon chosen for the resource.
        val icon = getIcon(defaultIcon) ?: defaultIcon
        presentation.icon = icon
    }

    protected open fun getStatusText(): String? {
        return null
    }
    /**
     * Receives the default resource icon, so an override can decorate it, for example by adding a
     * badge, rather than replace it.
     */
    protected open fun getIcon(baseIcon: Icon): Icon? {
        return null
    }

    protected open fun getTooltip(): String? {
        return null
    }
}
