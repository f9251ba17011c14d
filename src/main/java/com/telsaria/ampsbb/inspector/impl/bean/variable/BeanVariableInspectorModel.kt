/*
 * Inspector model for a Spring bean field or method parameter, showing one editable property-value
 * row. It holds the variable through a smart pointer, so expiry and element lookup follow edits to
 * the source.
 */
package com.telsaria.ampsbb.inspector.impl.bean.variable

import com.telsaria.ampintellij.KotlinAsJavaSmartPointerFactory
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiVariable

open class BeanVariableInspectorModel(val psiVariable: PsiVariable) : SpringInspectorModel {
    /**
     * The predicate accepts the pointer's target only while it still resolves to a variable.
     */
    private val psiVariableSP = KotlinAsJavaSmartPointerFactory.createPointer(psiVariable) { it is PsiVariable }

    override fun getPsiElement(): PsiElement? {
        return psiVariableSP.element
    }

    override fun createPTableItems(refreshHandler: () -> Unit) = buildPTableItems {
        // Without a resolvable element or project the table is left empty instead of building a
        // row against a dead variable.
        if (psiElement?.project == null) return@buildPTableItems

        item(ValueItem(this@BeanVariableInspectorModel))
    }

    /**
     * Expired once the pointer no longer resolves, for example after the variable is deleted.
     */
    override fun isExpired(): Boolean {
        return psiVariableSP.element == null
    }

    override fun getPresentation(): InspectorModel.InfoPresentation {
        // Any variable that is not a field is labelled as a method parameter; a variable without a
        // name gets an empty title.
        val description = if (psiVariable is PsiField) "Spring Bean Field" else "Spring Bean Method Parameter"
        return InspectorModel.InfoPresentation(psiVariable.name ?: "", description, psiVariable.getIcon(0))
    }
}
