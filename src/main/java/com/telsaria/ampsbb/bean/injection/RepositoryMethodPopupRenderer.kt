/*
 * Draws each (repository class, method) pair in the repository chooser popup as the class name
 * only.
 */
package com.telsaria.ampsbb.bean.injection

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.ui.ColoredListCellRenderer
import javax.swing.JList
import kotlin.Pair

class RepositoryMethodPopupRenderer : ColoredListCellRenderer<Pair<PsiClass, PsiMethod>>() {
    override fun customizeCellRenderer(list: JList<out Pair<PsiClass, PsiMethod>>, value: Pair<PsiClass, PsiMethod>,
                                       index: Int, selected: Boolean, hasFocus: Boolean) {
        // A class without a name returns early, leaving the cell empty.
        append(value.first.name ?: return)
    }
}
