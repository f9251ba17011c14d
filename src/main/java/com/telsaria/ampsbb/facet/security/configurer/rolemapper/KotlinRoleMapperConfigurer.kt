/*
 * Produces Kotlin source text for Spring Security GrantedAuthoritiesMapper beans by filling the
 * two template hooks of AbstractRoleMapperConfigurer. Each hook returns a fully qualified snippet,
 * so the generated code needs no imports. The mapping logic inside each snippet is left as
 * commented-out sample code for the user to complete.
 */
package com.telsaria.ampsbb.facet.security.configurer.rolemapper

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer

@Suppress("unused")
class KotlinRoleMapperConfigurer(model: SpringSecurityConfigurationModel, hModule: HModule,
                                 parent: SecurityConfigurer? = null)
    : AbstractRoleMapperConfigurer(model, hModule, parent) {
    /**
     * Returns a fixed bean declaration. trimIndent removes the common leading whitespace, so the
     * generated code starts at column zero while keeping its relative nesting.
     */
    override fun roleMapperBean(methodName: String): String {
        return """
            @org.springframework.context.annotation.Bean
            fun userAuthoritiesMapper(): org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper {
            	return org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper { authorities ->
                        authorities.flatMap { authority ->
                            TODO("Map authorities")
            //                if (authority is OidcUserAuthority){
            //					val keycloakRoles = authority.attributes?.get("roles") as JSONArray?
            //					keycloakRoles?.map { role -> SimpleGrantedAuthority(role as String?) }?: emptyList()
            //				} else {
            //					listOf(authority)
            //				}
                        }
                    }
            }
        """.trimIndent()
    }

    /**
     * Interpolates methodName and clientId into the generated function. The `${'$'}` sequence
     * emits a literal dollar sign, so the generated code keeps its own template "ROLE_$r". The
     * mapper visits only OidcUserAuthority entries and collects into a HashSet, which means a role
     * reported twice collapses into one authority.
     */
    override fun getKeyClockRoleMapperBean(methodName: String, clientId: String) = """
fun $methodName() = org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper { authorities ->
    val mappedAuthorities = hashSetOf<org.springframework.security.core.GrantedAuthority>()
    authorities.filterIsInstance<org.springframework.security.oauth2.core.oidc.user.OidcUserAuthority>().forEach { authority ->
//            TODO: Do not forget to enable "Add to userinfo" in Keycloak (Realm | Client scopes | roles | Mappers | client roles)
//            // noinspection unchecked
//            val resourceAccess = authority.attributes["resource_access"] ?: return@forEach
//            val client = (resourceAccess as (Map<*, *>))["$clientId"] ?: return@forEach
//            val roles = (client as Map<*, *>)["roles"]
//            (roles as List<*>)
//                .map { r -> SimpleGrantedAuthority("ROLE_${'$'}r") }
//                .forEach(mappedAuthorities::add)
    }

    mappedAuthorities
}
            """.trimIndent()
}
