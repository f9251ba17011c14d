/*
 * Supplies the Java source text for the two role-mapper methods the abstract configurer inserts.
 * Both templates return a lambda that collects authorities into a HashSet. The mapping logic is
 * emitted as commented sample code for the user to adapt. The Keycloak variant embeds the client
 * id in its sample.
 */
package com.telsaria.ampsbb.facet.security.configurer.rolemapper

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer

class JavaRoleMapperConfigurer(
        model: SpringSecurityConfigurationModel,
        hModule: HModule,
        parent: SecurityConfigurer? = null
) : AbstractRoleMapperConfigurer(model, hModule, parent) {

    override fun roleMapperBean(methodName: String): String {
        // Annotated with @Bean, so Spring registers the mapper by type. The method name comes from
        // the caller, so the text must still be valid after substitution.
        return """
@org.springframework.context.annotation.Bean
public org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper $methodName() {
	return (authorities) -> {
		java.util.Set<org.springframework.security.core.GrantedAuthority> mappedAuthorities = new java.util.HashSet<>();
        authorities.forEach(authority -> {
				//TODO Map roles
//				if (authority instanceof OidcUserAuthority){
//					OidcUserAuthority oidcUserAuthority = (OidcUserAuthority) authority;
//					JSONArray keycloakRoles = (JSONArray) oidcUserAuthority.getAttributes().get("roles");
//					keycloakRoles.forEach(role -> mappedAuthorities.add(new SimpleGrantedAuthority((String) role)));
//				} else {
//					mappedAuthorities.add(authority);
//				}
		});
		return mappedAuthorities;
    };
}
            """.trimIndent()
    }

    override fun getKeyClockRoleMapperBean(methodName: String, clientId: String): String {
        // clientId is interpolated verbatim as the resource_access key in the sample. Example:
        // clientId shop yields .get("shop"), and each role r found there would become the
        // authority ROLE_r.
        return """
public org.springframework.security.core.authority.mapping.GrantedAuthoritiesMapper $methodName() {
    return authorities -> {
        java.util.Set<org.springframework.security.core.GrantedAuthority> mappedAuthorities = new java.util.HashSet<>();
        authorities.forEach( authority -> {
//                TODO: Do not forget to enable "Add to userinfo" in Keycloak (Realm | Client scopes | roles | Mappers | client roles)
//                if (!(authority instanceof OidcUserAuthority oidcUserAuthority)) {
//                	return;
//                }
//
//                // noinspection unchecked
//                Optional.ofNullable(oidcUserAuthority.getAttributes().get("resource_access"))
//                	.map(ra -> ((Map<String, ?>) ra).get("$clientId"))
//                	.map(sbLegacy -> ((Map<String, ?>) sbLegacy).get("roles"))
//                	.ifPresent(roles -> ((List<String>) roles).stream()
//                		.map(r -> new SimpleGrantedAuthority("ROLE_" + r))
//                		.forEach(mappedAuthorities::add));
        });
        return mappedAuthorities;
    };
}
            """.trimIndent()
    }


}
