/*
 * Supplies the Kotlin counterparts of the JPA user-storage snippets and also edits the user
 * entity's PSI directly. implementMethodsUserDetailsEntityClass first makes the username, password
 * and authorities properties private. It then turns a list of method texts into elements, inserts
 * each one before the class's closing brace, and reformats each one as it is added. Snippets refer
 * to Spring types by fully qualified name.
 */
package com.telsaria.ampsbb.facet.security.configurer.userstorage

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.config.FieldAccessModifier
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.startOffset
import org.jetbrains.uast.UField
import org.jetbrains.uast.toUElement

class KotlinJpaUserStorageConfigurer(model: SpringSecurityConfigurationModel, hModule: HModule, parent: SecurityConfigurer? = null)
    : AbstractJpaUserStorageConfigurer(model, hModule, parent) {

    override fun createGetAuthorityMethod(fieldName: String, resultClass: PsiClass): PsiElement {
        val templateHelper = checkNotNull(TemplateHelper.getInstance(resultClass)) {
            "Unsupported language ${SourceLanguage.from(resultClass)}"
        }
        // trimMargin removes the leading |, so the one-line override is parsed as an
        // expression-bodied method returning fieldName.
        return templateHelper.createMethodFromText("|override fun getAuthority(): String? = $fieldName".trimMargin(), resultClass)
    }

    override fun getUserAuthoritiesMethod(): String {
        return "override fun getAuthorities() = emptySet<org.springframework.security.core.GrantedAuthority>()"
    }

    override fun getUserIsEnabledMethod(): String {
        // The elvis operator makes a null enabled property read as disabled.
        return "override fun isEnabled() = enabled ?: false"
    }

    override fun userSearchRepositoryMethod(psiEntityClass: PsiClass): String {
        return "fun findByUsernameIgnoreCase(username: String): java.util.Optional<${psiEntityClass.qualifiedName}>"
    }

    /**
     * Writing ${"$"} emits a literal dollar sign. The generated text therefore contains $username,
     * and the message is interpolated when the service runs rather than when this string is built.
     */
    override fun getUserDetailsServiceMethodText(methodName: String, userFqn: String, repositoryName: String): String {
        return """
        fun $methodName() = org.springframework.security.core.userdetails.UserDetailsService { username ->
            val user = $repositoryName.findByUsernameIgnoreCase(username)
                .orElseThrow { org.springframework.security.core.userdetails.UsernameNotFoundException("User ${"$"}username not found") }
            val grantedAuthorities = user.authorities
                .map { authority -> org.springframework.security.core.authority.SimpleGrantedAuthority(authority.authority) }
            org.springframework.security.core.userdetails.User.withUsername(user.username)
                .password(user.password)
                .authorities(grantedAuthorities)
                .disabled(!user.isEnabled)
                .build()
        }
    """
    }

    /**
     * Only fields that convert to a UField are inspected. The three named properties become
     * private because a non-private Kotlin property named username would generate a getUsername
     * accessor that clashes with the getUsername override added below.
     */
    override fun TemplateHelper.implementMethodsUserDetailsEntityClass(resultClass: PsiClass, authorityClass: PsiClass?) {
        resultClass.fields
                .mapNotNull {
                    it.toUElement(UField::class.java)
                }
                .forEach {
                    when (it.name) {
                        "username", "authorities", "password" -> {
                            changeModifier(FieldAccessModifier.PRIVATE, it)
                        }
                    }
                }
        // getAuthorities and setAuthorities are added only when an authority class exists. If that
        // class has no qualified name, the plain text Authority is used as the set's element type.
        val overrideMethods = buildList {
            add("override fun isAccountNonExpired() = false")
            add("override fun isAccountNonLocked() = false")
            add("override fun isCredentialsNonExpired() = false")
            add("override fun getUsername() = username")
            add("override fun getPassword() = password")
            if (authorityClass != null) {
                add("override fun getAuthorities() = authorities")
            }
            add("""
                    open fun setUsername(username: String?) {
                        this.username = username
                    }
                """)
            add("""
                    open fun setPassword(password: String?) {
                        this.password = password
                    }
                """)
            if (authorityClass != null) {
                val qualifiedName = authorityClass.qualifiedName ?: "Authority"
                add("""
                        open fun setAuthorities(authorities: kotlin.collections.MutableSet<$qualifiedName>) {
                            this.authorities = authorities
                        }
                    """)
            }
        }
        // The closing brace is looked up again on every pass because earlier insertions move it.
        // Inserting at its start offset keeps the methods in list order at the end of the class,
        // and a null anchor throws at the !! operator.
        for (method in overrideMethods) {
            val newMethod = createMethodFromText(method, resultClass)
            val anchor = getOrCreateRBrace(resultClass)!!
            // Reformatting runs only when the insertion returns an element.
            addElementToClass(resultClass, newMethod, anchor.startOffset)?.let {
                CodeStyleManager.getInstance(project).reformat(it)
            }
        }
    }
}
