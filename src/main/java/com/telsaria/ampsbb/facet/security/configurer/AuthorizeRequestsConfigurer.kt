/*
 * Rewrites the request authorization chain in the given method from an AuthorizeRequestsModel,
 * after writing a securityMatcher when one is set. The call is named authorizeHttpRequests on Boot
 * 3 and authorizeRequests otherwise. The existing call is found through securityReader or else
 * created, and then its text is replaced with the chain that AuthorizeRequestsCodeBuilder
 * produces, or the call is deleted when that chain is empty. doConfigure does nothing.
 */
package com.telsaria.ampsbb.facet.security.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.dialog.requests.AuthorizeRequestsModel
import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.components.service
import com.intellij.psi.PsiExpressionStatement
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.getUCallExpression
import org.jetbrains.uast.toUElement
import org.jetbrains.uast.toUElementOfType

class AuthorizeRequestsConfigurer(model: SpringSecurityConfigurationModel,
                                  hModule: HModule,
                                  parent: SecurityConfigurer? = null
) : SecurityConfigurationConfigurer(model, hModule, parent), HttpSecurityBuilder<AuthorizeRequestsModel> {

    override fun doConfigure() {

    }

    override fun buildHttpSecurity(uMethod: UMethod, models: Collection<*>) {
        // Only the first element is read; an empty collection or a wrong type throws.
        val model = models.first() as AuthorizeRequestsModel
        val service = project.service<SecurityService>()

        // An empty matcher writes no securityMatcher call at all.
        if(model.securityMatcher.isNotEmpty()) {
            service.securityWriter(uMethod,"securityMatcher") {
                writeQuoted { model.securityMatcher }
            }
        }

        // This one name is used to read the call, create it and build its replacement text, so all
        // three follow the Boot version.
        val httpRequestsConfig = if (SpringUtil.isBoot3(project)) "authorizeHttpRequests" else "authorizeRequests"

        service.securityWriter(uMethod, httpRequestsConfig) {
            var existingExpr: UExpression? = null
            // Takes the existing call, if any, so it is rewritten in place rather than
            // created again.
            service.securityReader(uMethod, httpRequestsConfig) {
                existingExpr = lastMethodCall()
            }
            val authorizeRequestsExpr: UCallExpression = if (existingExpr != null) {
                val writtenExpr = existingExpr
                // The existing element may be the call itself, a qualified chain or a whole
                // statement, so each shape is unwrapped down to the call.
                when (writtenExpr) {
                    is UCallExpression -> writtenExpr
                    is UQualifiedReferenceExpression -> writtenExpr.selector as? UCallExpression
                    else -> {
                        (writtenExpr?.javaPsi as? PsiExpressionStatement)
                            ?.expression
                            ?.toUElementOfType<UCallExpression>()
                    }
                }
            } else {
                val createdExpr = createConfiguration().toUElement()
                (createdExpr as? UCallExpression) ?: createdExpr?.getUCallExpression()
            } ?: return@securityWriter
            // The Boot check runs again here and must give the same answer as above for the name
            // and the segments to match.
            val newConfig = AuthorizeRequestsCodeBuilder().build(model, SpringUtil.isBoot3(project))
            val isEmptyConfig = newConfig.isEmpty()
            // A call with arguments is treated as the lambda form; a call without them is treated
            // as the chained form.
            if (authorizeRequestsExpr.valueArguments.isNotEmpty()) {
                val lambda = authorizeRequestsExpr.getArgumentForParameter(0)
                // An empty chain deletes the call in either form.
                if (isEmptyConfig) {
                    delete(authorizeRequestsExpr)
                } else {
                    // The nearest qualified expression enclosing the lambda argument is replaced,
                    // giving for example authorizeRequests -> authorizeRequests followed by the
                    // chain; with no such expression nothing changes.
                    lambda?.getParentOfType<UQualifiedReferenceExpression>(strict = true)?.let { expr ->
                        replaceWithLambda(expr, "$httpRequestsConfig -> $httpRequestsConfig$newConfig")
                    }
                }
            } else {
                if (isEmptyConfig) {
                    delete(authorizeRequestsExpr)
                } else {
                    // The chain is appended straight after the empty call, for example
                    // authorizeRequests() then a new line per matcher.
                    replaceText(authorizeRequestsExpr, "$httpRequestsConfig()$newConfig")
                }
            }
        }

    }

}
