/*
 * Opens a resizable tree popup for navigating from a Terraform HCL block that is a resource,
 * module, variable or output. showForBlock picks the root node kind from the block, show wraps
 * that root builder in a project tree structure, and create builds a TFNavigationView around it
 * inside a JBPopup. The view and popup are bound together: closing saves the view's size,
 * navigating to source cancels the popup, and disposing the popup disposes the view.
 */
package com.telsaria.ampintellij.terraform.hcl.navigation

import com.telsaria.ampintellij.terraform.hcl.navigation.nodes.TFNavigationModuleNode
import com.telsaria.ampintellij.terraform.hcl.navigation.nodes.TFNavigationNode
import com.telsaria.ampintellij.terraform.hcl.navigation.nodes.TFNavigationOutputNode
import com.telsaria.ampintellij.terraform.hcl.navigation.nodes.TFNavigationResourceNode
import com.telsaria.ampintellij.terraform.hcl.navigation.nodes.TFNavigationVariableNode
import com.telsaria.ampintellij.terraform.hcl.psi.TFHclBlockPsi
import com.telsaria.ampintellij.terraform.model.TFConfigurationPsi
import com.telsaria.ampintellij.terraform.model.TFModule
import com.telsaria.ampintellij.terraform.model.TFOutput
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.TFVariable
import com.intellij.ide.projectView.TreeStructureProvider
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.AbstractProjectTreeStructure
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.util.Disposer
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.ui.JBDimension

/**
 * Popup for navigation contextual, depends on opened psi element
 */
object TFResourceNavigationPopup {

    /**
     * Checks the same four block kinds, in the same order, as the when in showForBlock, so a true
     * result means showForBlock can pick a node kind.
     */
    fun isAvailable(blockPsi: TFHclBlockPsi): Boolean {
        return TFResource.isTFResource(blockPsi)
                || TFModule.isModule(blockPsi)
                || TFVariable.isVariable(blockPsi)
                || TFOutput.isOutput(blockPsi)
    }

    fun showForBlock(blockPsi: TFHclBlockPsi, point: RelativePoint) {
        val element = blockPsi.psi
        // Without a containing configuration no popup is shown.
        val configuration = TFConfigurationPsi.containingElement(element) ?: return
        // The first matching check sets the node kind, and a block matching none of the four gives
        // a null root.
        show(element.project, point) { p, s ->
            when {
                TFResource.isTFResource(blockPsi) -> TFNavigationResourceNode(p, configuration, blockPsi, s)
                TFModule.isModule(blockPsi) -> TFNavigationModuleNode(p, configuration, blockPsi, s)
                TFVariable.isVariable(blockPsi) -> TFNavigationVariableNode(p, configuration, blockPsi, s)
                TFOutput.isOutput(blockPsi) -> TFNavigationOutputNode(p, configuration, blockPsi, s)
                else -> null
            }
        }
    }

    /**
     * rootProvider receives the project and the tree's view settings and may return null; any
     * root-building logic can be passed here, not only the block-based one from showForBlock.
     */
    fun show(project: Project, point: RelativePoint, rootProvider: (Project, ViewSettings) -> TFNavigationNode<*>?) {
        val treeStructure = object : AbstractProjectTreeStructure(project) {

            override fun createRoot(project: Project, settings: ViewSettings) = rootProvider(project, settings)
            // No tree structure providers are applied, so the nodes appear exactly as the root
            // node builds them.
            override fun getProviders(): List<TreeStructureProvider> = emptyList()
        }

        // Building the tree structure first lets create wire the view and popup before anything is
        // displayed.
        val popup = create(project, treeStructure)
        popup.show(point)
    }

    /**
     * Returns the popup without showing it; the listener, callback and disposer link must all be
     * in place before show is called.
     */
    private fun create(project: Project, treeStructure: AbstractProjectTreeStructure): JBPopup {

        val importsNavigationView = TFNavigationView(project, treeStructure)
        val popup = createPopup(importsNavigationView, project)
        // Size is saved on close so the next popup opens at the size the user left.
        popup.addListener(object : JBPopupListener {
            override fun onClosed(event: LightweightWindowEvent) {
                importsNavigationView.saveSize()
            }
        })

        // Navigating to source closes the popup.
        importsNavigationView.navigateToSourceActionCallback = {
            popup.cancel()
        }

        // The view is disposed together with the popup.
        Disposer.register(popup, importsNavigationView)

        return popup
    }

    /**
     * The popup is focused and movable, closes on an outside click, and keeps its size across
     * sessions under a fixed key per project. Passing false to setDimensionServiceKey stores only
     * the size, not the position. The minimum of 350 by 300 is scaled for the display through
     * JBDimension.
     */
    fun createPopup(view: TFNavigationView, project: Project): JBPopup {

        return JBPopupFactory.getInstance()
                .createComponentPopupBuilder(view, view.tree)
                .setDimensionServiceKey(project, "sbb.bean.nav", false)
                .setMinSize(JBDimension(350, 300))
                .setTitle("Terraform Navigation")
                .setFocusable(true)
                .setRequestFocus(true)
                .setResizable(true)
                .setMovable(true)
                .setCancelOnClickOutside(true)
                .setNormalWindowLevel(true)
                .createPopup()
    }
}
