/*
 * Declares a named action type that adds nothing to SecurityConfigurationAction and passes the
 * module, optional class and provider straight through.
 */
package com.telsaria.ampsbb.facet.security.action

import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiClass

class SecurityInspectorConfigurationAction(
        module: Module,
        configurationPsiClass: PsiClass?,
        configurationProvider: SecurityConfigurationProvider<*>
) : SecurityConfigurationAction(module, configurationPsiClass, configurationProvider)
