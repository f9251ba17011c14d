/*
 * Writes the Java source of a @Bean method that constructs and configures an
 * ActiveDirectoryLdapAuthenticationProvider from an ActiveDirectoryAuthenticationModel. The URL,
 * domain and root DN each go through extractToApplicationProperty under
 * "<defaultAppPrefix()>.active-directory.*" keys, and the expression it returns is spliced into
 * the constructor call. The other settings add setter lines only when the model sets them. The
 * result is plain text that the abstract parent parses and inserts into the configuration class.
 */
package com.telsaria.ampsbb.facet.security.configurer.activedirectory

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.util.uniqueMethodName
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.security.userstorage.ActiveDirectoryAuthenticationModel
import com.intellij.psi.PsiClass

class JavaActiveDirectoryAuthenticationConfigurer(model: SpringSecurityConfigurationModel,
                                                  hModule: HModule,
                                                  parent: SecurityConfigurer? = null) : AbstractActiveDirectoryAuthenticationConfigurer(model, hModule, parent) {
  override fun authenticationBean(configurationClass: PsiClass, model: ActiveDirectoryAuthenticationModel): String {
    // uniqueMethodName derives the bean method's name from this base name for the target class.
    val methodName = configurationClass.uniqueMethodName("activeDirectoryAuthenticationProvider")
    val ldapUrl = (model).url()
    // The URL is extracted unconditionally, and the returned expression becomes the constructor's
    // second argument.
    val urlField = extractToApplicationProperty(configurationClass, propertySource, "activeDirectoryUrl", "${defaultAppPrefix()}.active-directory.url", ldapUrl)

    val builder = StringBuilder()
    builder.appendLine("@org.springframework.context.annotation.Bean")
    builder.appendLine("org.springframework.security.ldap.authentication.ad.ActiveDirectoryLdapAuthenticationProvider $methodName() {")

    builder.append("org.springframework.security.ldap.authentication.ad.ActiveDirectoryLdapAuthenticationProvider authenticationProvider = ")
    // Uses the fully qualified class name here, as the declaration does, so no import of
    // ActiveDirectoryLdapAuthenticationProvider is needed for the result to compile.
    builder.append("new org.springframework.security.ldap.authentication.ad.ActiveDirectoryLdapAuthenticationProvider(")
    // A blank domain is passed as the literal null, so the call reads (null, <url>).
    if (!model.domain.isBlank()) {
      val domain = extractToApplicationProperty(configurationClass, propertySource, "activeDirectoryDomain", "${defaultAppPrefix()}.active-directory.domain", model.domain)
      builder.append(domain)
    } else {
      builder.append("null")
    }

    builder.append(", ")
    builder.append(urlField)
    // A root DN is added only when non-blank, which selects the three-argument constructor. For
    // example, domain "corp.local" with a blank root DN gives (<domain>, <url>), while adding root
    // DN "dc=corp,dc=local" gives (<domain>, <url>, <rootDn>).
    if (!model.rootDn.isBlank()) {
      val rootDn = extractToApplicationProperty(configurationClass, propertySource, "activeDirectoryRootDn", "${defaultAppPrefix()}.active-directory.rootDn", model.rootDn)
      builder.append(", ")
      builder.append(rootDn)
    }

    builder.appendLine(");")

    // A false flag writes no setter line at all.
    if (model.convertSubErrorCodesToExceptions) {
      builder.appendLine("authenticationProvider.setConvertSubErrorCodesToExceptions(true);")
    }

    if (!model.searchFilter.isBlank()) {
      // The filter is copied between double quotes without escaping, so it must already be valid
      // Java string content.
      builder.appendLine("authenticationProvider.setSearchFilter(\"${model.searchFilter}\");")
    }

    model.authoritiesMapper?.let {
      // When createAndGetBeanReference returns null, the setter line is left out.
      val beanReference = createAndGetBeanReference(it, configurationClass)
      if (beanReference != null) {
        builder.appendLine("authenticationProvider.setAuthoritiesMapper($beanReference);")
      }
    }

    model.userDetailsContextMapper?.let {
      val beanReference = createAndGetBeanReference(it, configurationClass)
      if (beanReference != null) {
        builder.appendLine("authenticationProvider.setUserDetailsContextMapper($beanReference);")
      }
    }

    // Without a configured mapper, generate a placeholder mapper for the AD authorities
    if (model.authoritiesMapper == null) {
        // The lambda returns null and references GrantedAuthority by its qualified name, so no
        // import is needed in the target file.
        builder.appendLine("      authenticationProvider.setAuthoritiesMapper(authorities -> {\n" +
                " for (org.springframework.security.core.GrantedAuthority authority : authorities) {\n" +
                "  //TODO handle AD authorities\n" +
                " }\n" +
                " return null;\n" +
                "});")
    }

    // The generated code returns the configured provider from the bean method.
    builder.appendLine("return authenticationProvider;")
    builder.appendLine("}")

    return builder.toString()
  }
}
