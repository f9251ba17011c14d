/*
 * Offers an action bound to one annotated code element that opens the security dialog with an
 * authorize rule for that element's endpoint. On click it resolves the element, asks
 * SecurityService for its endpoint info, and builds a model with prepareModel. The dialog is then
 * shown for the element's own module, or for a module the user picks.
 */
package com.telsaria.ampsbb.facet.security.action

import com.telsaria.ampjpb.action.BasePluginAnAction
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.service.security.EndpointSecuredElementInfo
import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.ampsbb.util.CompositeProjectUtils
import com.telsaria.ampsbb.util.SpringIcons
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.createSmartPointer

class AuthorizeEndpointAction(annotationOwner: PsiModifierListOwner) : BasePluginAnAction() {

    /**
     * The smart pointer lets the element be found again after code changes. If it can no longer be
     * resolved, the click does nothing.
     */
    private val annotationOwnerPointer = annotationOwner.createSmartPointer()

    /**
     * Update runs on a background thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
        super.update(e)
        with(e.presentation) {
            icon = SpringIcons.Security.lock
            text = "${SpringSecurityBundle.message("security.action.add-authorized-rule")}..."
        }
    }

    override fun doActionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val annotationOwner = annotationOwnerPointer.element ?: return
        // Only the first endpoint entry is used. Without one, the action stops silently.
        val info = findEndpointInfo(annotationOwner) ?: return

        // A class owner marks the rule as a group URL. Any other owner is treated as a single
        // endpoint.
        val model = prepareModel(SpringUtil.isBoot3(project), listOf(info), isGroupUrl = annotationOwner is PsiClass)
        val targetModule = info.psiElement?.module()

        if (targetModule != null) {
            showSecurityDialog(project, targetModule, model)
        } else {
            // The user picks a module only when the element has none.
            CompositeProjectUtils.selectModule(e) { module ->
                showSecurityDialog(project, module, model)
            }
        }
    }

    private fun findEndpointInfo(element: PsiModifierListOwner): EndpointSecuredElementInfo? {
        val securityService = SecurityService.getInstance(element.project)
        return securityService.securedElementInfo(element)
                .filterIsInstance<EndpointSecuredElementInfo>()
                .firstOrNull()
    }

}
