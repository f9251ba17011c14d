/*
 * Inspector model for one test method. It fills the table with a display name item, a
 * dirties-context item and the method transactional group, and each of these is bound to this
 * model.
 */
package com.telsaria.ampsbb.test.inspector.context

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.impl.bean.PsiMethodSpringInspectorModel
import com.telsaria.ampsbb.inspector.impl.bean.methodTransactionalGroup
import com.telsaria.ampsbb.test.TestIcons
import com.telsaria.ampsbb.test.inspector.context.items.DirtiesContextMethodItem
import com.telsaria.ampsbb.test.inspector.context.items.DisplayNameItem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.createSmartPointer

open class BaseTestMethodInspectorModel(
    psiMethod: PsiMethod
) : SpringInspectorModel, PsiMethodSpringInspectorModel {

    /**
     * The smart pointer lets the model outlive PSI reparses; psiMethod becomes null once the
     * method can no longer be restored.
     */
    private val methodPointer = psiMethod.createSmartPointer()

    override val psiMethod: PsiMethod?
        get() = methodPointer.element

    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {
        return buildPTableItems {
            item(DisplayNameItem(this@BaseTestMethodInspectorModel))
            item(DirtiesContextMethodItem(this@BaseTestMethodInspectorModel))
            methodTransactionalGroup(this@BaseTestMethodInspectorModel)
        }
    }

    /**
     * When the method is gone, the title is empty instead of failing.
     */
    override fun getPresentation() = InspectorModel.InfoPresentation(psiMethod?.name ?: "", "", TestIcons.newTestIcon)

    /**
     * This is the same element as psiMethod, so it is also null after invalidation.
     */
    override fun getPsiElement(): PsiElement? = psiMethod
}
