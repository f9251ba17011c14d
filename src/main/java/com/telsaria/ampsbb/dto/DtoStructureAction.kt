/*
 * Opens a resizable popup showing a tree of a DTO class's structure when the action runs on a
 * class element. actionPerformed resolves the event's PSI element to a PsiClass and then to a UAST
 * UClass, builds a tree structure rooted at that class through DtoTreeStructureFactory, and hands
 * it to showPopUp. The popup wraps a DtoNavigationView whose callbacks repack the popup when its
 * layout changes and close it after navigation, and the view is disposed together with the popup.
 */
package com.telsaria.ampsbb.dto

import com.telsaria.ampjpb.util.ActionUtils
import com.intellij.ide.util.treeView.AbstractTreeStructure
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiClass
import com.intellij.util.ui.JBDimension
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElementOfType

class DtoStructureAction : AnAction("Show Dto Structure") {

    override fun actionPerformed(e: AnActionEvent) {
        // Any missing piece (no project, element not a PsiClass, no UAST form) ends the action
        // quietly with no popup.
        val project = e.project ?: return
        val psiClass = (with(ActionUtils) { e.getPsiElement() } as? PsiClass) ?: return
        val uClass = psiClass.toUElementOfType<UClass>() ?: return
        val treeStructure = DtoTreeStructureFactory.createDtoTreeStructure(project, uClass)
        showPopUp(e, treeStructure)
    }

    private fun showPopUp(
        e: AnActionEvent,
        treeStructure: AbstractTreeStructure
    ) {
        val project = e.project ?: return
        val view = DtoNavigationView(project, treeStructure)
        val popup = JBPopupFactory.getInstance().createComponentPopupBuilder(view, view.tree).apply {
            // Passing false keeps the remembered size under this key per project without also
            // remembering the popup's screen location.
            setDimensionServiceKey(project, "amplicode.dto.structure.popup", false)
            setMinSize(JBDimension(350, 300))
            setTitle("DTO Structure")
            setFocusable(true)
            setRequestFocus(true)
            setResizable(true)
            setMovable(true)
            setCancelOnClickOutside(true)
            setNormalWindowLevel(true)
            addListener(object : JBPopupListener {
                override fun onClosed(event: LightweightWindowEvent) {
                    // The view's size is saved when the popup closes, whether through cancel or a
                    // click outside.
                    view.saveSize()
                }
            })
        }.createPopup()

        // These callbacks are set after createPopup because they need the popup instance.
        view.onLayoutChanged = {
            popup.pack(true, false)
        }
        view.navigateToSourceActionCallback = {
            popup.cancel()
        }
        // Registering the view under the popup disposes the view when the popup is disposed.
        Disposer.register(popup, view)
        val dataContext = e.dataContext
        val bestPosition = ActionUtils.getPopupPositionForEditorGutter(dataContext)
        popup.show(bestPosition)
    }
}
