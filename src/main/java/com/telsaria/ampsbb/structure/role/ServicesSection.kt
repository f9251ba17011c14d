package com.telsaria.ampsbb.structure.role

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.module.Module

/**
 * The base class gets the module name plus ".endpoints" as its key, so every module's Services
 * node has its own distinct key.
 */
class ServicesSection constructor(
        val module: Module,
        val endpoints: List<AbstractTreeNode<*>>,
        settings: ViewSettings
) : HStringSection(module.project, module.name + ".endpoints", SpringIcons.BeanClasses.serviceIcon, settings) {

    /**
     * The endpoint list passed in at construction is returned as it is. Children are never rebuilt
     * here.
     */
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = endpoints

    override fun update(presentation: PresentationData) {
        // The base presentation is set up first, so the fixed "Services" label and the module-name
        // location replace what it produced.
        super.update(presentation)
        presentation.presentableText = "Services"
        presentation.locationString = module.name
    }
}
