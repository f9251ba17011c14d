/*
 * Draws endpoint rows with the standard PSI renderer. For the selected row, it first associates
 * that item's matcher with the list so the base renderer can highlight the matched part of the
 * URL.
 */
package com.telsaria.ampsbb.searcheverywhere

import com.intellij.ide.actions.SearchEverywherePsiRenderer
import com.intellij.util.text.MatcherHolder
import java.awt.Component
import javax.swing.JComponent
import javax.swing.JList

internal class UrlSearchEverywherePsiRenderer(
    contributor: UrlSearchEverywhereContributor,
) : SearchEverywherePsiRenderer(contributor) {

    override fun getListCellRendererComponent(
        list: JList<*>,
        value: Any?,
        index: Int,
        isSelected: Boolean,
        cellHasFocus: Boolean
    ): Component {
        // Rows that are unselected or hold other value types go straight to the base renderer
        // without touching the list's matcher.
        if (value is UrlNavigationItem && isSelected) {
            MatcherHolder.associateMatcher(list as JComponent?, value.matcher)
        }

        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus)
    }

}
