/*
 * Lists a controller class's endpoints as its children in the structure tree, building the nodes
 * with a flattening tree factory on every request for children.
 */
package com.telsaria.ampsbb.structure.controller

import com.telsaria.ampsbb.service.security.EndpointInfo
import com.telsaria.ampsbb.structure.PsiClassSection
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.psi.PsiClass

class ControllerSection(
        psiClass: PsiClass,
        settings: ViewSettings,
        private val endpoints: Iterable<EndpointInfo>
) : PsiClassSection(psiClass.project, psiClass, settings) {
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        // A new factory is made for each call, so no tree state is shared between calls.
        val factory = FlattenEndpointsTreeFactory()
        return factory.createTree(endpoints.asSequence(), project, settings)
    }
}
