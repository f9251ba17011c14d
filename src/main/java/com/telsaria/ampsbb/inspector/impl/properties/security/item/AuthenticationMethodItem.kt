/*
 * Adds an inspector row for one OAuth provider's user-info authentication method, whose key is
 * built from the provider name. The base StringPropertyPTableItem handles reading and writing the
 * value, while OptionsTableItem supplies the choices offered for it. For example, provider
 * "github" gives the key SECURITY_PROVIDER_PREFIX + "github.user-info-authentication-method".
 */
package com.telsaria.ampsbb.inspector.impl.properties.security.item

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.facet.security.AuthenticationMethod
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.oauth.OauthProvidersManager

class AuthenticationMethodItem(provider: String, model: PropertySourceSpringInspectorModel):
    StringPropertyPTableItem(
        model,
        OauthProvidersManager.SECURITY_PROVIDER_PREFIX + provider + ".user-info-authentication-method",
        SpringSecurityBundle.message("oauth.provider.user-info-authentication-method.title"),
    ),
    OptionsTableItem<String> {

    override fun getTooltipText(): String {
        return SpringSecurityBundle.message("oauth.provider.user-info-authentication-method.tooltip")
    }

    override fun getOptions(): LinkedHashSet<String> {
        // Options are the toString form of each AuthenticationMethod entry, in declaration order,
        // and the LinkedHashSet keeps that order.
        return LinkedHashSet(AuthenticationMethod.entries
            .map { it.toString() })
    }

    override fun getDefaultValue(): String {
        return ""
    }
}
