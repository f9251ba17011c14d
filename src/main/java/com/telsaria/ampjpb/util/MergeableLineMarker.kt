/*
 * Puts a left-aligned gutter icon over the element's whole text range, and uses the same name as
 * both its tooltip and its accessible name.
 */
package com.telsaria.ampjpb.util

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler
import com.intellij.codeInsight.daemon.MergeableLineMarkerInfo
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiElement
import javax.swing.Icon

/**
 * A gutter icon on an element, named by its tooltip, that runs the handler when clicked; markers with
 * the same icon on one line show as one.
 */
class MergeableLineMarker<T : PsiElement>(
    element: T,
    icon: Icon,
    private val name: String,
    navHandler: GutterIconNavigationHandler<T>
) : MergeableLineMarkerInfo<T>(element, element.textRange, icon, { name }, navHandler, GutterIconRenderer.Alignment.LEFT, { name }) {

    // Only markers of this class with an equal icon merge, so markers created by other
    // MergeableLineMarkerInfo classes never join these.
    override fun canMergeWith(info: MergeableLineMarkerInfo<*>): Boolean =
        info is MergeableLineMarker<*> && info.icon == icon

    // All markers in a merged group share one icon, so this marker's own icon is shown for the
    // whole group.
    override fun getCommonIcon(infos: List<MergeableLineMarkerInfo<*>>): Icon = icon
}
