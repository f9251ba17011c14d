/*
 * Creates or wires the bean for the first CustomUserStorage among the security models, but only
 * when a configuration class is given. The returned reference is discarded; only the changes made
 * to the configuration class matter.
 */
package com.telsaria.ampsbb.facet.security.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.security.userstorage.CustomUserStorage
import com.intellij.psi.PsiClass

class CustomUserStorageConfigurer(
    model: SpringSecurityConfigurationModel,
    hModule: HModule,
    parent: SecurityConfigurer? = null
) : SecurityConfigurationConfigurer(model, hModule, parent), CodeSnippetProvider {


    override fun createCodeSnippet(configurationClass: PsiClass?) {
        configurationClass ?: return
        (model.securityModels.find { it is CustomUserStorage } as CustomUserStorage?)?.let {
            it.storageModel?.let { userStorageModel ->
                beanInitializer.createAndGetBeanReference(configurationClass, userStorageModel)
            }
        }
    }
}
