/*
 * Wraps a DataContext so that PSI_ELEMENT lookups return the pointer's current element, falling
 * back to the wrapped context when the pointer no longer resolves; every other key goes straight
 * to the wrapped context.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.item

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer

class PsiElementPointerDataContext<T: PsiElement>(
    val dataContext: DataContext,
    val pointer: SmartPsiElementPointer<T>
) : DataContext {
    override fun getData(dataId: String): Any? {
        return if (dataId == CommonDataKeys.PSI_ELEMENT.name) {
            pointer.element ?: dataContext.getData(dataId)
        } else {
            dataContext.getData(dataId)
        }
    }
}
