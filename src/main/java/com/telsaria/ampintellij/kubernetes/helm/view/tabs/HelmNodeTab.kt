/*
 * Base for a tab that shows a HelmNode inside a HelmNodeTabManager; subclasses supply the title
 * and the component, and the manager places the tab using preferredPosition.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.tabs

import com.telsaria.ampintellij.kubernetes.helm.view.nodes.HelmNode
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.ui.content.Content
import javax.swing.JComponent

abstract class HelmNodeTab<T : HelmNode>(
    val tabManager: HelmNodeTabManager,
    val node: T,
    val preferredPosition: Int? = null,
) : Disposable {

    val project: Project = tabManager.project

    abstract val title: String

    open val isCloseable: Boolean get() = false

    open val isWithBorder: Boolean get() = false

    /**
     * Built once, on first access: title and isCloseable are read at that moment, and the
     * manager's toolbar actions are attached only when it has a group.
     */
    val content: Content by lazy {
        val component = createComponent()
        val tabContent = tabManager.contentManager.factory.createContent(component, title, true)
        tabContent.isCloseable = isCloseable
        tabContent.preferredFocusableComponent = component
        tabManager.toolbarActionGroup?.apply {
            tabContent.setActions(this, "ServicesToolbar", component)
        }
        tabContent
    }

    abstract fun createComponent(): JComponent

    open fun refreshTab(selected: Boolean = isSelected) {}

    /**
     * Reading this creates the content if it does not exist yet, which also happens when
     * refreshTab is called without an argument.
     */
    val isSelected: Boolean get() = tabManager.contentManager.isSelected(content)

}
