/*
 * A popup menu action for one endpoint authority. Its text and icon come from the authority's
 * string form and permission scope, and running it navigates to the authority's PSI element.
 */
package com.telsaria.ampsbb.codeinsight.security

import com.telsaria.ampjpb.action.BasePluginAnAction
import com.telsaria.ampsbb.facet.security.dialog.requests.PermissionScope
import com.telsaria.ampsbb.service.security.EndpointAuthority
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.util.PsiNavigateUtil

class NavigateToAuthorityAction(private val authority: EndpointAuthority) : BasePluginAnAction() {

    override fun skipLicenseCheck() = true

    override fun doActionPerformed(event: AnActionEvent) {
        authority.psiElement.let(PsiNavigateUtil::navigate)
    }

    override fun update(e: AnActionEvent) {
        super.update(e)
        // The false argument turns off mnemonic parsing, so characters such as underscores in the
        // authority text are shown as written.
        e.presentation.setText(authority.toString(), false)
        // Roles and both authenticated scopes share the role icon. Any scope not listed falls back
        // to the lock icon.
        e.presentation.icon = when (authority.permissionScope) {
            PermissionScope.Authorities -> SpringIcons.Security.authorityIcon
            PermissionScope.Roles,
            PermissionScope.Authenticated,
            PermissionScope.FullyAuthenticated -> SpringIcons.Security.roleIcon
            PermissionScope.Anonymous -> SpringIcons.Security.anonymous
            PermissionScope.RememberMe -> SpringIcons.Security.rememberMe
            else -> SpringIcons.Security.lock
        }
    }

    /**
     * Update runs on the background thread because it only reads the captured authority.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
