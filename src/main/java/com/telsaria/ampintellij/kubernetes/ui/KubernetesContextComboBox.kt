/*
 * Shows the kubeconfig contexts supplied by KubernetesContextsManager in a combo box, each drawn
 * with its name and the Kubernetes icon. A context is identified by its config file path together
 * with its name, both when selectItem picks one and when refreshItems restores the previous
 * selection after reloading the list. If the previous context no longer matches, refreshItems
 * falls back to the first context that reports itself as default. defaultNamespaceForSelected
 * reads the namespace from whatever is currently selected.
 */
package com.telsaria.ampintellij.kubernetes.ui

import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.kubernetes.kubeconfig.KubernetesContext
import com.telsaria.ampintellij.kubernetes.kubeconfig.KubernetesContextsManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.ColoredListCellRenderer
import javax.swing.DefaultComboBoxModel
import javax.swing.JList

class KubernetesContextComboBox(val project: Project) :
    ComboBox<KubernetesContext>(DefaultComboBoxModel<KubernetesContext>()) {

    /**
     * The renderer is set before the first refresh, so the initial items are drawn with it.
     */
    init {
        renderer = Renderer()
        refreshItems()
    }

    class Renderer : ColoredListCellRenderer<KubernetesContext>() {
        override fun customizeCellRenderer(
            list: JList<out KubernetesContext>,
            value: KubernetesContext?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            // A null value, such as when nothing is selected, leaves the cell empty with no text
            // or icon.
            if (value == null) return
            append(value.name)
            icon = KubernetesIcons.kubernetes
        }
    }

    /**
     * Only the first context whose path and name both equal the arguments is selected. If none
     * match, the current selection stays as it is.
     */
    fun selectItem(kubeconfigPath: String?, contextName: String?) {
        for (i in 0 ..< model.size) {
            val context = model.getElementAt(i)
            if (context.configFilePath == kubeconfigPath && context.name == contextName) {
                selectedItem = context
                break
            }
        }
    }

    /**
     * This returns "default" when nothing is selected or the selected context has no
     * defaultNamespace.
     */
    fun defaultNamespaceForSelected(): String {
        return (selectedItem as? KubernetesContext)?.defaultNamespace ?: "default"
    }

    fun refreshItems() {
        // The selection is read before removeAllItems, which clears it.
        val currentSelection = selectedItem as? KubernetesContext
        removeAllItems()
        val contexts = KubernetesContextsManager.getInstance(project).getAllContexts()
        var nextSelection: KubernetesContext? = null
        for (context in contexts) {
            addItem(context)
            // Contexts are matched by path and name rather than by identity. If several match, the
            // last one wins.
            if (context.configFilePath == currentSelection?.configFilePath
                && context.name == currentSelection?.name) {
                nextSelection = context
            }
        }
        // Fall back to the default context when the previous selection is gone
        if (nextSelection == null) {
            for (i in 0 ..< model.size) {
                val context = model.getElementAt(i)
                if (context.isDefault()) {
                    nextSelection = context
                    break
                }
            }
        }
        // If there is no match and no default context, the selection becomes null.
        selectedItem = nextSelection
    }
}
