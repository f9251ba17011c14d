/*
 * Turns a security expression such as hasRole('A') or permitAll() into EndpointAuthority entries
 * tied to one PSI element. readAuthorities runs every matcher in a fixed list over the whole
 * expression and joins their results, so one expression can yield several entries. Matchers for
 * calls with arguments use a regex whose first group is the text inside the parentheses.
 * findValues splits that text on commas, and readExpressionValue resolves each piece, looking up
 * "@bean.field" references through bean search in the element's module. Matchers for calls without
 * arguments only test for the literal call text, and negation is judged once for the whole
 * expression.
 */
package com.telsaria.ampsbb.service.roles

import com.telsaria.ampsbb.facet.security.dialog.requests.PermissionScope
import com.telsaria.ampsbb.service.authorityToRole
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.service.isRole
import com.telsaria.ampsbb.service.security.AuthoritySource.PRE_AUTHORIZE
import com.telsaria.ampsbb.service.security.EndpointAuthority
import com.telsaria.ampsbb.type.PsiValueProvider
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiElement
import java.util.regex.Pattern

class PreauthorizeAnnotationReader(val psiElement: PsiElement, val preauthorized: String) {

    val project = psiElement.project
    /**
     * May be null; readExpressionValue then returns null for every value, so the matchers that
     * take arguments produce nothing.
     */
    val module = ModuleUtilCore.findModuleForPsiElement(psiElement)
    val beanSearch by lazy { BeanSearch.getInstance(project) }

    /**
     * This order fixes the order of the output entries, and each matcher sees the full, unsplit
     * expression.
     */
    private val matchers = listOf(
            HasAuthority(),
            HasAnyAuthority(),
            HasRole(),
            HasAnyRole(),
            PermitAll(),
            DenyAll(),
            IsAnonymous(),
            IsAuthenticated(),
            IsFullyAuthenticated(),
            IsRememberMe()
    )

    interface PreauthorizeMatcher {

        fun readAuthorities(expression: String): List<EndpointAuthority>
    }

    fun readAuthorities(): List<EndpointAuthority> {
        return readAuthority(preauthorized)
    }

    /**
     * For example, "hasRole('A') and isAuthenticated()" yields a Roles entry with ["A"], then an
     * Authenticated entry.
     */
    private fun readAuthority(expression: String): List<EndpointAuthority> {
        return matchers.flatMap {
            it.readAuthorities(expression)
        }
    }

    /**
     * Each find is one call, so repeated calls merge into one list; for example, "hasAnyRole('A',
     * 'B')" captures "'A', 'B'", splits into "'A'" and " 'B'", and yields ["A", "B"]; unresolvable
     * pieces are dropped.
     */
    fun findValues(expression: String, regex: Pattern): List<String> {
        val matcher = regex.matcher(expression)

        val result = arrayListOf<String>()
        while (matcher.find()) {
            val authority = matcher.group(1)
            result += authority.split(",").mapNotNull { readExpressionValue(it) }
        }

        return result
    }

    /**
     * Only a leading "!" on the whole expression counts, so in "!hasRole('A') and
     * isAuthenticated()" both resulting entries are marked negated.
     */
    fun isNegate(expression: String): Boolean =
            expression.trim().startsWith("!")

    // Resolves "@bean.field" references to the field's value; other values are taken literally without quotes
    private fun readExpressionValue(expression: String): String? {
        // The first group is greedy, so "@a.b.c" gives bean "a.b" and field "c".
        val pattern = Pattern.compile("@(.*)\\.(.*)")
        val matcher = pattern.matcher(expression.trim())
        // Checked before the literal branch, so without a module even plain quoted values resolve
        // to null.
        val moduleScope = module?.moduleScope ?: return null

        if (matcher.matches()) {
            val beanName = matcher.group(1)
            val propertyName = matcher.group(2)
            // Takes the first bean whose name matches exactly; a missing bean, class or field
            // drops the value.
            val bean = beanSearch.queryAllBeans(moduleScope)
                    .firstOrNull { it.beanName == beanName } ?: return null
            val beanClass = bean.beanClass ?: return null
            val field = beanClass.allFields?.firstOrNull { it.name == propertyName } ?: return null

            return PsiValueProvider.resolvedValue(field) as String?
        } else {
            return removeQuotes(expression.trim())
        }
    }

    /**
     * Strips every quote character anywhere in the text, so "'ROLE_X'" becomes ROLE_X.
     */
    private fun removeQuotes(expression: String) = expression.replace("'", "").replace("\"", "")

    inner class DenyAll : PreauthorizeMatcher {

        override fun readAuthorities(expression: String): List<EndpointAuthority> {
            val valueExpression = "denyAll()"
            // A plain substring test, so the call counts anywhere in the expression, inside "and"
            // or "or" alike.
            return if (expression.contains(valueExpression)) listOf(
                    EndpointAuthority(PermissionScope.DenyAll, emptyList(), PRE_AUTHORIZE, psiElement, isNegate(expression))) else emptyList()
        }
    }

    /**
     * Splits values by isRole() into at most two entries, converting role values with
     * authorityToRole(); groupBy keeps first-seen order, so the first value's group comes first.
     */
    inner class HasAnyAuthority : PreauthorizeMatcher {

        override fun readAuthorities(expression: String): List<EndpointAuthority> {

            // Arguments may not contain parentheses, so a call with a nested call inside its
            // arguments is not matched.
            val pattern = Pattern.compile("hasAnyAuthority\\(([^\\(\\)]*)\\)")
            return findValues(expression, pattern)
                    .takeIf { it.isNotEmpty() }
                    ?.groupBy { it.isRole() }
                    ?.map {
                        if (it.key) {
                            EndpointAuthority(PermissionScope.Roles, it.value.map { it.authorityToRole() }, PRE_AUTHORIZE, psiElement, isNegate(expression))
                        } else {
                            EndpointAuthority(PermissionScope.Authorities, it.value, PRE_AUTHORIZE, psiElement, isNegate(expression))
                        }
                    } ?: emptyList()
        }
    }

    /**
     * Values are used as written, with no isRole grouping or conversion.
     */
    inner class HasAnyRole : PreauthorizeMatcher {

        override fun readAuthorities(expression: String): List<EndpointAuthority> {

            val pattern = Pattern.compile("hasAnyRole\\(([^\\(\\)]*)\\)")
            return findValues(expression, pattern)
                    .takeIf { it.isNotEmpty() }
                    ?.let {
                        listOf(EndpointAuthority(PermissionScope.Roles, it, PRE_AUTHORIZE, psiElement, isNegate(expression)))
                    } ?: emptyList()
        }
    }

    /**
     * Behaves like HasAnyAuthority, and the values of all hasAuthority calls are pooled before
     * grouping.
     */
    inner class HasAuthority : PreauthorizeMatcher {

        override fun readAuthorities(expression: String): List<EndpointAuthority> {

            val pattern = Pattern.compile("hasAuthority\\(([^\\(\\)]*)\\)")
            return findValues(expression, pattern)
                    .takeIf { it.isNotEmpty() }
                    ?.groupBy { it.isRole() }
                    ?.map {
                        if (it.key) {
                            EndpointAuthority(PermissionScope.Roles, it.value.map { it.authorityToRole() }, PRE_AUTHORIZE, psiElement, isNegate(expression))
                        } else {
                            EndpointAuthority(PermissionScope.Authorities, it.value, PRE_AUTHORIZE, psiElement, isNegate(expression))
                        }
                    } ?: emptyList()
        }
    }

    /**
     * Like HasAnyRole, every hasRole call adds its values to one Roles entry.
     */
    inner class HasRole : PreauthorizeMatcher {

        override fun readAuthorities(expression: String): List<EndpointAuthority> {

            val pattern = Pattern.compile("hasRole\\(([^\\(\\)]*)\\)")
            return findValues(expression, pattern)
                    .takeIf { it.isNotEmpty() }
                    ?.let {
                        listOf(EndpointAuthority(PermissionScope.Roles, it, PRE_AUTHORIZE, psiElement, isNegate(expression)))
                    } ?: emptyList()
        }
    }

    /**
     * Like the other matchers without arguments, this yields at most one entry with an empty value
     * list.
     */
    inner class IsAnonymous : PreauthorizeMatcher {

        override fun readAuthorities(expression: String): List<EndpointAuthority> {
            val valueExpression = "isAnonymous()"
            return if (expression.contains(valueExpression)) listOf(
                    EndpointAuthority(PermissionScope.Anonymous, emptyList(), PRE_AUTHORIZE, psiElement, isNegate(expression))) else emptyList()
        }
    }

    inner class IsAuthenticated : PreauthorizeMatcher {

        override fun readAuthorities(expression: String): List<EndpointAuthority> {
            val valueExpression = "isAuthenticated()"
            return if (expression.contains(valueExpression)) listOf(
                    EndpointAuthority(PermissionScope.Authenticated, emptyList(), PRE_AUTHORIZE, psiElement, isNegate(expression))) else emptyList()
        }
    }

    inner class IsFullyAuthenticated : PreauthorizeMatcher {

        override fun readAuthorities(expression: String): List<EndpointAuthority> {
            val valueExpression = "isFullyAuthenticated()"
            return if (expression.contains(valueExpression)) listOf(
                    EndpointAuthority(PermissionScope.FullyAuthenticated, emptyList(), PRE_AUTHORIZE, psiElement, isNegate(expression))) else emptyList()
        }
    }

    inner class IsRememberMe : PreauthorizeMatcher {

        override fun readAuthorities(expression: String): List<EndpointAuthority> {
            val valueExpression = "isRememberMe()"
            return if (expression.contains(valueExpression)) listOf(
                    EndpointAuthority(PermissionScope.RememberMe, emptyList(), PRE_AUTHORIZE, psiElement, isNegate(expression))) else emptyList()
        }
    }

    /**
     * Also a substring test, so an expression holding both "permitAll()" and "denyAll()" yields
     * both entries, PermitAll after DenyAll in matcher order.
     */
    inner class PermitAll : PreauthorizeMatcher {

        override fun readAuthorities(expression: String): List<EndpointAuthority> {
            val valueExpression = "permitAll()"
            return if (expression.contains(valueExpression)) listOf(
                    EndpointAuthority(PermissionScope.PermitAll, emptyList(), PRE_AUTHORIZE, psiElement, isNegate(expression))) else emptyList()
        }
    }
}
