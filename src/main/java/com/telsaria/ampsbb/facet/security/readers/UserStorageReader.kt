/*
 * Finds the user storage model for a module, either from the security configuration or from a user
 * details bean. `readModel` checks for three builder calls and, if any is configured, leaves
 * parsing to the subclass. Otherwise `configuredBeanModel` gathers beans that implement
 * `UserDetailsService`, picks one and returns a model only when that bean's type inherits from
 * `storageClass()`. The subclass decides what happens when no bean is declared, through
 * `autoconfigured`.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampsbb.security.SecurityModelSource
import com.telsaria.ampsbb.security.userstorage.UserStorageModel
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.util.InheritanceUtil
import org.jetbrains.uast.UBlockExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UReturnExpression
import org.jetbrains.uast.toUElement

abstract class UserStorageReader<T : UserStorageModel>(project: Project) : BaseSecurityModelReader<T>(project,
        "org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder") {

    val beanSearch: BeanSearch = BeanSearch.getInstance(project)

    /**
     * If any of the in-memory, JDBC or LDAP checks passes, the bean search is skipped.
     */
    override fun readModel(module: Module, configurationClass: UClass?): T? {
        return when {
            isConfiguredInModule(module, "inMemoryAuthentication")
                    || isConfiguredInModule(module, "jdbcAuthentication")
                    || isConfiguredInModule(module, "ldapAuthentication") -> readModelFromConfiguration(configurationClass)
            else -> configuredBeanModel(module, configurationClass)
        }
    }

    protected abstract fun readModelFromConfiguration(configurationClass: UClass?) : T?
    protected abstract fun modelInstance(): T
    protected abstract fun storageClass(): String

    private fun configuredBeanModel(module: Module, configurationClass: UClass?): T? {

        // With no configuration class, every `UserDetailsService` bean passes the second filter.
        // Otherwise, a bean passes only when its init method's class name equals the configuration
        // class's qualified name.
        val definedBeans = BeanSearch.getEagerAllBeans(module)
                .filter { bean ->
                    InheritanceUtil.isInheritor(bean.beanClass,
                            "org.springframework.security.core.userdetails.UserDetailsService")
                }
                .filter { bean ->
                    configurationClass?.run {
                        bean.initMethod?.containingClass?.qualifiedName == javaPsi.qualifiedName
                    } ?: true
                }

        // The instance is built before any match is known, and it is thrown away when the method
        // ends in null.
        val securityModel = modelInstance()

        // Only an empty candidate list leads to `autoconfigured`; candidates whose type doesn't
        // match give null instead.
        if (definedBeans.none()) {
            return autoconfigured(module, configurationClass)
        }

        // Prefer a bean marked @Primary, otherwise take the first one
        val userService = definedBeans.firstOrNull { bean ->
            listOfNotNull<PsiModifierListOwner>(bean.initMethod, bean.beanClass)
                    .any { it.hasAnnotation("org.springframework.context.annotation.Primary") }
        } ?: run {
            when {
                definedBeans.any() -> definedBeans.first()
                else -> null
            }
        }

        if (userService != null) {
            // The source is set before the type checks, so a model marked as BEAN is returned only
            // when one of the two checks below passes.
            securityModel.source = SecurityModelSource.BEAN
            // First check: the bean class itself inherits from the storage class. The init method
            // is preferred as the element to navigate to.
            if (InheritanceUtil.isInheritor(userService.beanClass, storageClass())) {
                securityModel.psiElement = userService.initMethod ?: userService.beanClass
                return securityModel
            } else if (userService.initMethod != null) {
                // Use the type of the last returned expression, falling back to the declared return type
                val body = userService.initMethod?.toUElement(UMethod::class.java)
                // Only a block body is searched. An expression body or a method with no return
                // yields null here, so the declared return type is used instead.
                val returnValue = body?.uastBody
                        ?.let { it as? UBlockExpression }
                        ?.expressions
                        ?.filterIsInstance<UReturnExpression>()
                        ?.lastOrNull()
                        ?.returnExpression

                val psiType = returnValue?.expressionType ?: body?.returnType
                val psiClass = psiType.toPsiClass()
                // A type that doesn't resolve to a class, or that resolves to a class outside the
                // storage hierarchy, falls through to return null.
                if (psiClass != null && InheritanceUtil.isInheritor(psiClass, storageClass())) {
                    securityModel.psiElement = userService.initMethod ?: userService.beanClass
                    return securityModel
                }
            }
        }

        return null
    }

    abstract fun autoconfigured(module: Module, configurationClass: UClass?): T?
}
