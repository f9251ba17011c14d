/*
 * Declares a project-level extension point with hooks for security configuration, keyed to
 * security model classes, authentication types, wizard steps, bean lookups and default packages or
 * directories for generated classes. Callers reach an implementation through getInstanceOrNull and
 * must handle a null result when nothing is registered.
 */
package com.telsaria.ampsbb.util

import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.facet.security.dialog.requests.AuthorizeRequestsConfigurable
import com.telsaria.ampsbb.facet.security.wizard.SecurityWizardStep
import com.telsaria.ampsbb.facet.security.wizard.steps.AuthenticationType
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.SecurityModel
import com.telsaria.ampsbb.security.userstorage.JpaUserStorageModel
import com.telsaria.ampsbb.service.BeanInfo
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiDirectory

interface SecurityConfigurationExtension {

    fun isEnabledUiForModel(model: Class<out SecurityModel>): Boolean

    /**
     * Returns Unit, so an implementation acts by changing the passed model.
     */
    fun initSecurityConfiguration(configuration: SecurityModel)

    fun generateSignatureCall(configurationPsiClass: PsiClass, psiClass: PsiClass, method: String): String?

    fun createAuthConfigurablesFor(authType: AuthenticationType): Collection<(AuthorizeRequestsConfigurable.ViewModel) -> Unit>?

    fun getBeanReferenceLookupFieldValue(psiType: PsiClassType?, beanInfo: BeanInfo): BeanCreatorModel?

    fun getStoragePackageDefaultValue(
        context: SecurityConfigurationContext,
        initialModel: JpaUserStorageModel,
        presentation: ConfigurationPresentation
    ): String?

    fun getSpringSecurityClassDefaultDir(
        context: SecurityConfigurationContext,
        presentation: ConfigurationPresentation,
        springSecurityClass: String
    ): PsiDirectory?

    fun getSpringSecurityClassDefaultPackage(
        context: SecurityConfigurationContext,
        presentation: ConfigurationPresentation,
        springSecurityClass: String
    ): String?

    fun <T : SecurityModel> customizeModel(module: Module, classInfo: ClassInfo?, model: T): T

    /**
     * The result is a non-null list, so an implementation with nothing to add returns an empty
     * list.
     */
    fun getAdditionalGeneralStepModel(authentication: AuthenticationType): List<SecurityModel>

    fun customizeToAddStep(step: SecurityWizardStep): SecurityWizardStep?

    companion object {

        // Implementations are registered per project under this ID, which is why getExtensions
        // needs the Project to read them.
        val EP_NAME: ProjectExtensionPointName<SecurityConfigurationExtension> =
            ProjectExtensionPointName("com.telsaria.ampsbb.securityConfigurationExtension")

        /** The same with the project passed in, e.g. SecurityConfigurationExtension.getInstanceOrNull(project). */
        @JvmName("instanceOrNullOf")
        fun getInstanceOrNull(project: Project): SecurityConfigurationExtension? = project.getInstanceOrNull()

        // The extension form and the plain form share the JVM signature
        // getInstanceOrNull(Project), hence the JvmName on the plain one.
        fun Project.getInstanceOrNull() : SecurityConfigurationExtension? {
            // With none registered, the result is null. With several, only the first in extension
            // order is used and the rest are ignored.
            return EP_NAME.getExtensions(this).firstOrNull()
        }
    }

}
