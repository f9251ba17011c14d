/*
 * Emits Kotlin source for a @Bean method that returns a JdbcUserDetailsManager built on the given
 * data source reference. Setter calls are added only for the model options that call for them,
 * plus an optional user cache.
 */
package com.telsaria.ampsbb.facet.security.configurer.userstorage

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.security.userstorage.JdbcUserStorageModel

class KotlinJdbcUserStorageConfigurer(model: SpringSecurityConfigurationModel, hModule: HModule, parent: SecurityConfigurer? = null)
    : AbstractJdbcUserStorageConfigurer(model, hModule, parent) {

    /**
     * The builder hashes passwords through a method reference to a BCryptPasswordEncoder's encode
     * when users are built.
     */
    public override val builderStartExpression: String =
            "org.springframework.security.core.userdetails.User.builder().passwordEncoder(org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder()::encode)"

    override fun jdbcUserStorageTemplate(methodName: String, datasourceRef: String?, userCacheRef: String?, model: JdbcUserStorageModel): String {
        return buildString {
            appendLine("@org.springframework.context.annotation.Bean")
            appendLine("""fun $methodName(): org.springframework.security.core.userdetails.UserDetailsService {""")
            appendLine("""val users: org.springframework.security.provisioning.JdbcUserDetailsManager = org.springframework.security.provisioning.JdbcUserDetailsManager(${datasourceRef})""")
            // A blank prefix emits no call. Any other prefix is pasted into a Kotlin string
            // literal as is.
            if (model.rolePrefix.isNotBlank()) {
                appendLine("""users.setRolePrefix("${model.rolePrefix}")""")
            }
            if (model.usernameBasedPrimaryKey) {
                appendLine("""users.setUsernameBasedPrimaryKey(true)""")
            }
            // Authorities emit a call only when they are disabled and groups only when they are
            // enabled. A model with authorities on and groups off therefore adds neither line.
            if (!model.enableAuthorities) {
                appendLine("""users.setEnableAuthorities(false)""")
            }
            if (model.enableGroups) {
                appendLine("""users.setEnableGroups(true)""")
            }
            if (userCacheRef != null) {
                appendLine("""users.setUserCache($userCacheRef)""")
            }
            appendLine("""return users""")
            appendLine("""}""")
        }
    }
}
