/*
 * Reads a Spring Security request-authorization chain from a configuration class into an
 * AuthorizeRequestsModel made of matcher-and-permission expressions. The public readModel uses the
 * authorizeHttpRequests chain on Boot 3 and falls back to authorizeRequests. When no HTTP builder
 * is configured it returns a default model in which any request must be authenticated. The chain's
 * inner calls are consumed from one shared iterator: a request-matcher call, then a permission
 * call, optionally preceded by not. Matcher arguments are interpreted through the resolved
 * method's parameter types. Authority arguments that look like roles are split into a separate
 * roles expression.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampjpb.util.libraryClass
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampjpb.util.varArgType
import com.telsaria.ampsbb.facet.security.dialog.requests.AuthModelExpression
import com.telsaria.ampsbb.facet.security.dialog.requests.AuthorizeRequestsModel
import com.telsaria.ampsbb.facet.security.dialog.requests.DispatcherType
import com.telsaria.ampsbb.facet.security.dialog.requests.Matcher
import com.telsaria.ampsbb.facet.security.dialog.requests.PathsMatchingBuilder
import com.telsaria.ampsbb.facet.security.dialog.requests.PermissionScope
import com.telsaria.ampsbb.facet.security.dialog.requests.PermissionsBuilder
import com.telsaria.ampsbb.facet.security.dialog.requests.RequestMethod
import com.telsaria.ampsbb.model.spring.security.SecurityClassReader
import com.telsaria.ampsbb.model.spring.security.asPsiEnumConst
import com.telsaria.ampsbb.model.spring.security.asPsiField
import com.telsaria.ampsbb.security.SecurityModelSource
import com.telsaria.ampsbb.service.authorityToRole
import com.telsaria.ampsbb.service.isRole
import com.telsaria.ampsbb.type.PsiValueProvider.Companion.resolvedValue
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement

class AuthorizeRequestsReader(project: Project) : HttpSecurityReader<AuthorizeRequestsModel>(project) {

    /**
     * On Boot 3 the newer chain name is tried first, and a null result there falls through to the
     * older name, so either configuration style is read.
     */
    override fun readModel(module: Module, configurationClass: UClass?): AuthorizeRequestsModel? {
        if (!isAnyHttpBuilderConfigured(module)) {
            return initModel().apply { source = SecurityModelSource.DEFAULT }
        }
        var model: AuthorizeRequestsModel? = null
        if (SpringUtil.isBoot3(project)) {
            model = securityReader(configurationClass, "authorizeHttpRequests") { readModel(this) }
        }
        return model ?: securityReader(configurationClass, "authorizeRequests") { readModel(this) }
    }

    private fun readModel(reader: SecurityClassReader): AuthorizeRequestsModel? {
        // Returning null here signals that the chain is absent, which lets the caller try the
        // other chain name.
        if (!reader.isConfigured()) return null

        val expressions = arrayListOf<AuthModelExpression>()

        // Each nextModelExpressions call takes a matcher call and its permission call from the
        // shared iterator. Calls it has already taken are never revisited, even when the pair
        // cannot be parsed and yields an empty list.
        val methodsIterator = reader.innerMethodCalls().iterator()
        while (methodsIterator.hasNext()) {
            expressions.addAll(methodsIterator.nextModelExpressions())
        }

        val anyRequestIsPresent = expressions.any { it.pathsMatchingBuilder is PathsMatchingBuilder.AllRequests }
        // When no anyRequest rule was read, an implicit rule that any request must be
        // authenticated is appended. It is tied to the chain's last call so it still has a source
        // location.
        if (!anyRequestIsPresent) {
            val pathsMatchingBuilder = PathsMatchingBuilder.AllRequests(negate = false)
            val permissionsBuilder = PermissionsBuilder(PermissionScope.Authenticated, emptyList())

            val lastExpression = AuthModelExpression(pathsMatchingBuilder, permissionsBuilder, reader.lastMethodCall()?.sourcePsi)
            expressions.add(lastExpression)
        }

        return AuthorizeRequestsModel(expressions).also { model ->
            model.psiElement = reader.lastMethodCall()?.sourcePsi
        }
    }

    /**
     * This is the same rule as the implicit one above, but it has no source element; it is used
     * for the DEFAULT source.
     */
    private fun initModel(): AuthorizeRequestsModel {
        val expressions = listOf(
            AuthModelExpression(PathsMatchingBuilder.AllRequests(negate = false), PermissionsBuilder(PermissionScope.Authenticated, emptyList()))
        )
        return AuthorizeRequestsModel(expressions)
    }

    /**
     * This matches on the call's method name only, so it returns null for calls that are not
     * request matchers, such as permission calls.
     */
    private fun requestMatcher(call: UCallExpression): Matcher? {
        return Matcher.values().find {
            it.builderMethodName == call.methodIdentifier?.name
        }
    }

    private fun Iterator<UCallExpression>.nextModelExpressions(): List<AuthModelExpression> {
        val requestMatcherCall = next()
        // A call that is not a matcher has already been consumed by next(), so the following
        // iteration starts at the call after it.
        var matcher = requestMatcher(requestMatcherCall) ?: return emptyList()

        var (requestMethod, paths) = when (matcher) {
            Matcher.All -> RequestMethod.All to emptyList()
            // The dispatcher-type enum lives in the jakarta namespace on Boot 3 and in javax
            // otherwise.
            Matcher.DispatcherType -> requestMatcherCall.parseRequestMethodAndValues(
                if (SpringUtil.isBoot3(project)) "jakarta.servlet.DispatcherType" else "javax.servlet.DispatcherType")
                ?: return emptyList()
            else -> requestMatcherCall.parseRequestMethodAndValues("java.lang.String")
                ?: return emptyList()
        }

        // A matcher with no following call produces no expression.
        if (!hasNext()) return emptyList()
        var permissionCall = next()
        // not() is a prefix modifier: the real permission call is the one after it, and isNot
        // negates the path matcher.
        val isNot = permissionCall.methodIdentifier?.name == "not"
        if (isNot) {
            if (!hasNext()) return emptyList()
            permissionCall = next()
        }

        // Arguments whose value cannot be resolved are skipped without notice.
        val argumentValues = permissionCall.valueArguments
            .mapNotNull { it.sourcePsi?.resolvedValue()?.toString() }

        val permissionBuilderName = permissionCall.methodIdentifier?.name ?: return emptyList()
        // Either name selects the scope, so a single-parameter alternative name maps to the same
        // PermissionScope.
        val permissionScope = PermissionScope.values().find {
            it.builderMethodName == permissionBuilderName ||
                    it.singleParamMethodAltName == permissionBuilderName
        } ?: return emptyList()

        val permissionScopeVsValues = arrayListOf<Pair<PermissionScope, List<String>>>()
        // Authorities are split with isRole. For example, two role-like values and one plain value
        // give a Roles expression (values converted by authorityToRole) and an Authorities
        // expression, both sharing the same path matcher.
        if (permissionScope == PermissionScope.Authorities) {
            argumentValues.groupBy { it.isRole() }
                .forEach { (isRole, values) ->
                    if (isRole) {
                        permissionScopeVsValues.add(PermissionScope.Roles to values.map { it.authorityToRole() })
                    } else {
                        permissionScopeVsValues.add(PermissionScope.Authorities to values)
                    }
                }
        } else {
            permissionScopeVsValues.add(permissionScope to argumentValues)
        }

        return permissionScopeVsValues.map { values ->
            val pathsMatchingBuilder = when (matcher) {
                Matcher.Ant, Matcher.MVC, Matcher.Regex -> {
                    PathsMatchingBuilder.WithPatterns(matcher, isNot, requestMethod, paths)
                }
                Matcher.DispatcherType -> {
                    val dispatcherTypes = paths.mapNotNull { value -> DispatcherType.values().find { it.text == value } }
                    PathsMatchingBuilder.DispatcherTypes(matcher, isNot, requestMethod, dispatcherTypes)
                }
                Matcher.All -> {
                    PathsMatchingBuilder.AllRequests(isNot)
                }
                Matcher.Request -> {
                    PathsMatchingBuilder.RequestMatcher(requestMethod, paths)
                }
            }

            // Only Roles, Authorities and IpAddresses keep their argument values; every other
            // scope is built with an empty value list.
            val permissionsBuilder = when (values.first) {
                PermissionScope.Roles, PermissionScope.Authorities, PermissionScope.IpAddresses -> PermissionsBuilder(values.first, values.second)
                else -> PermissionsBuilder(permissionScope, emptyList())
            }
            // The source element is the matcher call's receiver rather than the call itself.
            AuthModelExpression(pathsMatchingBuilder, permissionsBuilder, requestMatcherCall.receiver?.sourcePsi)
        }
    }

    /**
     * The HTTP method is taken from an enum constant, then a field name, then a resolved value. It
     * must equal some RequestMethod's text, or the result is null.
     */
    private fun UExpression.requestMethod(): RequestMethod? {
        val requestMethod = asPsiEnumConst()
            ?: asPsiField()?.javaPsi?.name
            ?: sourcePsi?.resolvedValue()
            ?: return null
        return RequestMethod.values().find { it.text == requestMethod }
    }

    private fun UCallExpression.parseRequestMethodAndValues(paramType: String): Pair<RequestMethod, List<String>>? {

        // method with 1 parameter
        val method = resolve().toUElement(UMethod::class.java) ?: return null
        // Single-parameter overloads take either an HttpMethod alone or a vararg of paramType, and
        // they are checked in that order.
        if (method.uastParameters.size == 1) {
            val singleParam = method.uastParameters.firstOrNull() ?: return null

            // single HttpMethod parameter
            val httMethodClass by project.libraryClass("org.springframework.http.HttpMethod")
            val httpMethodType = httMethodClass?.toPsiType()
            // An HttpMethod-only call applies to every path of that method, so the pattern list is
            // empty.
            if (httpMethodType != null && singleParam.typeReference!!.type.isAssignableFrom(httpMethodType)) {
                // http method is first and only parameter

                val requestMethodExpr = getArgumentForParameter(0) ?: return null
                val requestMethod = requestMethodExpr.requestMethod() ?: return null

                return requestMethod to emptyList()
            }

            // String varArg
            val stringPsiClass by project.libraryClass(paramType)
            val stringArrayType = stringPsiClass?.toPsiType()?.varArgType() ?: return null
            // A vararg of paramType means any HTTP method; arguments that do not resolve to a
            // String are dropped.
            if (singleParam.typeReference!!.type.isAssignableFrom(stringArrayType)) {
                // string vararg is first and only parameter

                val patterns = valueArguments
                    .mapNotNull { it.sourcePsi?.resolvedValue() as? String }
                return RequestMethod.All to patterns
            }
            return null
        }

        // http method + varArg generic type
        if (method.uastParameters.size == 2) {
            // In the two-parameter overload the first argument is the HTTP method and all
            // remaining arguments are patterns.
            val requestMethodExpr = getArgumentForParameter(0) ?: return null
            val requestMethod = requestMethodExpr.requestMethod() ?: return null

            // The slice skips the method argument, so a call with a method and three patterns
            // keeps indices 1 to 3, giving three patterns.
            val patterns = valueArguments
                .slice(1 until valueArguments.size)
                .mapNotNull { it.sourcePsi?.resolvedValue() as? String }
            return requestMethod to patterns
        }

        // Other parameter counts are not recognised, so the caller drops this matcher.
        return null
    }

}
