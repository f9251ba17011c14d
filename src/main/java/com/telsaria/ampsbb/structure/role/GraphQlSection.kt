/*
 * Groups already-built GraphQL class nodes under one heading for a module and returns them
 * unchanged as children. It passes HStringSection the same module name plus ".endpoints" string as
 * EndpointsSection, but with a GraphQL icon.
 */
package com.telsaria.ampsbb.structure.role

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.module.Module

class GraphQlSection(val module: Module,
                       val endpoints: List<AbstractTreeNode<*>>,
                       settings: ViewSettings)
    : HStringSection(module.project, module.name + ".endpoints", SpringIcons.GraphQL.graphQlIcon, settings) {
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return endpoints
    }

    /**
     * The base presentation is applied first, then its text is replaced by a fixed "GraphQL"
     * label, with the module name as the location.
     */
    override fun update(presentation: PresentationData) {
        super.update(presentation)

        presentation.setPresentableText("GraphQL")
        presentation.setLocationString(module.name)
    }
}
