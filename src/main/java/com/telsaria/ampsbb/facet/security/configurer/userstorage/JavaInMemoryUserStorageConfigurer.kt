/*
 * Supplies Java source for the in-memory user store, using User.builder() as the start of each
 * user chain and an InMemoryUserDetailsManager bean body.
 */
package com.telsaria.ampsbb.facet.security.configurer.userstorage

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.security.userstorage.PredefinedUserModel

@Suppress("unused")
class JavaInMemoryUserStorageConfigurer(
    model: SpringSecurityConfigurationModel,
    hModule: HModule,
    parent: SecurityConfigurer? = null
) : AbstractInMemoryUserStorageConfigurer(model, hModule, parent) {

    /**
     * Fully qualified so the generated Java compiles without added imports.
     */
    override val builderStartExpression: String =
        "org.springframework.security.core.userdetails.User.builder()"

    override fun inMemoryUserStorageTemplate(
        methodName: String,
        users: List<PredefinedUserModel>
    ): String {
        // Each user becomes one createUser(...) line that starts from the local "users" builder
        // variable. Two users therefore produce two createUser statements before the return.
        return """
public org.springframework.security.core.userdetails.UserDetailsService $methodName() {
	org.springframework.security.core.userdetails.User.UserBuilder users = org.springframework.security.core.userdetails.User.builder();
    org.springframework.security.provisioning.InMemoryUserDetailsManager userDetailsManager = new org.springframework.security.provisioning.InMemoryUserDetailsManager();
${users.joinToString("\n") { "userDetailsManager.createUser(${it.toUserDetails("users")});" }}
	return userDetailsManager;
}
        """.trimIndent()
    }
}
