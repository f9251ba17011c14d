/*
 * Adds in-memory users to a Spring Security configuration class by editing its source through UAST
 * and PSI. buildHttpSecurity chooses between two paths. If the class already configures
 * AuthenticationManagerBuilder.inMemoryAuthentication, it appends withUser entries there.
 * Otherwise it generates a UserDetailsService bean method and wires a call to it into the security
 * method. Subclasses provide the language-specific builder expression and the bean template.
 */
package com.telsaria.ampsbb.facet.security.configurer.userstorage

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.HttpSecurityBuilder
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.security.userstorage.InMemoryUserStorageModel
import com.telsaria.ampsbb.security.userstorage.PredefinedUserModel
import com.telsaria.ampsbb.service.security.SecurityService
import com.intellij.openapi.components.service
import com.intellij.psi.PsiClass
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.startOffset
import com.intellij.util.asSafely
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUClass
import org.jetbrains.uast.toUElementOfType
import java.util.UUID

abstract class AbstractInMemoryUserStorageConfigurer(
    model: SpringSecurityConfigurationModel,
    hModule: HModule,
    parent: SecurityConfigurer? = null
) : SecurityConfigurationConfigurer(model, hModule, parent),
    HttpSecurityBuilder<InMemoryUserStorageModel> {

    /**
     * Resolved once per configurer from the inherited project and shared by the reader and writer
     * helpers below.
     */
    private val securityService = project.service<SecurityService>()

    /**
     * All edits happen in buildHttpSecurity, so nothing runs at configure time.
     */
    override fun doConfigure() {

    }

    override fun buildHttpSecurity(
        uMethod: UMethod, models: Collection<*>
    ) {
        // A method outside any class gives nothing to edit, so the call returns without changes.
        val configurationClass = uMethod
            .getContainingUClass() ?: return

        // Only the first model is used, and it must be an InMemoryUserStorageModel. Otherwise the
        // call does nothing.
        val inMemoryUserStorageModel = models
            .firstOrNull()
            .asSafely<InMemoryUserStorageModel>() ?: return

        // An existing inMemoryAuthentication call is extended in place rather than duplicated by a
        // second, competing user store.
        if (isConfiguredInBuilder(configurationClass)) {
            updateBuilderConfiguration(inMemoryUserStorageModel, configurationClass.javaPsi)
        } else {
            createBeanStorage(
                inMemoryUserStorageModel, configurationClass.javaPsi, uMethod
            )
        }
    }

    /**
     * Source text that starts each user builder chain, passed to toUserDetails.
     */
    protected abstract val builderStartExpression: String

    private fun updateBuilderConfiguration(
        inMemoryUserStorageModel: InMemoryUserStorageModel,
        configurationClass: PsiClass
    ) {
        // Takes the last configure method that accepts an AuthenticationManagerBuilder. last()
        // throws NoSuchElementException when the service returns none. A result that does not
        // convert to a UMethod ends the update silently.
        val configureMethod = securityService
            .findConfigureMethods(
                configurationClass,
                "org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder"
            ).last()
            .toUElementOfType<UMethod>() ?: return

        securityService.securityWriter(
            configureMethod,
            "inMemoryAuthentication"
        ) {
            // Each default user becomes one withUser(...) call built from the subclass builder
            // expression.
            inMemoryUserStorageModel.defaultUsers.forEach { user ->
                write(arrayOf("withUser")) {
                    user.toUserDetails(builderStartExpression)
                }
            }
        }
    }

    private fun isConfiguredInBuilder(configurationClass: UClass) : Boolean {
        return securityService.securityReader(
            configurationClass,
            "org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder",
            "inMemoryAuthentication",
        ) {
            // A null result from the reader counts as "not configured" because of the == true
            // comparison.
            isConfigured()
        } == true
    }

    private fun createBeanStorage(
        inMemoryUserStorageModel: InMemoryUserStorageModel,
        configurationClass: PsiClass,
        configureMethod: UMethod
    ) {
        // Append a counter until the method name is free in the configuration class
        var prefix = 1
        var methodName = "inMemoryUserDetailsService"
        // The counter is appended to the current name, not to the base name. Example: with
        // inMemoryUserDetailsService taken the name becomes inMemoryUserDetailsService1, and if
        // that is taken too it becomes inMemoryUserDetailsService12.
        while (configurationClass.methods.find { it.name == methodName } != null) {
            methodName = methodName + prefix++
        }

        SecurityService.getInstance(project).securityWriter(
            configureMethod,
            "userDetailsService"
        ) {
            val methodCall = "$methodName()"
            // Looks for an existing userDetailsService(...) call in the security method and takes
            // its first argument.
            val httpUserDetailsServiceArg = reader.findExpressions(
                configureMethod,
                arrayOf("userDetailsService")
            ).firstOrNull()
                .asSafely<UCallExpression>()
                ?.getArgumentForParameter(0)
            // Short-circuit order matters here. When no argument exists, or replacing its text
            // yields null, a fresh userDetailsService(name()) call is written instead.
            if (httpUserDetailsServiceArg == null ||
                replaceText(httpUserDetailsServiceArg, methodCall) == null
            ) {
                write(emptyArray()) { methodCall }
            }
        }

        // Without a TemplateHelper no bean method is generated, although the call to it was
        // already written above.
        val templateHelper = TemplateHelper.getInstance(configurationClass)
        templateHelper?.apply {
            val userDetailsService = createMethodFromText(
                inMemoryUserStorageTemplate(
                    methodName,
                    inMemoryUserStorageModel.defaultUsers
                ), configurationClass
            )
            userDetailsService?.also {
                // The new method is inserted just before the class's closing brace. The !! throws
                // if no brace can be found or created.
                val insertOffset = getOrCreateRBrace(configurationClass)!!
                val element = addElementToClass(configurationClass, it, insertOffset.startOffset)
                // Only the inserted element is reformatted, leaving the rest of the class
                // untouched.
                element?.also { added -> CodeStyleManager.getInstance(project).reformat(added) }
            }
        }
    }

    /**
     * Must return the full source of a method named methodName that builds and returns a store of
     * the given users.
     */
    abstract fun inMemoryUserStorageTemplate(methodName: String, users: List<PredefinedUserModel>): String
}

/**
 * Renders one user as a builder chain. Roles are quoted and comma-joined, so ["USER","ADMIN"]
 * gives .roles("USER", "ADMIN") and an empty list gives .roles().
 */
fun PredefinedUserModel.toUserDetails(userBuilder: String) : String {
    // The placeholder text is replaced by a new random UUID on every call, so each user gets its
    // own password. The "{noop}" prefix marks the password for Spring's DelegatingPasswordEncoder
    // as stored without encoding.
    val password = if (password == "<Random generated UUID>") UUID.randomUUID() else password
    return """
        $userBuilder.username("${login}")
		.password("{noop}${password}")
		.roles(${roles.joinToString(", ") { "\"$it\"" }})
		.build()
        """.trimIndent()
}
