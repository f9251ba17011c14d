/*
 * Writes the Kotlin source of a @Bean function that constructs and configures an
 * ActiveDirectoryLdapAuthenticationProvider from an ActiveDirectoryAuthenticationModel. It follows
 * the same decisions as the Java variant, using Kotlin syntax without semicolons. The URL, domain
 * and root DN go through extractToApplicationProperty under
 * "<defaultAppPrefix()>.active-directory.*" keys, and other settings appear only when present. The
 * returned text is parsed and inserted by the abstract parent.
 */
package com.telsaria.ampsbb.facet.security.configurer.activedirectory

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.util.uniqueMethodName
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.security.userstorage.ActiveDirectoryAuthenticationModel
import com.intellij.psi.PsiClass

class KotlinActiveDirectoryAuthenticationConfigurer(model: SpringSecurityConfigurationModel,
                                                  hModule: HModule,
                                                  parent: SecurityConfigurer? = null) : AbstractActiveDirectoryAuthenticationConfigurer(model, hModule, parent) {
  override fun authenticationBean(configurationClass: PsiClass, model: ActiveDirectoryAuthenticationModel): String {
    val methodName = configurationClass.uniqueMethodName("activeDirectoryAuthenticationProvider")
    val ldapUrl = model.url()
    // The URL is always extracted, and its expression is the constructor's second argument.
    val urlField = extractToApplicationProperty(configurationClass, propertySource, "activeDirectoryUrl", "${defaultAppPrefix()}.active-directory.url", ldapUrl)

    val builder = StringBuilder()
    builder.appendLine("@org.springframework.context.annotation.Bean")
    builder.appendLine("fun $methodName(): org.springframework.security.ldap.authentication.ad.ActiveDirectoryLdapAuthenticationProvider {")

    builder.append("val authenticationProvider: org.springframework.security.ldap.authentication.ad.ActiveDirectoryLdapAuthenticationProvider = ")
    // Fully qualified name here, so no import is needed in the target file.
    builder.append("org.springframework.security.ldap.authentication.ad.ActiveDirectoryLdapAuthenticationProvider(")
    // A blank domain becomes the literal null, giving (null, <url>).
    if (!model.domain.isBlank()) {
      val domain = extractToApplicationProperty(configurationClass, propertySource, "activeDirectoryDomain", "${defaultAppPrefix()}.active-directory.domain", model.domain)
      builder.append(domain)
    } else {
      builder.append("null")
    }

    builder.append(", ")
    builder.append(urlField)
    // Appending a non-blank root DN switches the generated call to three arguments; otherwise two
    // are passed.
    if (!model.rootDn.isBlank()) {
      val rootDn = extractToApplicationProperty(configurationClass, propertySource, "activeDirectoryRootDn", "${defaultAppPrefix()}.active-directory.rootDn", model.rootDn)
      builder.append(", ")
      builder.append(rootDn)
    }

    builder.appendLine(")")

    if (model.convertSubErrorCodesToExceptions) {
      builder.appendLine("authenticationProvider.setConvertSubErrorCodesToExceptions(true)")
    }

    if (!model.searchFilter.isBlank()) {
      // The filter text goes inside the quotes unescaped, so it must already be valid Kotlin
      // string content, including any $ characters.
      builder.appendLine("authenticationProvider.setSearchFilter(\"${model.searchFilter}\")")
    }

    model.authoritiesMapper?.let {
      // A null bean reference drops the corresponding setter line.
      val beanReference = createAndGetBeanReference(it, configurationClass)
      if (beanReference != null) {
        builder.appendLine("authenticationProvider.setAuthoritiesMapper($beanReference)")
      }
    }

    model.userDetailsContextMapper?.let {
      val beanReference = createAndGetBeanReference(it, configurationClass)
      if (beanReference != null) {
        builder.appendLine("authenticationProvider.setUserDetailsContextMapper($beanReference)")
      }
    }

    // Without a configured mapper, generate a placeholder mapper for the AD authorities
    if (model.authoritiesMapper == null) {
        builder.appendLine("      authenticationProvider.setAuthoritiesMapper { authorities -> \n" +
                " authorities.map {\n" +
                "              TODO(\"handle AD authorities\")\n" +
                "          }\n" +
                "}")
    }

    // The generated function returns the configured provider.
    builder.appendLine("return authenticationProvider")
    builder.appendLine("}")

    return builder.toString()
  }
}
