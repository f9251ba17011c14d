/*
 * Builds the inspector table for a Spring Security AuthenticationManagerBuilder. Each row is a
 * security item bound to a builder call, named by a dotted path whose prefix is the path of its
 * enclosing securityGroup. Row kinds are chosen per argument type: boolean, string, int, vararg
 * string, bean reference or argument-less call. The in-memory and JDBC groups are always built.
 * The LDAP subtree is added only when ldapEnabled finds the Spring Security LDAP dependency
 * resolved for the module. Two plain "Advanced" groups receive the result of isAnyConfigured over
 * a list of builder paths.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.impl.bean.security.item.BeanSelectSecurityMethodItem
import com.telsaria.ampsbb.inspector.impl.bean.security.item.BooleanSecurityMethodItem
import com.telsaria.ampsbb.inspector.impl.bean.security.item.IntSecurityMethodItem
import com.telsaria.ampsbb.inspector.impl.bean.security.item.SimpleSecurityMethodItem
import com.telsaria.ampsbb.inspector.impl.bean.security.item.StringSecurityMethodItem
import com.telsaria.ampsbb.inspector.impl.bean.security.item.StringVarArgSecurityMethodItem
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.intellij.psi.PsiClass

/**
 * Hands SecurityInspectorModel the builder's fully qualified class name and the string "auth". The
 * item paths below are written as calls on that builder.
 */
class AuthenticationManagerInspectorModel(
        psiClass: PsiClass
) : SecurityInspectorModel(
        psiClass,
        "org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder",
        "auth"
) {
    /**
     * A fixed label that does not depend on the inspected class.
     */
    override val name: String
        get() = "Authentication Manager"

    /**
     * The whole item tree is rebuilt on each call, so the LDAP check and the isAnyConfigured
     * results are evaluated afresh every time.
     */
    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<out Any>> = buildPTableItems {
        // Captured because inside the nested DSL lambdas "this" is the container receiver, not
        // this model, and every item needs the model.
        val model = this@AuthenticationManagerInspectorModel

        // A top-level builder call, so its path carries no group prefix.
        securityItem(BooleanSecurityMethodItem(
                model = model,
                name = "Erase credentials",
                methodName = "eraseCredentials"
        ))

        // The group path inMemoryAuthentication is the prefix of both item paths inside it. For
        // example, inMemoryAuthentication.passwordEncoder resolves under this group.
        securityGroup("In Memory Authentication", "inMemoryAuthentication") {
            securityItem(BeanSelectSecurityMethodItem(
                    model = model,
                    name = "Password encoder",
                    methodName = "inMemoryAuthentication.passwordEncoder"
            ))
            securityItem(BeanSelectSecurityMethodItem(
                    model = model,
                    name = "Password manager",
                    methodName = "inMemoryAuthentication.userDetailsPasswordManager"
            ))
        }

        // The password encoder and manager rows repeat the in-memory ones under the
        // jdbcAuthentication prefix, so they address separate builder calls.
        securityGroup("JDBC Authentication", "jdbcAuthentication") {
            securityItem(BeanSelectSecurityMethodItem(
                    model = model,
                    name = "Datasource",
                    methodName = "jdbcAuthentication.datasource"
            ))
            // withDefaultSchema takes no argument on the Spring JDBC configurer, so a value-less
            // item type is used here. Its parameters are named myName and methodPath.
            securityItem(SimpleSecurityMethodItem(
                    model = model,
                    myName = "With default schema",
                    methodPath = "jdbcAuthentication.withDefaultSchema"
            ))
            // Queries are edited as raw strings with no default, so the row starts empty until the
            // code sets one.
            securityItem(StringSecurityMethodItem(
                    model = model,
                    name = "Users by username query",
                    methodName = "jdbcAuthentication.usersByUsernameQuery"
            ))
            securityItem(StringSecurityMethodItem(
                    model = model,
                    name = "Authorities by username query",
                    methodName = "jdbcAuthentication.authoritiesByUsernameQuery"
            ))
            securityItem(StringSecurityMethodItem(
                    model = model,
                    name = "Group authorities by username query",
                    methodName = "jdbcAuthentication.groupAuthoritiesByUsername"
            ))
            securityItem(StringSecurityMethodItem(
                    model = model,
                    name = "Role prefix",
                    methodName = "jdbcAuthentication.rolePrefix"
            ))
            securityItem(BeanSelectSecurityMethodItem(
                    model = model,
                    name = "User cache",
                    methodName = "jdbcAuthentication.userCache"
            ))
            securityItem(BeanSelectSecurityMethodItem(
                    model = model,
                    name = "Password encoder",
                    methodName = "jdbcAuthentication.passwordEncoder"
            ))
            securityItem(BeanSelectSecurityMethodItem(
                    model = model,
                    name = "Password manager",
                    methodName = "jdbcAuthentication.userDetailsPasswordManager"
            ))
        }
        // Evaluated while the table is built. Without the LDAP dependency, none of the rows below,
        // including the LDAP "Advanced" group, appear.
        if (ldapEnabled()) {
            securityGroup("LDAP Authentication", "ldapAuthentication") {
                // A nested group, so its items sit three levels deep. For example,
                // ldapAuthentication.contextSource.url is ldapAuthentication, then contextSource,
                // then url.
                securityGroup("Context source", "ldapAuthentication.contextSource") {
                    // The URL default embeds the same port and root as the Port and Root defaults
                    // below. Changing one default without the others makes them disagree.
                    securityItem(StringSecurityMethodItem(
                            model = model,
                            name = "URL",
                            methodName = "ldapAuthentication.contextSource.url",
                            defaultValue = "ldap://127.0.0.1:33389/dc=springframework,dc=org"
                    ))
                    // The default is passed as the string "33389" even though this is an int item.
                    securityItem(IntSecurityMethodItem(
                            model = model,
                            name = "Port",
                            methodName = "ldapAuthentication.contextSource.port",
                            defaultValue = "33389"
                    ))
                    securityItem(StringSecurityMethodItem(
                            model = model,
                            name = "Root",
                            methodName = "ldapAuthentication.contextSource.root",
                            defaultValue = "dc=springframework,dc=org"
                    ))
                    securityItem(StringSecurityMethodItem(
                            model = model,
                            name = "Ldif",
                            methodName = "ldapAuthentication.contextSource.ldif",
                            defaultValue = "classpath*:*.ldif"
                    ))
                    securityItem(StringSecurityMethodItem(
                            model = model,
                            name = "Manager DN",
                            methodName = "ldapAuthentication.contextSource.managerDn"
                    ))
                    securityItem(StringSecurityMethodItem(
                            model = model,
                            name = "Manager password",
                            methodName = "ldapAuthentication.contextSource.managerPassword"
                    ))
                }
                // userDnPatterns accepts several patterns in Spring, hence the vararg string item.
                securityItem(StringVarArgSecurityMethodItem(
                        model = model,
                        name = "User DN patterns",
                        methodName = "ldapAuthentication.userDnPatterns"
                ))
                securityItem(StringSecurityMethodItem(
                        model = model,
                        name = "User search base",
                        methodName = "ldapAuthentication.userSearchBase"
                ))
                securityItem(StringSecurityMethodItem(
                        model = model,
                        name = "User search filter",
                        methodName = "ldapAuthentication.userSearchFilter"
                ))
                securityItem(StringSecurityMethodItem(
                        model = model,
                        name = "Group role attribute",
                        methodName = "ldapAuthentication.groupRoleAttribute",
                        defaultValue = "cn"
                ))
                securityItem(StringSecurityMethodItem(
                        model = model,
                        name = "Group search base",
                        methodName = "ldapAuthentication.groupSearchBase"
                ))
                securityItem(BooleanSecurityMethodItem(
                        model = model,
                        name = "Group search subtree",
                        methodName = "ldapAuthentication.groupSearchSubtree"
                ))
                // Kotlin only interpolates after a dollar sign, so {0} stays literal in this
                // default.
                securityItem(StringSecurityMethodItem(
                        model = model,
                        name = "Group search filter",
                        methodName = "ldapAuthentication.groupSearchFilter",
                        defaultValue = "(uniqueMember={0})"
                ))
                securityItem(StringSecurityMethodItem(
                        model = model,
                        name = "Role prefix",
                        methodName = "ldapAuthentication.rolePrefix",
                        defaultValue = "ROLE_"
                ))
                // Password Compare is a nested builder call. Its two items carry the full
                // ldapAuthentication.passwordCompare prefix.
                securityGroup("Password Compare", "ldapAuthentication.passwordCompare") {
                    securityItem(StringSecurityMethodItem(
                            model = model,
                            name = "Password attribute",
                            methodName = "ldapAuthentication.passwordCompare.passwordAttribute"
                    ))
                    securityItem(BeanSelectSecurityMethodItem(
                            model = model,
                            name = "Password encoder",
                            methodName = "ldapAuthentication.passwordCompare.passwordEncoder"
                    ))
                }
                // The paths passed to isAnyConfigured for the LDAP "Advanced" group. Besides the
                // four item paths below, the list includes ldapAuthentication.contextSource, which
                // has its own group above.
                val ss = arrayOf("ldapAuthentication.userDetailsContextMapper",
                        "ldapAuthentication.ldapAuthoritiesPopulator",
                        "ldapAuthentication.contextSource",
                        "ldapAuthentication.passwordEncoder",
                        "ldapAuthentication.userDetailsPasswordManager")
                // A plain group with a label and a boolean rather than a builder path, since
                // "Advanced" maps to no builder call. Here "this" is the LDAP group's receiver, so
                // the group nests under LDAP Authentication.
                this.group("Advanced", isAnyConfigured(*ss)) {
                    securityItem(BeanSelectSecurityMethodItem(
                            model = model,
                            name = "User details context mapper",
                            methodName = "ldapAuthentication.userDetailsContextMapper"
                    ))
                    securityItem(BeanSelectSecurityMethodItem(
                            model = model,
                            name = "Authorities populator",
                            methodName = "ldapAuthentication.ldapAuthoritiesPopulator"
                    ))
                    securityItem(BeanSelectSecurityMethodItem(
                            model = model,
                            name = "Password encoder",
                            methodName = "ldapAuthentication.passwordEncoder"
                    ))
                    securityItem(BeanSelectSecurityMethodItem(
                            model = model,
                            name = "Password manager",
                            methodName = "ldapAuthentication.userDetailsPasswordManager"
                    ))
                }
            }
        }
        // Top-level paths with no prefix. The list names exactly the four items of the group
        // below, in a different order.
        val ss = arrayOf("authenticationProvider",
                "userDetailsService",
                "parentAuthenticationManager",
                "authenticationEventPublisher")
        // The label targets the outermost builder, so this "Advanced" group sits beside the LDAP
        // group, not inside it, and is built whether or not LDAP is enabled.
        this@buildPTableItems.group("Advanced", isAnyConfigured(*ss)) {
            securityItem(BeanSelectSecurityMethodItem(
                    model = model,
                    name = "Authentication provider",
                    methodName = "authenticationProvider"
            ))
            securityItem(BeanSelectSecurityMethodItem(
                    model = model,
                    name = "Parent authentication manager",
                    methodName = "parentAuthenticationManager"
            ))
            securityItem(BeanSelectSecurityMethodItem(
                    model = model,
                    name = "User details service",
                    methodName = "userDetailsService"
            ))
            securityItem(BeanSelectSecurityMethodItem(
                    model = model,
                    name = "Authentication event publisher",
                    methodName = "authenticationEventPublisher"
            ))
        }
    }

    /**
     * Returns false rather than failing when the model has no module, so the LDAP rows are simply
     * left out.
     */
    private fun ldapEnabled(): Boolean {
        val module = module ?: return false

        val buildSystemModule = BuildSystemModuleProvider.getBuildSystemModule(module)

        // A null build system module also yields false through the elvis, the same as an
        // unresolved dependency.
        return buildSystemModule?.hasResolvedDependency(CandidateDependencies.Spring.Security.ldap) ?: false
    }
}
