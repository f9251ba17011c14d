/*
 * Bridges a Helm node to the services view. getPresentation builds a fresh presentation through
 * the subclass's updatePresentation. getContentComponent lazily builds one tab manager per
 * descriptor, and only for nodes that show details.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes

import com.telsaria.ampintellij.kubernetes.helm.view.tabs.HelmNodeTab
import com.telsaria.ampintellij.kubernetes.helm.view.tabs.HelmNodeTabManager
import com.telsaria.ampintellij.kubernetes.helm.view.tabs.HelmResourceInfoTab
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.ide.projectView.PresentationData
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import javax.swing.JComponent

/**
 * Describes a Helm node in the services view: its presentation, filled by updatePresentation,
 * and, for nodes that show details, a tabbed content built from getTabs (a resource node gets
 * its information tab last).
 */
abstract class HelmNodeViewDescriptorBase<T : HelmNode>(
    val project: Project,
    val node: T
) : ServiceViewDescriptor {

    /**
     * Created with the content component; null until then.
     */
    protected var myTabManager: HelmNodeTabManager? = null

    /**
     * No extra tabs by default.
     */
    open fun getTabs(tabManager: HelmNodeTabManager): List<HelmNodeTab<*>> = listOf()

    abstract fun updatePresentation(presentation: PresentationData)

    /**
     * A new presentation object on each call, filled by the subclass.
     */
    override fun getPresentation(): ItemPresentation = PresentationData().also { updatePresentation(it) }

    override fun getContentComponent(): JComponent? {
        // Nodes without details get no content and never create a tab manager.
        if (!node.isShowDetails()) return null
        // Built on the first call and then reused, so the tabs are added only once per descriptor.
        val tabManager = myTabManager ?: HelmNodeTabManager(project).also { manager ->
            Disposer.register(project, manager)
            getTabs(manager).forEach { manager.addTab(it) }
            // The subclass's tabs are added first, and a resource node's information tab always
            // follows them.
            val resourceNode = node as? HelmResourceNode<*>
            if (resourceNode != null) {
                manager.addTab(HelmResourceInfoTab(manager, resourceNode))
            }
            myTabManager = manager
        }
        return tabManager.component
    }

    /**
     * Called when the node is selected in the services view.
     */
    open fun onNodeSelected(selectedServices: MutableList<Any>) {}

    /**
     * Called when the node loses the selection.
     */
    open fun onNodeUnselected() {}
}
