/*
 * Tree node for a security configuration class, whose children are security models read for that
 * class. getChildrenImpl reads the models through SecurityModelsReaderService in TOOL_WINDOW
 * scope. It keeps CONFIGURATION models, plus BEAN models whose declaring method belongs to this
 * class, and wraps each one in a SecurityConfigurationNode.
 */
package com.telsaria.ampsbb.structure.configuration.security

import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.SecurityModel
import com.telsaria.ampsbb.security.SecurityModelSource
import com.telsaria.ampsbb.service.security.SecurityModelsReaderService
import com.telsaria.ampsbb.structure.PsiClassSection
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod

class SecurityClassNode(
    project: Project,
    aClass: PsiClass,
    settings: ViewSettings
) : PsiClassSection(project, aClass, settings) {

    /**
     * The service is looked up on the first child build and reused after that.
     */
    private val securityService by lazy { SecurityModelsReaderService.getInstance(project) }

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        // Models are read again on every child build, for the module of the class this node holds.
        val securityModels = securityService.readSecurityModels(
            value.module!!,
            ExistingClassInfo(value),
            ConfigurationPresentation.Scope.TOOL_WINDOW
        )
        // Keep configuration models and bean models declared by a method of this class
        return securityModels
            .filter {
                // && binds tighter than ||, so CONFIGURATION models pass without the class check,
                // and only BEAN models must be declared in this class.
                it.model.source == SecurityModelSource.CONFIGURATION ||
                it.model.source == SecurityModelSource.BEAN && declaredInClass(it.model) }
            .map { SecurityConfigurationNode(project, value.module!!, configurationPsiClass = value, provider = it.provider, model = it.model) }
    }

    private fun declaredInClass(model: SecurityModel): Boolean {
        // A psiElement that is not a PsiMethod, including null, counts as not declared here.
        val method = model.psiElement as? PsiMethod ?: return false
        return method.containingClass == value
    }
}
