/*
 * Provides Java source text for the LDAP beans the base configurer inserts. The context source
 * text uses the URL alone for anonymous access, and otherwise also sets the manager DN and
 * password. The authentication manager text builds either a bind or a password comparison factory
 * on the shared context source method, sets the user DN patterns, and adds a setter for each
 * optional collaborator whose bean reference can be created. Model values pass through
 * extractToApplicationProperty, so the generated code holds whatever expression that returns, not
 * the raw value.
 */
package com.telsaria.ampsbb.facet.security.configurer.ldapauthentication

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.util.uniqueMethodName
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.security.userstorage.LdapAuthenticationModel
import com.telsaria.ampsbb.security.userstorage.LdapAuthenticationType
import com.intellij.psi.PsiClass

class JavaLdapAuthenticationConfigurer(model: SpringSecurityConfigurationModel, hModule: HModule, parent: SecurityConfigurer? = null)
    : AbstractLdapAuthenticationConfigurer(model, hModule, parent) {

    override fun contextSource(configurationClass: PsiClass, model: LdapAuthenticationModel, contextSourceName: String): String {
        // The returned URL expression becomes the constructor argument in both branches below.
        val url = extractToApplicationProperty(configurationClass, propertySource, "ldapUrl",
                "${defaultAppPrefix()}.ldap.url", model.url())

        // With anonymous access, no manager DN or password property is extracted.
        return if (model.anonymousAccess) {
            """
                @org.springframework.context.annotation.Bean
                org.springframework.ldap.core.support.BaseLdapPathContextSource $contextSourceName() {
                    return new org.springframework.security.ldap.DefaultSpringSecurityContextSource($url);
                }
            """.trimIndent()
        } else {//not anonymous access
            // The generated local variable shares the method's name; this is valid Java because
            // methods and variables have separate namespaces.
            val managerDn = extractToApplicationProperty(configurationClass, propertySource, "ldapManagerDn",
                    "${defaultAppPrefix()}.ldap.managerDn", model.managerDn)
            val managerPassword = extractToApplicationProperty(configurationClass, propertySource, "ldapManagerPassword",
                    "${defaultAppPrefix()}.ldap.managerPassword", model.managerPassword)

            """
                @org.springframework.context.annotation.Bean
                org.springframework.ldap.core.support.BaseLdapPathContextSource $contextSourceName() {
                    org.springframework.security.ldap.DefaultSpringSecurityContextSource $contextSourceName = new org.springframework.security.ldap.DefaultSpringSecurityContextSource($url);
                    $contextSourceName.setUserDn($managerDn);
                    $contextSourceName.setPassword($managerPassword);
                    return $contextSourceName;
                }
            """.trimIndent()
        }
    }

    override fun authenticationBean(configurationClass: PsiClass, model: LdapAuthenticationModel,
                                    contextSourceName: String): String {
        // This name is reserved independently of the context source name, which is called here as
        // "$contextSourceName()".
        val methodName = configurationClass.uniqueMethodName("ldapAuthenticationManager")

        val sb = StringBuilder()

        sb.append("@org.springframework.context.annotation.Bean").append('\n')
        sb.append("org.springframework.security.authentication.AuthenticationManager $methodName() {").append('\n')
        // Only BIND selects the bind factory; every other authentication type falls through to
        // password comparison.
        if (LdapAuthenticationType.BIND == model.authenticationType) {
            sb.append("org.springframework.security.config.ldap.LdapBindAuthenticationManagerFactory factory = ")
            sb.append("new org.springframework.security.config.ldap.LdapBindAuthenticationManagerFactory($contextSourceName());")
        } else {//password comparison
            sb.append("org.springframework.security.config.ldap.LdapPasswordComparisonAuthenticationManagerFactory factory = ")
            // With no encoder in the model, or no reference returned, the no-op encoder is written
            // as the encoder argument.
            val passwordEncoder = model.passwordEncoder?.let { createAndGetBeanReference(it, configurationClass) }
                    ?: "org.springframework.security.crypto.password.NoOpPasswordEncoder.getInstance()"
            sb.append("new org.springframework.security.config.ldap.LdapPasswordComparisonAuthenticationManagerFactory($contextSourceName(), ${passwordEncoder});")
        }
        // Ends the factory declaration line written by either branch.
        sb.append('\n')
        // All patterns go into one semicolon-separated value, split again in the code since a DN
        // holds commas, for example "uid={0},ou=people;uid={0},ou=staff", stored as a single property.
        val patterns = model.userDnPatterns.joinToString(";")
        // The generated code calls split(";") on this expression, so it has to evaluate to a Java
        // String.
        val patternsProperty = extractToApplicationProperty(configurationClass, propertySource, "ldapUserDnPatterns",
                "${defaultAppPrefix()}.ldap.userDnPatterns", patterns)
        sb.append("""factory.setUserDnPatterns($patternsProperty.split(";"));""").append('\n')
        // Each optional setter is written only when both the model entry and its bean reference
        // are non-null, in the order populator, authorities mapper, context mapper.
        createAuthoritiesPopulatorBean(configurationClass, contextSourceName, model)?.let { beanCreator ->
            createAndGetBeanReference(beanCreator, configurationClass)?.let { beanReference ->
                sb.append("""factory.setLdapAuthoritiesPopulator(${beanReference});""").append('\n')
            }
        }
        model.authoritiesMapper?.let { beanModel ->
            createAndGetBeanReference(beanModel, configurationClass)?.let { beanReference ->
                sb.append("""factory.setAuthoritiesMapper(${beanReference});""").append('\n')
            }
        }
        model.userDetailsContextMapper?.let { beanModel ->
            createAndGetBeanReference(beanModel, configurationClass)?.let { beanReference ->
                sb.append("""factory.setUserDetailsContextMapper(${beanReference});""").append('\n')
            }
        }
        // Builds the manager from the fully configured factory; the closing brace ends the bean
        // method.
        sb.append("return factory.createAuthenticationManager();").append('\n')
        sb.append("}").append('\n')

        return sb.toString()
    }

    override fun nullAuthoritiesTemplate(): String {
        // Used for NO_AUTHORITIES: the populator bean returns a populator that grants nothing.
        return """return new org.springframework.security.ldap.authentication.NullLdapAuthoritiesPopulator();"""
    }

    override fun authoritiesPopulatorTemplate(): String {
        // trimMargin removes everything up to "|" on the later lines. The two lambda parameters
        // match LdapAuthoritiesPopulator's single method, so the lambda can serve as the
        // populator.
        return """return (userData, username) -> {
       |   //TODO: add granted authorities
       |   return java.util.Collections.emptyList();
       |};""".trimMargin()
    }

    override fun groupAuthoritiesWithHierarchyTemplate(contextSourceName: String, groupSearchBase: String): String {
        // Calls the context source bean method, so nested group lookups use the same LDAP
        // connection settings as authentication.
        return "return new org.springframework.security.ldap.userdetails.NestedLdapAuthoritiesPopulator(" +
                "$contextSourceName(), $groupSearchBase);"
    }

    override fun groupAuthoritiesTemplate(contextSourceName: String, groupSearchBase: String): String {
        // Used for GROUP: the same arguments as the hierarchy variant, but with the default
        // populator class.
        return "return new org.springframework.security.ldap.userdetails.DefaultLdapAuthoritiesPopulator(" +
                "$contextSourceName(), $groupSearchBase);"
    }
}
