/*
 * Provides a gutter marker over a whole element that carries a DefaultActionGroup. A left click
 * opens that group through ActionsLineMarkerNavigationHandler, or runs the action directly when
 * the group holds a single action. A right click shows the same group, and the marker is hidden in
 * diff editors.
 */
package com.telsaria.ampjpb.linemarker

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.editor.markup.MarkupEditorFilter
import com.intellij.openapi.editor.markup.MarkupEditorFilterFactory
import com.intellij.psi.PsiElement
import com.intellij.util.Function
import javax.swing.Icon

/**
 * The accessible-name lambda applies !! to tooltipProvider's result, so the provider must return
 * non-null for element.
 */
class ActionsLineMarkerInfo(element: PsiElement,
                            icon: Icon,
                            tooltipProvider: Function<in PsiElement, String?>,
                            val myActionGroup: DefaultActionGroup) :
    LineMarkerInfo<PsiElement>(element, element.textRange, icon, tooltipProvider, ActionsLineMarkerNavigationHandler(myActionGroup), GutterIconRenderer.Alignment.LEFT, { tooltipProvider.`fun`(element)!! }) {

    override fun createGutterRenderer(): GutterIconRenderer = object : LineMarkerGutterIconRenderer<PsiElement>(this) {
        override fun getClickAction(): AnAction? {
            // With exactly one child, a click runs that action instead of the default handler's
            // popup.
            if(myActionGroup.childrenCount == 1) {
                return myActionGroup.childActionsOrStubs[0]
            }
            return super.getClickAction()
        }

        // The context menu always offers the full group, whatever its size.
        override fun getPopupMenuActions(): ActionGroup = myActionGroup
    }

    // Keeps the marker out of diff views.
    override fun getEditorFilter(): MarkupEditorFilter {
        return MarkupEditorFilterFactory.createIsNotDiffFilter()
    }
}
