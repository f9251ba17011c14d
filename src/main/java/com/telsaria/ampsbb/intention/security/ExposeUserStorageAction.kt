/*
 * Lets the user set up JPA-backed user storage for Spring Security, starting from the class
 * selected in the editor. The selection is narrowed to a class and wrapped in a user-storage model
 * and a configuration context. These are shown in the security configuration dialog. Only when the
 * user confirms does the configurer apply the edited model to the module.
 */
package com.telsaria.ampsbb.intention.security

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.toLightElement
import com.telsaria.ampsbb.action.SbbElementCreationAction
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.action.SecurityConfigurationDialog
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.providers.JpaUserStorageProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.userstorage.JpaUserStorageModel
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember

class ExposeUserStorageAction(text: String = "Create users storage...") :
  SbbElementCreationAction(text, SpringIcons.Security.rolesIcon) {

  override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement>? {

    // The selected element is turned into its light form before its kind is checked below.
    val sel = (event.getData(CommonDataKeys.PSI_ELEMENT) as PsiElement?)?.let { it.toLightElement() }

    // A selected member resolves to its containing class. Any other selection, or a member without
    // a class, ends the action with null.
    val selectedClass = when (sel) {
      is PsiClass -> sel
      is PsiMember -> sel.containingClass
      else -> null
    } ?: return null

    // A class outside any module cannot be configured, so the action stops here.
    val psiModule = selectedClass.module() ?: return null

    val provider = SecurityConfigurationProvider.provider(project, JpaUserStorageProvider::class.java)

    val model = JpaUserStorageModel(ExistingClassInfo(selectedClass))

    val context = SecurityConfigurationContext(
        project, psiModule, provider, ConfigurationPresentation.Scope.INTENSION, model
    )

    val configurable = provider.configurable(context)

    val dialog = SecurityConfigurationDialog(project, configurable, context, false)

    // Cancelling leaves the project unchanged. On OK, the model taken from the dialog's
    // configurable becomes the only security model passed to the configurer.
    if (dialog.showAndGet()) {
      val springSecurityModel = SpringSecurityConfigurationModel(context).also {
        it.securityModels = listOf(dialog.configurable.model)
      }
      val securityConfigurer = SecurityConfigurer(springSecurityModel, HModule.of(psiModule))
      securityConfigurer.configure()
    }

    // null is returned on every path, including after configuration has run.
    return null
  }

}
