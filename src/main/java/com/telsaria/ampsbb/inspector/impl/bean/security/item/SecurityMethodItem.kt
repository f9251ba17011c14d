package com.telsaria.ampsbb.inspector.impl.bean.security.item

import com.intellij.psi.PsiMethod

/**
 * An inspector row bound to one security configuration method.
 */
interface SecurityMethodItem {
    /**
     * Возвращает psi метода, к которому относится item.
     */
    val psiMethod: PsiMethod?

    /**
     * Добавляет новое значение для item.
     */
    fun addNewValue()
}
