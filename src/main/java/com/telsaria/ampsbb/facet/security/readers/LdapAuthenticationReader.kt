/*
 * Detects LDAP authentication in a Spring Security configuration class and turns it into an
 * LdapAuthenticationModel. readModel first tries the ldapAuthentication call chain on
 * AuthenticationManagerBuilder, which parses the context source URL and reads DN patterns and bean
 * references. When that yields nothing, it searches the module's bean methods declared in the same
 * class. It looks for one that produces an AuthenticationManager and whose body returns an LDAP
 * provider or calls an LDAP factory. The outcome of that search is cached per class.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.userstorage.LdapAuthenticationModel
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.InheritanceUtil
import org.apache.commons.lang3.StringUtils
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.UReturnExpression
import org.jetbrains.uast.toUElement

class LdapAuthenticationReader(project: Project) :
    BaseSecurityModelReader<LdapAuthenticationModel>(
        project,
        "org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder"
    ) {

    val beanSearch = BeanSearch.getInstance(project)

    override fun readModel(module: Module, configurationClass: UClass?): LdapAuthenticationModel? {
        val xmlAuthenticationManagerModel = ldapAuthenticationConfigurationModel(configurationClass)
        // The call-chain model wins, and the bean search runs only when it is null.
        return xmlAuthenticationManagerModel ?: readBeanModel(configurationClass)
    }

    private fun readBeanModel(configurationClass: UClass?): LdapAuthenticationModel? {
        return configurationClass?.let { uClass ->
            return uClass.cachedValue(LdapAuthenticationReader::class.java) {
                val module = uClass.module() ?: return@cachedValue null
                val scope = GlobalSearchScope.moduleScope(module)

                // A bean counts only if its type inherits AuthenticationManager, its factory
                // method is declared in this configuration class, and that method yields LDAP
                // objects; the first match in search order is used.
                val ldapBean = beanSearch.queryBeanMethods(scope).firstOrNull { beanInfo ->

                    InheritanceUtil.isInheritor(beanInfo.beanClass, "org.springframework.security.authentication.AuthenticationManager")
                            && beanInfo.initMethod?.containingClass?.qualifiedName == (uClass.javaPsi.qualifiedName)
                            && isReturnLdapManager(beanInfo.initMethod, module)
                } ?: return@cachedValue null

                LdapAuthenticationModel().also {
                    it.psiElement = ldapBean.initMethod
                }
            }
        }
    }

    private fun isReturnLdapManager(initMethod: PsiMethod?, module: Module) : Boolean {
        if (initMethod == null) {
            return false
        }

        val method = (initMethod.toUElement(UMethod::class.java) as? UMethod)
            ?: return false

        // Takes the first return statement among the body's direct children. If there is none, it
        // uses the last qualified expression among the method's direct children, such as a
        // trailing builder call.
        val returnExpression = method.uastBody?.sourcePsi?.children?.asSequence()
            ?.mapNotNull { (it.toUElement(UReturnExpression::class.java) as? UReturnExpression)?.returnExpression }
            ?.firstOrNull() ?: method.sourcePsi?.children?.asSequence()
            ?.mapNotNull { (it.toUElement(UQualifiedReferenceExpression::class.java) as? UQualifiedReferenceExpression) }
            ?.lastOrNull()
        ?: return false

        val returnType = returnExpression.expressionType
        val ldapProvider = "org.springframework.security.ldap.authentication.LdapAuthenticationProvider".toPsiType(module)

        // isConvertibleFrom holds when an LdapAuthenticationProvider could be assigned to the
        // returned type, so a value typed as that provider or as one of its supertypes matches.
        if (returnType?.isConvertibleFrom(ldapProvider) == true) {
            return true
        } else {
            // Otherwise, a qualified call matches when its receiver's type can take an
            // AbstractLdapAuthenticationManagerFactory, as when the method returns a call made on
            // such a factory.
            val returnFactoryType = (returnExpression as? UQualifiedReferenceExpression)?.receiver?.expressionType
            val ldapFactory = "org.springframework.security.config.ldap.AbstractLdapAuthenticationManagerFactory".toPsiType(module)
            if (returnFactoryType?.isConvertibleFrom(ldapFactory) == true) {
                return true
            }
        }

        return false
    }

    private fun ldapAuthenticationConfigurationModel(configurationClass: UClass?): LdapAuthenticationModel? =
        securityReader(configurationClass, "ldapAuthentication") {

            if (!isConfigured()) return@securityReader null

            val xmlLdapAuthentication = LdapAuthenticationModel()
            // This stays empty when no contextSource url is read, and then host, port and base DN
            // keep the model's values.
            var urlContextSource = ""
            readString("contextSource", "url") { _, value ->
                urlContextSource = value
            }

            // url has the form ldap://host:port/baseDn
            if (StringUtils.isNoneBlank(urlContextSource)) {
                val hostAndPort = urlContextSource.substringAfter("ldap://").substringBefore("/")
                xmlLdapAuthentication.host = hostAndPort.substringBefore(":")
                // The port is the text after the colon in the host part; the model's default port
                // stays when the URL gives none.
                xmlLdapAuthentication.port = hostAndPort.substringAfter(":", xmlLdapAuthentication.port)
                xmlLdapAuthentication.baseDn = urlContextSource.substringAfterLast("/")
            }
            readStrings("userDnPatterns") { _, value -> xmlLdapAuthentication.userDnPatterns = value }
            // References are stored as BeanCreatorModel.OldValue, the same wrapper JwtReader uses
            // for its converter and decoder.
            readReference("ldapAuthoritiesPopulator") { _, value -> xmlLdapAuthentication.ldapAuthoritiesPopulator = BeanCreatorModel.OldValue(value) }
            readReference("authoritiesMapper") { _, value -> xmlLdapAuthentication.authoritiesMapper = BeanCreatorModel.OldValue(value) }
            readReference("userDetailsContextMapper") { _, value -> xmlLdapAuthentication.userDetailsContextMapper = BeanCreatorModel.OldValue(value) }

            return@securityReader xmlLdapAuthentication
        }
}
