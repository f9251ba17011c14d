/*
 * An action that opens the @Secured dialog for the PsiModifierListOwner and SecuredElementInfo
 * fixed at construction. Each update sets a lock icon and a fixed label.
 */
package com.telsaria.ampsbb.facet.security.action

import com.telsaria.ampjpb.action.BasePluginAnAction
import com.telsaria.ampsbb.service.security.SecuredElementInfo
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.psi.PsiModifierListOwner

class SecureAction(private val psiOwner: PsiModifierListOwner, private val securedElementInfo: SecuredElementInfo) : BasePluginAnAction() {

    override fun update(e: AnActionEvent) {
        super.update(e)
        e.presentation.icon = SpringIcons.Security.lock
        e.presentation.text = "@Secured..."
    }

    override fun doActionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // Without an open project the action does nothing.
        showSecuredDialog(project, psiOwner, securedElementInfo)
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
