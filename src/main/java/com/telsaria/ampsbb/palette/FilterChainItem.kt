/*
 * Offers one palette entry per authentication type for a security configuration class and, when an
 * entry is picked, runs the registered new-security-configuration action against that class.
 * Captions and descriptions come from the security message bundle, chosen by the item's type. The
 * action gets its input through a data context that carries the project, the target class and a
 * prepared configuration context.
 */
package com.telsaria.ampsbb.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.ItemBase
import com.telsaria.ampintellij.ui.toolwindow.palette.item.PaletteItemContext
import com.telsaria.ampintellij.util.capitalize
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.facet.security.wizard.steps.AuthenticationType
import com.telsaria.ampsbb.msg.SpringSecurityBundle.message
import com.telsaria.ampsbb.structure.configuration.security.NewSecurityConfigurationAction.Companion.SECURITY_CONFIGURATION_CONTEXT
import com.telsaria.ampsbb.structure.configuration.security.NewSecurityConfigurationAction.Companion.getDefaultSecurityConfigurationContext
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys.PROJECT
import com.intellij.openapi.actionSystem.CommonDataKeys.PSI_ELEMENT
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPsiElementPointer

class FilterChainItem(
    val type: AuthenticationType,
    val targetClassSmartPointer: SmartPsiElementPointer<PsiClass>
) : ItemBase("Filter Chain", SpringIcons.Configurations.configurationsIcon) {

    /**
     * The when has no else branch, so each of the six authentication types needs its own caption
     * key.
     */
    override fun getCaption(): String =
        when (type) {
            AuthenticationType.HTTP_SESSION_STATEFUL -> message("security.palette.authentication.httpsession.title")
            AuthenticationType.JWT_STATELESS -> message("security.palette.authentication.jwt.title")
            AuthenticationType.OIDC_STATEFUL -> message("security.palette.authentication.oidc.title")
            AuthenticationType.OAUTH_AUTHORIZATION_SERVER -> message("security.palette.authentication.oauthAuthorizationServer.title")
            AuthenticationType.LDAP_STATEFUL -> message("security.palette.authentication.ldap.title")
            AuthenticationType.CUSTOM -> message("security.wizard.authentication.custom.title")
        }

    /**
     * The gray text wraps the description in parentheses, for example " (description)". It is null
     * for LDAP, CUSTOM and the OAuth authorization server, because those types have no
     * description.
     */
    override fun getGrayText() = itemDescription?.run { " ($this)" }
    /**
     * The tooltip uses the same description with its first letter capitalized, and is null in the
     * same cases.
     */
    override fun getTooltipText() = itemDescription?.let { it.capitalize() }

    private val itemDescription
        get() = when (type) {
            AuthenticationType.HTTP_SESSION_STATEFUL -> message("security.palette.authentication.httpsession.description")
            AuthenticationType.JWT_STATELESS -> message("security.palette.authentication.jwt.description")
            AuthenticationType.OIDC_STATEFUL -> message("security.palette.authentication.oidc.description")
            else -> null
        }

    override fun actionPerformed(paletteItemContext: PaletteItemContext) {
        // The class may have been deleted or invalidated since the palette was built, and then the
        // click does nothing.
        val targetClass = targetClassSmartPointer.element ?: return
        // This assigns the `module` property visible in this scope, not a new local. A class
        // outside any module stops the action here.
        module = targetClass.module ?: return
        val project = targetClass.project
        // The module's default context is taken first and only these three fields are overridden,
        // so every other setting keeps its default.
        val context = getDefaultSecurityConfigurationContext(module).apply {
            this.authenticationType = this@FilterChainItem.type
            this.classInfo = ExistingClassInfo(targetClass)
            this.useExistsConfigureMethod = false
        }
        // The action reads the project, the element and the configuration context from this data
        // context, so all three keys must be present.
        val dataContext = SimpleDataContext.builder()
            .add(PROJECT, project)
            .add(PSI_ELEMENT, targetClass)
            .add(SECURITY_CONFIGURATION_CONTEXT, context)
            .build()

        // The event has no presentation and uses a generic place string, because it is built by
        // hand and not by a menu or toolbar.
        val event = AnActionEvent.createFromDataContext("unknown", null, dataContext)
        // The action is looked up by its registration id, so this string must match the id under
        // which the action is registered.
        with(ActionManager.getInstance().getAction("com.telsaria.ampsbb.structure.configuration.security.NewSecurityConfigurationAction")) {
            actionPerformed(event)
        }
    }
}
