/*
 * Maps a selected Spring property to an OAuth provider inspector when its key falls under a
 * configured provider's registration or provider section. It takes the configured providers for
 * the file's module from the project's OauthProvidersManager and pairs the first match with the
 * property's source.
 */
package com.telsaria.ampsbb.inspector.impl.properties.security

import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.impl.properties.PropertiesInspectorModelProvider
import com.telsaria.ampsbb.security.oauth.OauthProvidersManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiFile

class OauthProviderInspectorModelProvider : PropertiesInspectorModelProvider(){
    override fun buildModel(psiFile: PsiFile, selectedProperty: SpringProperty): SpringInspectorModel? {
        // No model is built when the property has no source, the file has no module, or no
        // configured provider's prefix starts the key.
        val propertySource = selectedProperty.source ?: return null
        val oauthProviderManager = OauthProvidersManager.getInstance(psiFile.project)
        val module = ModuleUtilCore.findModuleForFile(psiFile) ?: return null
        val oauthProviders = oauthProviderManager.configuredProviders(module)

        // find keeps the first match in the manager's order.
        val provider = oauthProviders.find {
            selectedProperty.key.startsWith("${OauthProvidersManager.SECURITY_REGISTRATION_PREFIX}${it.providerName}") ||
            selectedProperty.key.startsWith("${OauthProvidersManager.SECURITY_PROVIDER_PREFIX}${it.providerName}")
        } ?: return null

        return OauthProviderInspectorModel(propertySource, provider)
    }
}
