/*
 * Shows the platform's implementation popup for a PSI element taken from the focused component,
 * not from the editor caret. Both update and actionPerformed build the same wrapped data context
 * through preparePsiElementContext, so enabling and running the action agree on the element. The
 * element comes either from a smart pointer stored as a client property on a combo box or from the
 * selected node of a project view tree.
 */
package com.telsaria.ampsbb.action

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.PsiElementPointerDataContext
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.structure.bean.ProfileAwareNode
import com.telsaria.ampsbb.structure.configuration.security.SecurityConfigurationNode
import com.intellij.codeInsight.hint.actions.ShowImplementationsAction
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.impl.ProjectViewTree
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.util.ui.tree.TreeUtil
import java.awt.Component

/**
 * Implementation preview for the element selected in a project view tree
 * or attached to a combo box through [PSI_RENDERER_ELEMENT].
 */
class QuickPreviewAction : ShowImplementationsAction() {
    companion object {
        /**
         * Holding a smart pointer lets the element survive PSI changes and yield null once it is
         * gone.
         */
        val PSI_RENDERER_ELEMENT = Key.create<SmartPsiElementPointer<PsiElement>>("QuickPreviewAction.renderer.psiElement")
    }

    /**
     * The implementation popup opened here offers no pinning.
     */
    override fun couldPinPopup() = false

    /**
     * The inherited update runs only when a context can be built and some session factory accepts
     * it.
     */
    override fun update(e: AnActionEvent) {
        if (isQuickPreviewAvailableFor(e))
            super.update(e)
        else
            e.presentation.isEnabled = false
    }

    private fun isQuickPreviewAvailableFor(e: AnActionEvent): Boolean {
        return e.project?.let {
            preparePsiElementContext(e)?.let { context ->
                getSessionFactories().any {
                    // The non-null assertion holds because the outer let runs only on a non-null
                    // project.
                    it.createSession(context, e.project!!, isSearchDeep, isIncludeAlwaysSelf) != null
                }
            }
        } ?: false
    }

    override fun actionPerformed(e: AnActionEvent) {
        preparePsiElementContext(e)?.let {
            performForContext(it, true)
        }
    }

    private fun preparePsiElementContext(e: AnActionEvent): DataContext? {
        val component = e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT) as Component?

        val element: PsiElement? = if (component is ComboBox<*>) {
            // An invalidated pointer yields null, so a combo box whose element was deleted leaves
            // the action disabled.
            component.getClientProperty(PSI_RENDERER_ELEMENT)?.let {
                (it as? SmartPsiElementPointer<PsiElement>)?.element
            }
        } else if (component is ProjectViewTree)
            getSelectedPsiElement(component)
        else
            null

        return element?.let {
            val dataContext = e.dataContext
            // This return exits preparePsiElementContext itself, wrapping the original context so
            // the chosen element takes the place of the caret-based one.
            return PsiElementPointerDataContext(dataContext, it.createSmartPointer())
        }
    }

    protected fun getSelectedPsiElement(tree: ProjectViewTree): PsiElement? = slowOrNonBlocking {
        getSelectedProjectNode(tree).let {
            // Branches are tried in order, so the first matching node type decides which element
            // is used.
            when (it) {
                is SecurityConfigurationNode -> it.model.psiElement
                is ProfileAwareNode -> it.getPsiElement()
                is PsiElement -> it
                else -> null
            }
        }
    }

    protected fun getSelectedProjectNode(tree: ProjectViewTree): ProjectViewNode<*>? {
        // Only the path from getSelectionPath counts; with no selection, or a row whose user
        // object is not a ProjectViewNode, the result is null.
        return tree.selectionPath?.let {
            val lastPathComponent = it.lastPathComponent
            val userObject: Any? = TreeUtil.getUserObject(lastPathComponent)

            if (userObject is ProjectViewNode<*>) {
                userObject
            } else {
                null
            }
        }
    }
}
