/*
 * Generates a Spring bean method that builds an Active Directory authentication provider and
 * inserts it into a security configuration class. createCodeSnippet looks up the Active Directory
 * model among the configuration's security models and asks the subclass, through
 * authenticationBean, for the method's source text in the target language. TemplateHelper parses
 * that text into a method, adds it before the class's closing brace, and the added element is then
 * reformatted. doConfigure has an empty body, so the bean appears only through the
 * CodeSnippetProvider path.
 */
package com.telsaria.ampsbb.facet.security.configurer.activedirectory

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.CodeSnippetProvider
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.security.userstorage.ActiveDirectoryAuthenticationModel
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.startOffset

abstract class AbstractActiveDirectoryAuthenticationConfigurer(model: SpringSecurityConfigurationModel,
                                                      hModule: HModule,
                                                      parent: SecurityConfigurer? = null) : SecurityConfigurationConfigurer(model, hModule, parent), CodeSnippetProvider {

  /**
   * Empty on purpose in this hierarchy: nothing is configured here, and the bean method is
   * produced only when createCodeSnippet runs.
   */
  override fun doConfigure() {

  }

  override fun createCodeSnippet(configurationClass: PsiClass?) {
    // With no target class there is nowhere to insert the method, so the call ends without any
    // change.
    if (configurationClass == null)
      return

    // find returns the first matching model, so only one bean is generated even if several Active
    // Directory models are present; with none, nothing is generated.
    val getSecurityModel = model.securityModels.find { it is ActiveDirectoryAuthenticationModel } as? ActiveDirectoryAuthenticationModel
    if (getSecurityModel != null) {
      createAuthenticationBean(getSecurityModel, configurationClass)
    }
  }

  private fun createAuthenticationBean(model: ActiveDirectoryAuthenticationModel, configurationClass: PsiClass) {
    val templateHelper = TemplateHelper.getInstance(configurationClass)
    // If no TemplateHelper is available, or the text does not parse into a method, the whole step
    // is skipped without an error.
    if (templateHelper != null) {
      val authenticationBeanMethod = templateHelper.createMethodFromText(authenticationBean(configurationClass, model), configurationClass)
      if (authenticationBeanMethod != null) {
        // Inserting at the brace's start offset makes the new method the class's last member; the
        // !! throws if getOrCreateRBrace returns null.
        val rBrace = templateHelper.getOrCreateRBrace(configurationClass)!!
        val addedElement = templateHelper.addElementToClass(configurationClass, authenticationBeanMethod, rBrace.startOffset)
        if (addedElement != null)
          // Only the added method is reformatted, so the rest of the class keeps its layout.
          CodeStyleManager.getInstance(project).reformat(addedElement)
      }
    }
  }

  /**
   * Implementations return the complete method source, including its annotation, as text that
   * createMethodFromText can parse for the target class.
   */
  abstract fun authenticationBean(configurationClass: PsiClass, model: ActiveDirectoryAuthenticationModel) : String
}
