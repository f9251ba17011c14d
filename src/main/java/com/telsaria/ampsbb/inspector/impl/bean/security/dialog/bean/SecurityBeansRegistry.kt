/*
 * Answers which concrete classes can be offered for a given Spring Security interface, limited to
 * those that exist in the Spring Security release implied by the project's Spring Boot version. A
 * fixed table pairs each interface's fully qualified name with its implementing classes, and some
 * of those classes are tagged with the Security version that introduced them. getFqnInheritors
 * first derives a Security version from the Boot version through tryCalculateSecurityVersion. It
 * then looks up the table entry for the requested name and drops inheritors newer than that
 * version. The table is built once when the object is first accessed and is not changed
 * afterwards, so calls share no mutable state and need no particular order.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampsbb.model.dependency.SpringVersion
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Version

/**
 * Holds no state apart from the read-only table below, and as a Kotlin object it is a single
 * instance shared by every caller.
 */
object SecurityBeansRegistry {

    /**
     * Each entry's typeFqn is the key matched against the string passed to getFqnInheritors, and
     * each key appears once, so the first match is the only match. An inheritor with no version
     * string is kept for every Security version the Boot mapping can yield. A string such as "5.3"
     * keeps the class only when the derived version is at least that. A class may sit under more
     * than one key, as InMemoryUserDetailsManager does for both UserDetailsService and
     * UserDetailsManager, and results keep the listed order.
     */
    private val beansInfo = listOf(
        ExistBeanInfo(
            "org.springframework.security.ldap.userdetails.UserDetailsContextMapper",
            listOf(
                Inheritor.of("org.springframework.security.ldap.userdetails.InetOrgPersonContextMapper"),
                Inheritor.of("org.springframework.security.ldap.userdetails.LdapUserDetailsMapper"),
                Inheritor.of("org.springframework.security.ldap.userdetails.PersonContextMapper")
            )
        ),

        ExistBeanInfo(
            "org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper",
            listOf(
                Inheritor.of("org.springframework.security.core.authority.mapping.NullAuthoritiesMapper"),
                Inheritor.of("org.springframework.security.access.hierarchicalroles.RoleHierarchyAuthoritiesMapper"),
                Inheritor.of("org.springframework.security.core.authority.mapping.SimpleAuthorityMapper")
            )
        ),

        ExistBeanInfo(
            "org.springframework.security.crypto.password.PasswordEncoder",
            listOf(
                Inheritor.of("org.springframework.security.crypto.argon2.Argon2PasswordEncoder", "5.3"),
                Inheritor.of("org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder"),
                Inheritor.of("org.springframework.security.crypto.password.DelegatingPasswordEncoder", "5.0"),
                Inheritor.of("org.springframework.security.crypto.password.LdapShaPasswordEncoder"),
                Inheritor.of("org.springframework.security.crypto.password.Md4PasswordEncoder", "5.0"),
                Inheritor.of("org.springframework.security.crypto.password.MessageDigestPasswordEncoder", "5.0"),
                Inheritor.of("org.springframework.security.crypto.password.NoOpPasswordEncoder"),
                Inheritor.of("org.springframework.security.crypto.password.Pbkdf2PasswordEncoder", "4.1"),
                Inheritor.of("org.springframework.security.crypto.scrypt.SCryptPasswordEncoder"),
                Inheritor.of("org.springframework.security.crypto.password.StandardPasswordEncoder")
            )
        ),

        ExistBeanInfo(
            "org.springframework.security.ldap.userdetails.LdapAuthoritiesPopulator",
            listOf(
                Inheritor.of("org.springframework.security.ldap.userdetails.DefaultLdapAuthoritiesPopulator"),
                Inheritor.of("org.springframework.security.ldap.userdetails.NestedLdapAuthoritiesPopulator"),
                Inheritor.of("org.springframework.security.ldap.authentication.NullLdapAuthoritiesPopulator"),
                Inheritor.of("org.springframework.security.ldap.authentication.UserDetailsServiceLdapAuthoritiesPopulator")
            )
        ),

        ExistBeanInfo(
            "org.springframework.security.web.header.HeaderWriter",
            listOf(
                Inheritor.of("org.springframework.security.web.header.writers.CacheControlHeadersWriter"),
                Inheritor.of("org.springframework.security.web.header.writers.ClearSiteDataHeaderWriter", "5.2"),
                Inheritor.of("org.springframework.security.web.header.writers.CompositeHeaderWriter", "5.2"),
                Inheritor.of("org.springframework.security.web.header.writers.ContentSecurityPolicyHeaderWriter", "4.1"),
                Inheritor.of("org.springframework.security.web.header.writers.CrossOriginEmbedderPolicyHeaderWriter", "5.7"),
                Inheritor.of("org.springframework.security.web.header.writers.CrossOriginOpenerPolicyHeaderWriter", "5.7"),
                Inheritor.of("org.springframework.security.web.header.writers.CrossOriginResourcePolicyHeaderWriter", "5.7"),
                Inheritor.of("org.springframework.security.web.header.writers.DelegatingRequestMatcherHeaderWriter"),
                Inheritor.of("org.springframework.security.web.header.writers.FeaturePolicyHeaderWriter", "5.1"),
                Inheritor.of("org.springframework.security.web.header.writers.HpkpHeaderWriter", "4.1"),
                Inheritor.of("org.springframework.security.web.header.writers.HstsHeaderWriter"),
                Inheritor.of("org.springframework.security.web.header.writers.PermissionsPolicyHeaderWriter", "5.5"),
                Inheritor.of("org.springframework.security.web.header.writers.ReferrerPolicyHeaderWriter", "4.2"),
                Inheritor.of("org.springframework.security.web.header.writers.StaticHeadersWriter"),
                Inheritor.of("org.springframework.security.web.header.writers.XContentTypeOptionsHeaderWriter"),
                Inheritor.of("org.springframework.security.web.header.writers.frameoptions.XFrameOptionsHeaderWriter"),
                Inheritor.of("org.springframework.security.web.header.writers.XXssProtectionHeaderWriter")
            )
        ),

        ExistBeanInfo(
            "org.springframework.security.web.csrf.CsrfTokenRepository",
            listOf(
                Inheritor.of("org.springframework.security.web.csrf.CookieCsrfTokenRepository", "4.1"),
                Inheritor.of("org.springframework.security.web.csrf.HttpSessionCsrfTokenRepository"),
                Inheritor.of("org.springframework.security.web.csrf.LazyCsrfTokenRepository", "4.1")
            )
        ),

        ExistBeanInfo(
            "org.springframework.security.web.util.matcher.RequestMatcher",
            listOf(
                Inheritor.of("org.springframework.security.web.util.matcher.AndRequestMatcher"),
                Inheritor.of("org.springframework.security.web.util.matcher.AntPathRequestMatcher"),
                Inheritor.of("org.springframework.security.web.util.matcher.AnyRequestMatcher"),
                Inheritor.of("org.springframework.security.web.util.matcher.DispatcherTypeRequestMatcher", "5.5"),
                Inheritor.of("org.springframework.security.web.util.matcher.ELRequestMatcher"),
                Inheritor.of("org.springframework.boot.autoconfigure.security.servlet.PathRequest.H2ConsoleRequestMatcher"),
                Inheritor.of("org.springframework.security.web.util.matcher.IpAddressMatcher"),
                Inheritor.of("org.springframework.security.web.util.matcher.MediaTypeRequestMatcher"),
                Inheritor.of("org.springframework.security.web.servlet.util.matcher.MvcRequestMatcher", "4.1"),
                Inheritor.of("org.springframework.security.web.util.matcher.NegatedRequestMatcher"),
                Inheritor.of("org.springframework.security.web.util.matcher.OrRequestMatcher"),
                Inheritor.of("org.springframework.security.web.util.matcher.RegexRequestMatcher"),
                Inheritor.of("org.springframework.security.web.util.matcher.RequestHeaderRequestMatcher"),
                Inheritor.of("org.springframework.security.config.http.Saml2LogoutBeanDefinitionParser.Saml2RequestMatcher"),
                Inheritor.of("org.springframework.boot.autoconfigure.security.servlet.StaticResourceRequest")
            )
        ),

        ExistBeanInfo(
            "org.springframework.security.web.authentication.session.SessionAuthenticationStrategy",
            listOf(
                Inheritor.of("org.springframework.security.web.authentication.session.ChangeSessionIdAuthenticationStrategy"),
                Inheritor.of("org.springframework.security.web.authentication.session.CompositeSessionAuthenticationStrategy"),
                Inheritor.of("org.springframework.security.web.authentication.session.ConcurrentSessionControlAuthenticationStrategy"),
                Inheritor.of("org.springframework.security.web.csrf.CsrfAuthenticationStrategy"),
                Inheritor.of("org.springframework.security.web.authentication.session.NullAuthenticatedSessionStrategy"),
                Inheritor.of("org.springframework.security.web.authentication.session.RegisterSessionAuthenticationStrategy"),
                Inheritor.of("org.springframework.security.web.authentication.session.SessionFixationProtectionStrategy")
            )
        ),

        ExistBeanInfo(
            "org.springframework.security.authentication.AuthenticationProvider",
            listOf(
                Inheritor.of("org.springframework.security.authentication.AnonymousAuthenticationProvider"),
                Inheritor.of("org.springframework.security.authentication.dao.DaoAuthenticationProvider"),
                Inheritor.of("org.springframework.security.authentication.jaas.DefaultJaasAuthenticationProvider"),
                Inheritor.of("org.springframework.security.authentication.jaas.JaasAuthenticationProvider"),
                Inheritor.of("org.springframework.security.config.authentication.AuthenticationManagerBeanDefinitionParser.NullAuthenticationProvider"),
                Inheritor.of("org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationProvider"),
                Inheritor.of("org.springframework.security.authentication.RememberMeAuthenticationProvider"),
                Inheritor.of("org.springframework.security.access.intercept.RunAsImplAuthenticationProvider"),
                Inheritor.of("org.springframework.security.authentication.TestingAuthenticationProvider")
            )
        ),

        ExistBeanInfo(
            "org.springframework.security.web.authentication.AuthenticationSuccessHandler",
            listOf(
                Inheritor.of("org.springframework.security.web.authentication.ForwardAuthenticationSuccessHandler", "4.1"),
                Inheritor.of("org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler"),
                Inheritor.of("org.springframework.security.web.authentication.SimpleUrlAuthenticationSuccessHandler")
            )
        ),

        ExistBeanInfo(
            "org.springframework.security.web.authentication.AuthenticationFailureHandler",
            listOf(
                Inheritor.of("org.springframework.security.web.authentication.AuthenticationEntryPointFailureHandler", "5.2"),
                Inheritor.of("org.springframework.security.web.authentication.DelegatingAuthenticationFailureHandler", "4.0"),
                Inheritor.of("org.springframework.security.web.authentication.ExceptionMappingAuthenticationFailureHandler"),
                Inheritor.of("org.springframework.security.web.authentication.ForwardAuthenticationFailureHandler", "4.1"),
                Inheritor.of("org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler")
            )
        ),

        ExistBeanInfo(
            "org.springframework.security.core.userdetails.UserDetailsService",
            listOf(
                Inheritor.of("org.springframework.security.authentication.CachingUserDetailsService"),
                Inheritor.of("org.springframework.security.core.userdetails.jdbc.JdbcDaoImpl"),
                Inheritor.of("org.springframework.security.provisioning.JdbcUserDetailsManager"),
                Inheritor.of("org.springframework.security.provisioning.InMemoryUserDetailsManager"),
            )
        ),

        ExistBeanInfo(
            "org.springframework.security.web.authentication.rememberme.PersistentTokenRepository",
            listOf(
                Inheritor.of("org.springframework.security.web.authentication.rememberme.InMemoryTokenRepositoryImpl"),
                Inheritor.of("org.springframework.security.web.authentication.rememberme.JdbcTokenRepositoryImpl")
            )
        ),

        ExistBeanInfo(
            "org.springframework.security.web.authentication.RememberMeServices",
            listOf(
                Inheritor.of("org.springframework.security.web.authentication.NullRememberMeServices"),
                Inheritor.of("org.springframework.security.web.authentication.rememberme.PersistentTokenBasedRememberMeServices"),
                Inheritor.of("org.springframework.security.web.authentication.rememberme.TokenBasedRememberMeServices")
            )
        ),

        ExistBeanInfo(
            "org.springframework.security.core.session.SessionRegistry",
            listOf(
                Inheritor.of("org.springframework.security.core.session.SessionRegistryImpl")
            )
        ),

        ExistBeanInfo(
            "org.springframework.security.web.session.SessionInformationExpiredStrategy",
            listOf(
                Inheritor.of("org.springframework.security.web.session.SimpleRedirectSessionInformationExpiredStrategy", "4.2")
            )
        ),

        ExistBeanInfo(
            "org.springframework.security.web.session.InvalidSessionStrategy",
            listOf(
                Inheritor.of("org.springframework.security.web.session.RequestedUrlRedirectInvalidSessionStrategy"),
                Inheritor.of("org.springframework.security.web.session.SimpleRedirectInvalidSessionStrategy")
            )
        ),

        ExistBeanInfo(
            "org.springframework.security.provisioning.UserDetailsManager",
            listOf(
                Inheritor.of("org.springframework.security.provisioning.InMemoryUserDetailsManager"),
                Inheritor.of("org.springframework.security.provisioning.JdbcUserDetailsManager")
            )
        )
    )

    /**
     * Returns the inheritor names for the interface named by fqn, in table order, filtered by the
     * project's derived Security version. An undeterminable Boot version and an fqn missing from
     * the table both give an empty list, so callers cannot tell those two cases apart from the
     * result.
     */
    fun getFqnInheritors(project: Project, fqn: String): List<Fqn> {
        // The version is resolved before the table lookup, so a project whose Boot version cannot
        // be found, or is below 1.0, gets an empty list even for inheritors that carry no version
        // requirement.
        val possibleSecurityVersion = tryCalculateSecurityVersion(project) ?: return emptyList()

        // Matching is exact string equality on the fully qualified name, so a simple class name,
        // or any spelling that differs from the table text, finds no entry.
        val info = beansInfo.firstOrNull { it.typeFqn == fqn } ?: return emptyList()
        // Worked example: Boot 2.4 yields Security 5.4, so for PasswordEncoder,
        // Argon2PasswordEncoder (since 5.3) stays. For HeaderWriter, PermissionsPolicyHeaderWriter
        // (5.5) and the three CrossOrigin writers (5.7) are dropped. An inheritor whose bound
        // equals the derived version is kept, because the comparison is inclusive.
        return info.inheritors
            .filter { it.sinceSecurityVersion == null || it.sinceSecurityVersion <= possibleSecurityVersion }
            .map { it.fqn }
    }

    /**
     * Pairs an interface's fully qualified name with the classes offered for it. The name is kept
     * as a plain string so it can be compared directly with the lookup argument.
     */
    private class ExistBeanInfo(
        val typeFqn: String,
        val inheritors: List<Inheritor>
    )

    /**
     * Describes one candidate class. sinceSecurityVersion is the lowest Security version in which
     * the class is offered, and null means it has no lower bound.
     */
    private class Inheritor(
        val fqn: Fqn,
        val sinceSecurityVersion: Version? = null
    ) {
        companion object {
            /**
             * Every table entry uses this factory, so version bounds can be written as short
             * strings. The name goes through Fqn.ofFullName, and the version, when one is given,
             * through Version.parseVersion.
             */
            fun of(qualifiedName: String, securityVersion: String? = null): Inheritor {
                return Inheritor(
                    Fqn.ofFullName(qualifiedName),
                    securityVersion?.let { Version.parseVersion(it) }
                )
            }
        }
    }

    // Maps the project's Spring Boot version to the Spring Security version it comes with
    private fun tryCalculateSecurityVersion(project: Project): Version? {
        // Without a detectable Boot version there is nothing to map, and the null reaches
        // getFqnInheritors, which turns it into an empty result.
        val springVersion = SpringUtil.bootVersion(project) ?: return null
        // Branches are tested top to bottom and the first true one wins, so they must stay in
        // descending order of Boot version. For example, a version of at least 2.7 but below 3.0
        // fails the three 3.x tests and lands on 5.7. Moving a low threshold such as 1.0 higher up
        // would capture every newer version and map it to an old Security release. A new Boot line
        // needs its own branch above the current top one.
        val securityVersion = when {
            // Anything at or above Boot 3.2, including later releases not named here, maps to 6.2.
            // That value passes every version bound in the table, so all inheritors are shown.
            springVersion >= SpringVersion("3.2") -> "6.2"
            springVersion >= SpringVersion("3.1") -> "6.1"
            springVersion >= SpringVersion("3.0") -> "6.0"
            springVersion >= SpringVersion("2.7") -> "5.7"
            springVersion >= SpringVersion("2.6") -> "5.6"
            // Boot 2.5 maps to 5.5, the bound at which DispatcherTypeRequestMatcher and
            // PermissionsPolicyHeaderWriter start to be listed.
            springVersion >= SpringVersion("2.5") -> "5.5"
            springVersion >= SpringVersion("2.4") -> "5.4"
            springVersion >= SpringVersion("2.3") -> "5.3"
            springVersion >= SpringVersion("2.2") -> "5.2"
            springVersion >= SpringVersion("2.1") -> "5.1"
            // Boot 2.0 maps to 5.0, the first version for which DelegatingPasswordEncoder,
            // Md4PasswordEncoder, MessageDigestPasswordEncoder and
            // DelegatingAuthenticationFailureHandler's 4.0 bound are all satisfied.
            springVersion >= SpringVersion("2.0") -> "5.0"
            springVersion >= SpringVersion("1.5") -> "4.2"
            // Boot 1.4 maps to 4.1, which admits classes such as CookieCsrfTokenRepository,
            // MvcRequestMatcher and Pbkdf2PasswordEncoder, but not ReferrerPolicyHeaderWriter,
            // whose bound is 4.2.
            springVersion >= SpringVersion("1.4") -> "4.1"
            springVersion >= SpringVersion("1.3") -> "4.0"
            // Boot versions from 1.0 up to, but not including, 1.3 map to 3.2. Every version bound
            // in the table is at least 4.0, so these projects see only unversioned inheritors.
            // Versions below 1.0 fall to the else branch and return null.
            springVersion >= SpringVersion("1.0") -> "3.2"
            else -> return null
        }
        // The chosen string is parsed into the same Version type as each inheritor's bound, so the
        // two can be compared in getFqnInheritors.
        return Version.parseVersion(securityVersion)
    }
}
