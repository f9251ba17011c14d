/*
 * Generates Kotlin source text for Spring Security LDAP beans and returns it as strings for
 * insertion into a configuration class. contextSource emits a bean function that builds the LDAP
 * context source. authenticationBean emits an AuthenticationManager bean that calls that function
 * by contextSourceName, so both must receive the same name. The URL, manager credentials and DN
 * patterns are moved into application properties under defaultAppPrefix() + ".ldap.*", and the
 * expression text that extractToApplicationProperty returns is spliced into the generated code.
 */
package com.telsaria.ampsbb.facet.security.configurer.ldapauthentication

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.util.uniqueMethodName
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.security.userstorage.LdapAuthenticationModel
import com.telsaria.ampsbb.security.userstorage.LdapAuthenticationType
import com.intellij.psi.PsiClass

class KotlinLdapAuthenticationConfigurer(model: SpringSecurityConfigurationModel, hModule: HModule, parent: SecurityConfigurer? = null) : AbstractLdapAuthenticationConfigurer(model, hModule, parent) {

    /**
     * With anonymous access the generated function has an expression body that only passes the
     * URL. Otherwise the manager DN and password are also extracted to properties and set on the
     * source before it is returned, so those two properties exist only in the non-anonymous case.
     */
    override fun contextSource(configurationClass: PsiClass, model: LdapAuthenticationModel, contextSourceName: String): String {
        val ldapUrl = extractToApplicationProperty(configurationClass, propertySource, "ldapUrl", defaultAppPrefix() + ".ldap.url", model.url())
        return if (model.anonymousAccess) {
            """
                @org.springframework.context.annotation.Bean
                fun $contextSourceName(): org.springframework.ldap.core.support.BaseLdapPathContextSource =
                    org.springframework.security.ldap.DefaultSpringSecurityContextSource($ldapUrl)
            """.trimIndent()
        } else {
            val ldapManagerDn = extractToApplicationProperty(configurationClass, propertySource, "ldapManagerDn", defaultAppPrefix() + ".ldap.managerDn", model.managerDn)
            val ldapManagerPwd = extractToApplicationProperty(configurationClass, propertySource, "ldapManagerPassword", defaultAppPrefix() + ".ldap.managerPassword", model.managerPassword)
            """
                @org.springframework.context.annotation.Bean
                fun $contextSourceName(): org.springframework.ldap.core.support.BaseLdapPathContextSource {
                    val $contextSourceName: org.springframework.security.ldap.DefaultSpringSecurityContextSource = org.springframework.security.ldap.DefaultSpringSecurityContextSource($ldapUrl)
                    $contextSourceName.setUserDn($ldapManagerDn)
                    $contextSourceName.setPassword($ldapManagerPwd)
                    return $contextSourceName
                }
            """.trimIndent()
        }
    }

    /**
     * The function is built line by line. BIND uses the bind factory, and every other
     * authentication type falls through to password comparison. The populator, authorities mapper
     * and user details context mapper setters are written only when a bean reference comes back
     * for them, so a null model field or a null reference omits that setter line.
     */
    override fun authenticationBean(configurationClass: PsiClass, model: LdapAuthenticationModel, contextSourceName: String): String {
        val method = configurationClass.uniqueMethodName("ldapAuthenticationManager")
        return buildString {
            appendLine("@org.springframework.context.annotation.Bean")
            appendLine("fun $method(): org.springframework.security.authentication.AuthenticationManager {")

            if (LdapAuthenticationType.BIND == model.authenticationType) {
                append("val factory: org.springframework.security.config.ldap.LdapBindAuthenticationManagerFactory = ")
                append("org.springframework.security.config.ldap.LdapBindAuthenticationManagerFactory($contextSourceName())")
            } else {
                append("val factory: org.springframework.security.config.ldap.LdapPasswordComparisonAuthenticationManagerFactory = ")
                append("org.springframework.security.config.ldap.LdapPasswordComparisonAuthenticationManagerFactory($contextSourceName(), ")
                // NoOpPasswordEncoder.getInstance() is used both when the model has no encoder and
                // when createAndGetBeanReference returns null.
                append(model.passwordEncoder?.let { createAndGetBeanReference(it, configurationClass) }
                        ?: "org.springframework.security.crypto.password.NoOpPasswordEncoder.getInstance()")
                append(")")
            }
            appendLine()

            // Several DN patterns are stored as one property value and split again in the code. For
            // example, ["uid={0},ou=people", "cn={0}"] becomes "uid={0},ou=people;cn={0}".
            val propertyUserDnPatterns = extractToApplicationProperty(
                    configurationClass, propertySource,
                    "ldapUserDnPatterns", defaultAppPrefix() + ".ldap.userDnPatterns", model.userDnPatterns.joinToString(";"))
            // The spread operator passes the split pieces as separate vararg arguments, so the
            // example above gives two patterns. The split runs in the generated code, not here.
            appendLine("factory.setUserDnPatterns(*$propertyUserDnPatterns.split(\";\").toTypedArray())")

            // The populator bean is created first and then referenced, and if either step yields
            // null no setter line is written.
            createAuthoritiesPopulatorBean(configurationClass, contextSourceName, model)?.let {
                createAndGetBeanReference(it, configurationClass)?.apply { appendLine("factory.setLdapAuthoritiesPopulator($this)") }
            }

            model.authoritiesMapper?.let {
                createAndGetBeanReference(it, configurationClass)?.apply { appendLine("factory.setAuthoritiesMapper($this)") }
            }

            model.userDetailsContextMapper?.let {
                createAndGetBeanReference(it, configurationClass)?.apply { appendLine("factory.setUserDetailsContextMapper($this)") }
            }

            appendLine("return factory.createAuthenticationManager()")
            appendLine("}")
        }
    }

    override fun nullAuthoritiesTemplate(): String = "return org.springframework.security.ldap.authentication.NullLdapAuthoritiesPopulator()"

    override fun authoritiesPopulatorTemplate(): String = """
        return org.springframework.security.ldap.userdetails.LdapAuthoritiesPopulator { userData, username ->
           //TODO: add granted authorities
           kotlin.collections.emptyList()
        }
    """.trimIndent()

    /**
     * Both group templates call the context source function by name and pass groupSearchBase
     * unchanged as the second constructor argument, so it must already be valid Kotlin expression
     * text.
     */
    override fun groupAuthoritiesWithHierarchyTemplate(contextSourceName: String, groupSearchBase: String): String {
        return "return org.springframework.security.ldap.userdetails.NestedLdapAuthoritiesPopulator($contextSourceName(), $groupSearchBase)"
    }

    override fun groupAuthoritiesTemplate(contextSourceName: String, groupSearchBase: String): String {
        return "return org.springframework.security.ldap.userdetails.DefaultLdapAuthoritiesPopulator($contextSourceName(), $groupSearchBase)"
    }

}
