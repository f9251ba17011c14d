/*
 * Supplies the Java snippets that the JPA user-storage flow inserts into generated code: a
 * getAuthority method for the authority entity, getAuthorities and isEnabled for the user entity,
 * a case-insensitive username finder for the repository, and a UserDetailsService factory method.
 * Every snippet spells out fully qualified type names, so the target files need no added imports.
 */
package com.telsaria.ampsbb.facet.security.configurer.userstorage

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement

class JavaJpaUserStorageConfigurer(model: SpringSecurityConfigurationModel, hModule: HModule, parent: SecurityConfigurer? = null)
    : AbstractJpaUserStorageConfigurer(model, hModule, parent) {

    override fun createGetAuthorityMethod(fieldName: String, resultClass: PsiClass): PsiElement {
        // checkNotNull turns a missing helper for the class's language into an
        // IllegalStateException whose message names that language.
        val templateHelper = checkNotNull(TemplateHelper.getInstance(resultClass)) {
            "Unsupported language ${SourceLanguage.from(resultClass)}"
        }
        // trimMargin strips everything up to each | so the method text starts at column zero, and
        // fieldName becomes the returned expression.
        return templateHelper.createMethodFromText("""
        |@java.lang.Override
        |public java.lang.String getAuthority() {
        |    return $fieldName;
        |}""".trimMargin(), resultClass)
    }

    /**
     * The generated override returns an empty list whatever the entity holds.
     */
    override fun getUserAuthoritiesMethod(): String =
            """@java.lang.Override
public java.util.Collection<? extends org.springframework.security.core.GrantedAuthority> getAuthorities() {
    return java.util.Collections.emptyList();
}"""

    override fun getUserIsEnabledMethod(): String {
        return """@java.lang.Override
public boolean isEnabled() {
    return enabled;
}"""
    }

    override fun userSearchRepositoryMethod(psiEntityClass: PsiClass): String {
        return "java.util.Optional<${psiEntityClass.qualifiedName}> findByUsernameIgnoreCase(java.lang.String username);"
    }

    /**
     * The generated lambda loads the user by name or throws UsernameNotFoundException, then copies
     * each stored authority into a SimpleGrantedAuthority. Boolean.TRUE.equals makes a null
     * enabled flag count as false, so getEnabled() returning null gives disabled(true).
     */
    override fun getUserDetailsServiceMethodText(methodName: String, userFqn: String, repositoryName: String): String {
        return """
        	public org.springframework.security.core.userdetails.UserDetailsService $methodName() {
        		return username -> {
        			$userFqn user = $repositoryName.findByUsernameIgnoreCase(username)
        				.orElseThrow(() -> new org.springframework.security.core.userdetails.UsernameNotFoundException(String.format("User %s not found", username)));

        			java.util.List<org.springframework.security.core.GrantedAuthority> grantedAuthorities = user
        				.getAuthorities().stream()
        				.map(authority -> new org.springframework.security.core.authority.SimpleGrantedAuthority(authority.getAuthority()))
        				.collect(java.util.stream.Collectors.toList());

        			return org.springframework.security.core.userdetails.User.withUsername(user.getUsername())
        				.password(user.getPassword())
        				.authorities(grantedAuthorities)
        				.disabled(!Boolean.TRUE.equals(user.getEnabled()))
        				.build();
        		};
        	}
    """
    }


}
