/*
 * Offers designer actions for methods declared in bean classes: the method-level action group plus
 * a single SecureEndpointIntension, created anew on each getIntentions call.
 */
package com.telsaria.ampsbb.designer.bean

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.DesignerActionManager
import com.telsaria.ampsbb.intention.security.SecureEndpointIntension
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod

class BeanMethodDesignerActionManager : DesignerActionManager() {

    /**
     * When containingClass is null, the elvis fallback makes the method unavailable instead of
     * consulting BeanSearch.
     */
    override fun isAvailable(psiElement: PsiElement) = psiElement is PsiMethod &&
            psiElement.containingClass?.let {
                BeanSearch.isBean(it)
            } ?: false

    override fun getActions(psiElement: PsiElement) = getActionsFromGroup(
        "com.telsaria.ampsbb.bean.method.designer.group",
    )

    override fun getIntentions(psiElement: PsiElement) = listOf(SecureEndpointIntension())
}
