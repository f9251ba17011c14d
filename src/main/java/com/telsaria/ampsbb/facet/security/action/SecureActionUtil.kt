/*
 * Builds Spring Security authorization rules from secured endpoint data and opens the dialogs that
 * write roles or request rules into source. prepareModel turns endpoint URLs, HTTP methods and
 * authorities into a single rule wrapped in an AuthorizeRequestsModel. showSecurityDialog picks a
 * web security configuration class, lets the user edit a given model, and merges the result with
 * the rules already read from that class. SecurityConfigurer then writes the merged model.
 * showSecuredDialog instead writes the chosen authority values onto one element as bean roles,
 * inside a write command.
 */
package com.telsaria.ampsbb.facet.security.action

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.facet.security.dialog.providers.AuthorizeRequestsProvider
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.facet.security.dialog.requests.AuthModelExpression
import com.telsaria.ampsbb.facet.security.dialog.requests.AuthorizeRequestsModel
import com.telsaria.ampsbb.facet.security.dialog.requests.Matcher
import com.telsaria.ampsbb.facet.security.dialog.requests.PathsMatchingBuilder
import com.telsaria.ampsbb.facet.security.dialog.requests.PermissionScope
import com.telsaria.ampsbb.facet.security.dialog.requests.PermissionsBuilder
import com.telsaria.ampsbb.facet.security.dialog.requests.RequestMethod
import com.telsaria.ampsbb.facet.security.dialog.requests.SingleAuthorizeRequestModel
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.service.security.EndpointSecuredElementInfo
import com.telsaria.ampsbb.service.security.SecuredElementInfo
import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiModifierListOwner

fun prepareModel(
    isBoot3: Boolean,
    endpointInfo: List<EndpointSecuredElementInfo>,
    isGroupUrl: Boolean
): AuthorizeRequestsModel {
    // Paths keep the endpoint order and are not deduplicated, and each path is turned into a
    // wildcard pattern by toWildcard.
    val paths = endpointInfo
        .map { it.endpointInfo.fullUrl() }
        .map { toWildcard(it, isGroupUrl) }
    val methods = endpointInfo
        .flatMap { it.endpointInfo.method }
        .distinct()
    // A single shared HTTP method is kept, otherwise the rule applies to all methods
    val authorizationExpressionMethod = methods
        .takeIf { it.size == 1 }
        ?.let { RequestMethod.values().firstOrNull { rm -> rm.text == it[0].name } } ?: RequestMethod.All
    val authorities = endpointInfo.flatMap { it.authorities }
    // Only the scope of the last authority decides how permissions are built: Roles or Authorities
    // collect every value of that scope across all endpoints, and any other scope gets an empty
    // value list.
    val permissionScope = authorities.lastOrNull()?.permissionScope
    val permissionsBuilder = when (permissionScope) {
        PermissionScope.Roles, PermissionScope.Authorities -> permissionsBuilderFor(endpointInfo, permissionScope)
        // A null scope means no endpoint has any authority, so this yields a Roles builder whose
        // value list is empty.
        null -> permissionsBuilderFor(endpointInfo, PermissionScope.Roles)
        else -> PermissionsBuilder(permissionScope, emptyList())
    }
    return SingleAuthorizeRequestModel(
        modelExpression(
            isBoot3,
            authorizationExpressionMethod,
            paths,
            permissionsBuilder
        )
    )
}

/**
 * Both callers pass a non-null scope, so the !! cannot throw on these paths. Authorities of a
 * different scope are filtered out before their values are flattened.
 */
private fun permissionsBuilderFor(
    endpointInfo: List<EndpointSecuredElementInfo>,
    permissionScope: PermissionScope?
) = PermissionsBuilder(
    permissionScope!!,
    endpointInfo
        .flatMap { it.authorities }
        .filter { it.permissionScope == permissionScope }
        .flatMap { it.value }
)

/**
 * isBoot3 picks the matcher form: a RequestMatcher builder when true, and Ant patterns with the
 * method and paths when false.
 */
fun modelExpression(
    isBoot3: Boolean,
    requestMethod: RequestMethod,
    paths: List<String>,
    permissionsBuilder: PermissionsBuilder
): AuthModelExpression = if (isBoot3) {
    AuthModelExpression(
        PathsMatchingBuilder.RequestMatcher(requestMethod, paths),
        permissionsBuilder
    )
} else {
    AuthModelExpression(
        PathsMatchingBuilder.WithPatterns(Matcher.Ant, false, requestMethod, paths),
        permissionsBuilder
    )
}

private fun toWildcard(rawUrl: String, isWildcardUrl: Boolean): String {
    var url = replaceParamToWildCard(rawUrl)
    if (isWildcardUrl) {
        if (url.endsWith("/").not()) url += "/"
        url += "**"
    }
    return url
}

// Replaces path variables such as {id} with a single-segment wildcard
private fun replaceParamToWildCard(rawUrl: String) : String {
    val regex = "(\\{[^\\/]+\\})".toRegex()
    return rawUrl.replace(regex, "*")
}

fun showSecuredDialog(
    project: Project,
    psiOwner: PsiModifierListOwner,
    securedElementInfo: SecuredElementInfo
) {
    val dialog = AddSecuredDialog(project, securedElementInfo)
    // Nothing is written if the dialog is cancelled. Roles are set only when BeanWriter returns an
    // instance for the element, and the write action wraps the change so the source can be edited.
    if (dialog.showAndGet()) {
        val authority = dialog.authorities()
        WriteCommandAction.runWriteCommandAction(project) {
            BeanWriter.getInstance(psiOwner)?.setBeanRoles(psiOwner, authority.value)
        }
    }
}

fun showSecurityDialog(
    project: Project,
    module: Module,
    model : AuthorizeRequestsModel
) {
    if (JpaSectionUtils.needToShowDialog(project)) {
        return
    }
    val provider = SecurityConfigurationProvider.provider(project, AuthorizeRequestsProvider::class.java)
    val service: SecurityService =
        project.service<SecurityService>()
    val securityConfigurations = service.collectWebSecurityConfigurations(module)
    // Prefers the first configuration class from which the provider can read a model, then falls
    // back to the first class found. The result is null when the module has none.
    val existsConfigurationClass = securityConfigurations.firstOrNull {
        provider.modelReader().readModel(module, it) != null
    } ?: securityConfigurations.firstOrNull()
    var existingClassInfo: ClassInfo? = existsConfigurationClass?.let { ExistingClassInfo(it) }
    val securityConfigurationContext =
        SecurityConfigurationContext(
            project,
            module,
            provider,
            ConfigurationPresentation.Scope.INSPECTOR,
            classInfo = existingClassInfo
        )
    securityConfigurationContext.model = model
    val configurable = provider.configurable(securityConfigurationContext)
    // The last argument is true only when the provider requires a configuration class and none was
    // found; in that same case the class is taken from the dialog after OK.
    val dialog = SecurityConfigurationDialog(
        project,
        configurable,
        securityConfigurationContext,
        provider.isConfigurationClassRequired() && existingClassInfo == null
    )
    if (dialog.showAndGet()) {
        if (provider.isConfigurationClassRequired() && existingClassInfo == null) {
            existingClassInfo = dialog.classInfo.get()
        }
        val configurationModel: SpringSecurityConfigurationModel = SpringSecurityConfigurationModel(securityConfigurationContext)
        configurationModel.configurationContext.classInfo = existingClassInfo
        var securityModel = dialog.configurable.model
        // The merge runs only for an ExistingClassInfo. Any other ClassInfo keeps just the
        // dialog's model.
        val psiClass = (existingClassInfo as? ExistingClassInfo)?.psiClass
        if (psiClass != null) {
            // Keep existing rules that the new ones don't override, then append the new ones
            val existModel = provider.modelReader().readModel(module, psiClass)
            val expressions = mutableListOf<AuthModelExpression>()
            // A model that is not an AuthorizeRequestsModel contributes no expressions to the
            // merge, and the merged result replaces it.
            val modelExpressions = (securityModel as? AuthorizeRequestsModel)?.expressions ?: emptyList()
            if (existModel != null) {
                existModel.expressions.forEach {
                    // Example: an existing rule on ["/a","/b"] GET and a new rule on ["/a"] GET do
                    // not match, because the new paths lack "/b", so the existing rule is kept. A
                    // new rule on ["/a","/b","/c"] GET would drop it.
                    if (modelExpressions.none { expr -> expr.isSame(it) })
                        expressions.add(it)
                }
            }
            expressions.addAll(modelExpressions)
            securityModel = AuthorizeRequestsModel(expressions)
        }
        configurationModel.securityModels = listOf(securityModel)
        val securityConfigurer = SecurityConfigurer(configurationModel, HModule.of(module))
        securityConfigurer.configure()
    }
}

/**
 * Builders without patterns report [null], so two such expressions always pass the
 * path-containment check in isSame.
 */
private val AuthModelExpression.paths : List<String?>
    get() = when (val pathsMatchingBuilder = pathsMatchingBuilder) {
        is PathsMatchingBuilder.WithPatterns -> pathsMatchingBuilder.patterns
        else -> listOf(null)
    }

/**
 * The receiver is the new rule and other is the existing one. It matches when the receiver's paths
 * include all of other's paths and the matcher kinds agree as checked below.
 */
private fun AuthModelExpression.isSame(other: AuthModelExpression) : Boolean {
    if (this.paths.containsAll(other.paths).not()) return false
    return when (val pathsMatchingBuilder = pathsMatchingBuilder) {
        is PathsMatchingBuilder.WithPatterns -> {
            pathsMatchingBuilder.requestMethod == (other.pathsMatchingBuilder as? PathsMatchingBuilder.WithPatterns)?.requestMethod
        }
        is PathsMatchingBuilder.DispatcherTypes -> {
            pathsMatchingBuilder.requestMethod == (other.pathsMatchingBuilder as? PathsMatchingBuilder.WithPatterns)?.requestMethod
        }
        is PathsMatchingBuilder.AllRequests -> {
            // An AllRequests rule only matches another AllRequests rule, whatever its permissions.
            other.pathsMatchingBuilder is PathsMatchingBuilder.AllRequests
        }
    }
}
