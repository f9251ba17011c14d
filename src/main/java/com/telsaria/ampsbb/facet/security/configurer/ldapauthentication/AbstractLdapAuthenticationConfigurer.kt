/*
 * Adds LDAP authentication bean methods to a Spring Security configuration class. Subclasses
 * supply the source text through the abstract members. createCodeSnippet takes the first LDAP
 * model from the configuration model, and createAuthenticationBean inserts a context source method
 * and then an authentication manager method before the class's closing brace, reformatting each
 * one. Both generated methods share one context source name, so the manager's text can call the
 * method the first step defines. createAuthoritiesPopulatorBean maps the model's authorities
 * selector to a bean description for an existing library type, and a subclass can turn that
 * description into a reference.
 */
package com.telsaria.ampsbb.facet.security.configurer.ldapauthentication

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampjpb.util.uniqueMethodName
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.CodeSnippetProvider
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.userstorage.LdapAuthenticationModel
import com.telsaria.ampsbb.security.userstorage.LdapAuthoritiesSelector
import com.intellij.psi.PsiClass
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.startOffset

abstract class AbstractLdapAuthenticationConfigurer(model: SpringSecurityConfigurationModel,
                                                    hModule: HModule,
                                                    parent: SecurityConfigurer? = null)
    : SecurityConfigurationConfigurer(model, hModule, parent), CodeSnippetProvider {

    override fun createCodeSnippet(configurationClass: PsiClass?) {
        configurationClass ?: return
        // The filter only matches LDAP models, so the cast below succeeds whenever one is found;
        // with no LDAP model nothing is generated.
        val securityModel = model.securityModels.firstOrNull { it is LdapAuthenticationModel }
        val ldapModel = securityModel as? LdapAuthenticationModel ?: return
        createAuthenticationBean(ldapModel, configurationClass)
    }

    private fun createAuthenticationBean(model: LdapAuthenticationModel, configurationClass: PsiClass) {
        // The name is computed once, before either method is added, and passed to both templates
        // so the manager bean refers to the same context source method.
        val contextSourceName = configurationClass.uniqueMethodName("contextSource")

        val helper = TemplateHelper.getInstance(configurationClass)
        // Without a helper, neither method is added.
        helper?.let {
            val contextSource = helper.createMethodFromText(contextSource(configurationClass, model, contextSourceName), configurationClass)
            contextSource?.let {
                // Inserting at the start offset of the closing brace places the new method as the
                // last member of the class.
                val anchor = helper.getOrCreateRBrace(configurationClass)
                val addedElement = helper.addElementToClass(configurationClass, contextSource, anchor!!.startOffset)
                addedElement?.let { CodeStyleManager.getInstance(project).reformat(it) }
            }
        }

        // This block runs after the context source block, so the manager method is placed below
        // the context source method; it still runs if the context source text produced no method.
        helper?.let {
            val authenticationManagerBean = helper.createMethodFromText(authenticationBean(configurationClass, model,
                    contextSourceName), configurationClass)
            authenticationManagerBean?.let {
                val anchor = helper.getOrCreateRBrace(configurationClass)
                val addedMethod = helper.addElementToClass(configurationClass, authenticationManagerBean, anchor!!.startOffset)
                addedMethod?.let { CodeStyleManager.getInstance(project).reformat(it) }
            }
        }
    }

    /**
     * For example, GROUP yields a description of LdapAuthoritiesPopulator whose body is
     * groupAuthoritiesTemplate, while CUSTOM prefers the model's own populator and falls back to
     * the default template; the when has no else, so every selector value needs its own branch.
     */
    protected fun createAuthoritiesPopulatorBean(configurationClass: PsiClass, contextSourceName: String,
                                                 model: LdapAuthenticationModel): BeanCreatorModel? {

        val beanCreatorModel = when (model.authoritiesSelector) {
            LdapAuthoritiesSelector.CUSTOM -> model.ldapAuthoritiesPopulator ?: defaultCustomAuthoritiesPopulator()
            LdapAuthoritiesSelector.GROUP_WITH_HIERARCHY -> groupAuthoritiesWithHierarchy(configurationClass, model, contextSourceName)
            LdapAuthoritiesSelector.NO_AUTHORITIES -> nullAuthorities()
            LdapAuthoritiesSelector.GROUP -> groupAuthorities(configurationClass, model, contextSourceName)
        }
        return beanCreatorModel
    }

    private fun defaultCustomAuthoritiesPopulator(): BeanCreatorModel? {
        val pc = ldapAuthoritiesPsi()!!
        return BeanCreatorModel.ConfigureExists(pc, true, authoritiesPopulatorTemplate())
    }

    private fun nullAuthorities(): BeanCreatorModel? {
        // Returns null when the library class is not found in the project, so the caller writes no
        // populator.
        val pc = ldapAuthoritiesPsi() ?: return null
        return BeanCreatorModel.ConfigureExists(pc, true, nullAuthoritiesTemplate())
    }

    private fun groupAuthoritiesWithHierarchy(configurationClass: PsiClass, model: LdapAuthenticationModel,
                                              contextSourceName: String): BeanCreatorModel? {
        // The model's search base is replaced by whatever expression extractToApplicationProperty
        // returns, and that expression is written into the template; both group variants use the
        // same property key.
        val groupSearchBase = extractToApplicationProperty(configurationClass, propertySource, "ldapGroupSearchBase",
                "${defaultAppPrefix()}.ldap.groupSearchBase", model.groupSearchBase)
        val pc = ldapAuthoritiesPsi() ?: return null
        return BeanCreatorModel.ConfigureExists(pc, true,
                groupAuthoritiesWithHierarchyTemplate(contextSourceName, groupSearchBase))
    }

    private fun groupAuthorities(configurationClass: PsiClass, model: LdapAuthenticationModel,
                                 contextSourceName: String): BeanCreatorModel? {
        val groupSearchBase = extractToApplicationProperty(configurationClass, propertySource, "ldapGroupSearchBase",
                "${defaultAppPrefix()}.ldap.groupSearchBase", model.groupSearchBase)
        val pc = ldapAuthoritiesPsi() ?: return null
        return BeanCreatorModel.ConfigureExists(pc, true,
                groupAuthoritiesTemplate(contextSourceName, groupSearchBase))
    }

    /**
     * The lookup is by fully qualified name in the project's libraries.
     */
    private fun ldapAuthoritiesPsi(): PsiClass? {
        return project.findLibraryClass("org.springframework.security.ldap.userdetails.LdapAuthoritiesPopulator")
    }

    /**
     * Must return a bean method named contextSourceName, because the other templates call that
     * name with "()".
     */
    abstract fun contextSource(configurationClass: PsiClass, model: LdapAuthenticationModel,
                               contextSourceName: String): String

    abstract fun authenticationBean(configurationClass: PsiClass, model: LdapAuthenticationModel,
                                    contextSourceName: String): String

    /**
     * These templates return the body statements of the populator bean method, each ending in a
     * return of the populator.
     */
    abstract fun authoritiesPopulatorTemplate(): String

    abstract fun nullAuthoritiesTemplate(): String

    abstract fun groupAuthoritiesWithHierarchyTemplate(contextSourceName: String, groupSearchBase: String): String

    abstract fun groupAuthoritiesTemplate(contextSourceName: String, groupSearchBase: String): String
}
