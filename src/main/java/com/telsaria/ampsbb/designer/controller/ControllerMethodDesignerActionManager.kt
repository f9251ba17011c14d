/*
 * Supplies designer actions for controller handler methods using the same two-step test as
 * ControllerMethodActionsLineMarkerProvider: the element must be a method with a request mapping
 * annotation, declared in a class that BeanSearch treats as a controller.
 */
package com.telsaria.ampsbb.designer.controller

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.DesignerActionManager
import com.telsaria.ampsbb.model.spring.controller.RequestMappingUtils
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod

class ControllerMethodDesignerActionManager : DesignerActionManager() {

    override fun isAvailable(psiElement: PsiElement) = psiElement is PsiMethod &&
            with(RequestMappingUtils) { psiElement.hasRequestMappingAnnotation() } &&
            psiElement.containingClass?.let {
                BeanSearch.isController(it)
            } ?: false

    override fun getActions(psiElement: PsiElement) = getActionsFromGroup(
        "com.telsaria.ampsbb.controller.method.designer.group",
    )

    /**
     * Controller methods get only the action group from getActions; this list of intentions is
     * always empty.
     */
    override fun getIntentions(psiElement: PsiElement) = listOf<IntentionAction>()
}
