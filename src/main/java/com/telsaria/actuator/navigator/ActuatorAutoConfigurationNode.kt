/*
 * A leaf node in the structure tree, labelled "Autoconfiguration" with the editor-config icon and
 * its module's name as location text. It keeps the module as its value and always returns the same
 * empty child list, so it never expands.
 */
package com.telsaria.actuator.navigator

import com.telsaria.ampintellij.ui.structure.HSection
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.module.Module
import com.intellij.ui.SimpleTextAttributes

class ActuatorAutoConfigurationNode(module: Module, viewSettings: ViewSettings)
    : HSection<Module>(module.project, module, viewSettings) {

    private val childrenImpl: Collection<AbstractTreeNode<*>> = emptyList()

    override fun update(presentation: PresentationData) {
        presentation.setIcon(AllIcons.Nodes.Editorconfig)
        presentation.addText("Autoconfiguration", SimpleTextAttributes.REGULAR_ATTRIBUTES)
        presentation.locationString = value.name
    }

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return childrenImpl
    }

}
