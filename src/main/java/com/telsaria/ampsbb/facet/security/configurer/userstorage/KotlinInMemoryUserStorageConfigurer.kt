/*
 * Builds the Kotlin text of a method that returns an InMemoryUserDetailsManager with one
 * createUser call per predefined user. Each user is rendered by toUserDetails, which is given the
 * name of the builder variable, users.
 */
package com.telsaria.ampsbb.facet.security.configurer.userstorage

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.security.userstorage.PredefinedUserModel

class KotlinInMemoryUserStorageConfigurer(model: SpringSecurityConfigurationModel, hModule: HModule, parent: SecurityConfigurer? = null)
    : AbstractInMemoryUserStorageConfigurer(model, hModule, parent) {

    override val builderStartExpression: String = "org.springframework.security.core.userdetails.User.builder()"

    override fun inMemoryUserStorageTemplate(methodName: String, users: List<PredefinedUserModel>): String {
        // trimIndent drops the leading blank line. Because the joined user lines start at column
        // zero, no indentation is removed from the other lines. An empty user list produces a
        // manager with no users.
        val code = """
fun $methodName(): org.springframework.security.core.userdetails.UserDetailsService {
    val users = org.springframework.security.core.userdetails.User.builder()
    val userDetailsManager = org.springframework.security.provisioning.InMemoryUserDetailsManager()
${users.joinToString("\n") { "userDetailsManager.createUser(${it.toUserDetails("users")})" }}
    return userDetailsManager
}""".trimIndent()
        return code
    }
}
