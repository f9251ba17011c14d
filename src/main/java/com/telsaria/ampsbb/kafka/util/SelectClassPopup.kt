/*
 * Shows a popup titled "Select Target Class" that turns each PsiClass into an action, labelled
 * with the class name and visibility icon, which hands that class to the onSelect callback.
 */
package com.telsaria.ampsbb.kafka.util

import com.telsaria.ampsbb.util.SelectItemPopUp
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiClass

class SelectClassPopup(
    classes: List<PsiClass>,
    private val onSelect: (PsiClass) -> Unit
) : SelectItemPopUp<PsiClass>("Select Target Class", classes) {

    override fun createAction(item: PsiClass): AnAction {
        return object : MyAction(item) {
            override fun actionPerformed(e: AnActionEvent) {
                onSelect(item)
            }
        }
    }

    abstract class MyAction(psiClass: PsiClass) : AnAction(
        psiClass.name ?: "<Anonymous>",
        "",
        psiClass.getIcon(Iconable.ICON_FLAG_VISIBILITY)
    )

    companion object {

        /**
         * Returns whatever the callback has stored, so the result is non-null only if a selection
         * reaches onSelect before the constructor call returns; otherwise it is null.
         */
        fun selectClass(classes: List<PsiClass>): PsiClass? {
            var selectedClass: PsiClass? = null
            SelectClassPopup(classes) { selectedClass = it }
            return selectedClass
        }
    }
}
