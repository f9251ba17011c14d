/*
 * Generates Java source for a JdbcUserDetailsManager bean method from a JdbcUserStorageModel.
 * Optional setter calls are emitted only when the model asks for them.
 */
package com.telsaria.ampsbb.facet.security.configurer.userstorage

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.security.userstorage.JdbcUserStorageModel

@Suppress("unused")
class JavaJdbcUserStorageConfigurer(
    model: SpringSecurityConfigurationModel,
    hModule: HModule,
    parent: SecurityConfigurer? = null
) : AbstractJdbcUserStorageConfigurer(model, hModule, parent) {

    /**
     * User chains start from a builder whose password encoder is a BCryptPasswordEncoder encode
     * method reference.
     */
    public override val builderStartExpression: String =
        "org.springframework.security.core.userdetails.User.builder().passwordEncoder(new org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder()::encode)"

    override fun jdbcUserStorageTemplate(
        methodName: String,
        datasourceRef: String?,
        userCacheRef: String?,
        model: JdbcUserStorageModel
    ): String {
        // The body is built line by line, so each optional setter call appears only when its
        // condition holds.
        return buildString {
            appendLine("@org.springframework.context.annotation.Bean")
            appendLine("public org.springframework.security.core.userdetails.UserDetailsService $methodName() {")
            appendLine("org.springframework.security.provisioning.JdbcUserDetailsManager users = new org.springframework.security.provisioning.JdbcUserDetailsManager(${datasourceRef});")
            // A blank or whitespace-only prefix emits no call. A prefix of "ROLE_" gives
            // users.setRolePrefix("ROLE_");.
            if (model.rolePrefix.isNotBlank()) {
                appendLine("users.setRolePrefix(\"${model.rolePrefix}\");")
            }
            if (model.usernameBasedPrimaryKey) {
                appendLine("users.setUsernameBasedPrimaryKey(true);")
            }
            // Authorities are emitted only when disabled, while groups below are emitted only when
            // enabled.
            if (!model.enableAuthorities) {
                appendLine("users.setEnableAuthorities(false);")
            }
            if (model.enableGroups) {
                appendLine("users.setEnableGroups(true);")
            }
            // The cache setter is written only when a cache reference was supplied.
            if (userCacheRef != null) {
                appendLine("users.setUserCache($userCacheRef);")
            }
            appendLine("return users;")
            appendLine("}")
        }
    }
}
