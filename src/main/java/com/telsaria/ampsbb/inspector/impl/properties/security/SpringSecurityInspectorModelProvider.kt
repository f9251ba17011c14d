/*
 * Chooses the inspector model for the property the user selected, based only on the prefix of its
 * key, and returns null when no security model applies.
 */
package com.telsaria.ampsbb.inspector.impl.properties.security

import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.impl.properties.PropertiesInspectorModelProvider
import com.telsaria.ampsbb.security.oauth.OauthProvidersManager
import com.intellij.psi.PsiFile

class SpringSecurityInspectorModelProvider : PropertiesInspectorModelProvider() {

    override fun buildModel(psiFile: PsiFile, selectedProperty: SpringProperty): SpringInspectorModel? {

        // A property without a source gives no model.
        val propertySource = selectedProperty.source ?: return null

        // Order matters: authorization-server keys also start with "spring.security", so they must
        // be matched first. For example, "spring.security.oauth2.authorizationserver.issuer"
        // yields SpringAuthorizationServerModel rather than the general model.
        return when {
            selectedProperty.key.startsWith("spring.security.oauth2.authorizationserver") ->
                SpringAuthorizationServerModel(propertySource)

            selectedProperty.key.startsWith(SpringSecurityInspectorModel.SECURITY_PREFIX) &&
                    !selectedProperty.key.startsWith(OauthProvidersManager.SECURITY_CLIENT_PREFIX) ->
                SpringSecurityInspectorModel(propertySource)

            else -> null
        }
    }
}
