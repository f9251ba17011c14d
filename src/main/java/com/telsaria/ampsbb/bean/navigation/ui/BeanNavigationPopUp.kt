/*
 * Builds the resizable bean navigation popup, rooted either at a PsiClass or at a UAST method.
 * Each public create wraps its root node in an AbstractProjectTreeStructure with no tree structure
 * providers. The private create hands that structure to a BeanNavigationView and passes the view
 * through createPopUp. View and popup are then linked both ways: navigating to source cancels the
 * popup, a layout change repacks it, closing it triggers view.saveSize(), and disposing it also
 * disposes the view.
 */
package com.telsaria.ampsbb.bean.navigation.ui

import com.telsaria.ampsbb.bean.navigation.BeanNavigationMessages
import com.telsaria.ampsbb.bean.navigation.ui.nodes.BeanClassRootNode
import com.telsaria.ampsbb.bean.navigation.ui.nodes.BeanMethodRootNode
import com.intellij.ide.projectView.TreeStructureProvider
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.AbstractProjectTreeStructure
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiClass
import com.intellij.util.lateinitVal
import com.intellij.util.ui.JBDimension
import org.jetbrains.uast.UMethod

object BeanNavigationPopUp {
    fun create(bean: PsiClass): JBPopup {
        return create(bean.project, object : AbstractProjectTreeStructure(bean.project) {
            override fun createRoot(project: Project, settings: ViewSettings): BeanClassRootNode {
                return BeanClassRootNode(project, bean, settings)
            }

            // An empty list means no TreeStructureProvider can alter or add children to the nodes
            // built from the root.
            override fun getProviders(): List<TreeStructureProvider?>? {
                return emptyList()
            }
        })
    }

    fun create(project: Project, beanMethod: UMethod): JBPopup {
        return create(project, object : AbstractProjectTreeStructure(project) {
            override fun createRoot(project: Project, settings: ViewSettings): BeanMethodRootNode {
                return BeanMethodRootNode(project, beanMethod, settings)
            }

            override fun getProviders(): List<TreeStructureProvider?>? {
                return emptyList()
            }
        })
    }

    private fun create(project: Project, treeStructure: AbstractProjectTreeStructure): JBPopup {
        val view = BeanNavigationView(project, treeStructure)
        val popUp = createPopUp(view, project)

        popUp.addListener(object : JBPopupListener {
            // Runs on every close, whichever way the popup was cancelled, so the view's size is
            // saved each time.
            override fun onClosed(event: LightweightWindowEvent) {
                view.saveSize()
            }
        })
        // pack(true, false) refits only the width to the content and keeps whatever height the
        // popup currently has.
        view.onLayoutChanged = {
            popUp.pack(true, false)
        }

        // Makes the view a child disposable of the popup, so disposing the popup also disposes the
        // view.
        Disposer.register(popUp, view)
        return popUp
    }

    fun createPopUp(view: BeanNavigationView, project: Project): JBPopup {
        // Assigned once the popup is built; the callback only runs afterwards
        var popup: JBPopup by lateinitVal()
        view.navigateToSourceActionCallback = {
            popup.cancel()
        }

        // The dimension key stores the popup size per project, and false stops it from also
        // remembering the screen location.
        popup = JBPopupFactory.getInstance()
            .createComponentPopupBuilder(view, view.tree)
            .setDimensionServiceKey(project, "sbb.bean.nav", false)
            .setMinSize(JBDimension(350, 300))
            .setTitle(BeanNavigationMessages.message("bean.navigation.popup.title"))
            .setFocusable(true)
            .setRequestFocus(true)
            .setResizable(true)
            .setMovable(true)
            .setCancelOnClickOutside(true)
            .setNormalWindowLevel(true)
            .createPopup()
        return popup
    }
}
