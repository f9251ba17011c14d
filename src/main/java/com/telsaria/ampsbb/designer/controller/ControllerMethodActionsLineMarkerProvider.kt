/*
 * Adds a gutter marker to controller handler methods; the base PsiMethodActionsLineMarkerProvider
 * asks isAvailable for each method and draws the request-mapping icon with the method action
 * label.
 */
package com.telsaria.ampsbb.designer.controller

import com.telsaria.ampsbb.designer.PsiMethodActionsLineMarkerProvider
import com.telsaria.ampsbb.model.spring.controller.RequestMappingUtils
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.psi.PsiMethod

class ControllerMethodActionsLineMarkerProvider : PsiMethodActionsLineMarkerProvider() {

    override fun isAvailable(psiElement: PsiMethod): Boolean {
        // The annotation check runs first, so BeanSearch.isController is consulted only for
        // methods that carry a request mapping annotation, and a method with no containing class
        // is rejected by the elvis fallback.
        if (!with(RequestMappingUtils) { psiElement.hasRequestMappingAnnotation() }) {
            return false
        }
        return psiElement.containingClass?.let {
            BeanSearch.isController(it)
        } ?: false
    }

    override fun getName() = SpringBundle.message("gutter.icon.show.actions", "method")

    override fun getIcon() = SpringIcons.Security.requestMapping
}
