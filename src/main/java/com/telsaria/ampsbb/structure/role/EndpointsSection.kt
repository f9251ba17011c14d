/*
 * Groups already-built endpoint nodes under one heading for a module. Its children are exactly the
 * list it was given, and nothing is recomputed. The string handed to HStringSection is the module
 * name plus ".endpoints".
 */
package com.telsaria.ampsbb.structure.role

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.module.Module

class EndpointsSection(val module: Module,
                       val endpoints: List<AbstractTreeNode<*>>,
                       settings: ViewSettings)
    : HStringSection(module.project, module.name + ".endpoints", SpringIcons.BeanClasses.mvcIcon, settings) {
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return endpoints
    }

    /**
     * The base update runs first, and this then replaces the text with a fixed label and uses the
     * module name as the location.
     */
    override fun update(presentation: PresentationData) {
        super.update(presentation)

        presentation.setPresentableText("Endpoints")
        presentation.setLocationString(module.name)
    }
}
