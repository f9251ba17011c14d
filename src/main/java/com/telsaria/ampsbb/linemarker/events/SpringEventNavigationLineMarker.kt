/*
 * Extends the standard line marker with a list of name suppliers that become the entries of the
 * gutter icon's popup menu. The tooltip function supplies both the tooltip and the accessible
 * name, and click navigation is left to the supplied handler.
 */
package com.telsaria.ampsbb.linemarker.events

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiElement
import com.intellij.util.Function
import javax.swing.Icon

class SpringEventNavigationLineMarker(
        element: PsiElement,
        icon: Icon,
        tooltipProvider: Function<in PsiElement, String>,
        val actionNameProviders: List<() -> String>,
        gutterIconNavigationHandler: GutterIconNavigationHandler<PsiElement>)
    : LineMarkerInfo<PsiElement>(element,
        element.textRange,
        icon,
        tooltipProvider,
        gutterIconNavigationHandler,
        GutterIconRenderer.Alignment.LEFT,
        { tooltipProvider.`fun`(element) }) {


    // A custom renderer is needed because the base renderer has no way to list these extra names
    // in the popup menu.
    override fun createGutterRenderer(): GutterIconRenderer {
        return object : LineMarkerGutterIconRenderer<PsiElement>(this) {
            override fun getPopupMenuActions(): ActionGroup?{
                // A new group is built each time the menu is requested, with one action per
                // supplier. Each action gets its text through the supplier, so the names follow
                // the current state of the code.
                return DefaultActionGroup(this@SpringEventNavigationLineMarker.actionNameProviders.map { provider ->
                    object : AnAction({provider.invoke()}) {
                        // the entries only list the names, they do nothing when chosen
                        override fun actionPerformed(e: AnActionEvent) {}
                    }
                })
            }
        }
    }
}
