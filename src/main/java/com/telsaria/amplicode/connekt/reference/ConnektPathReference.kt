/*
 * Poly reference from a Connekt request URL string to the controller endpoints it may target, so
 * one string can resolve to several declarations.
 */
package com.telsaria.amplicode.connekt.reference

import com.telsaria.ampsbb.service.EndpointsService
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.ResolveResult
import com.intellij.psi.search.GlobalSearchScopes
import io.amplicode.connekt.intellij.reference.RequestInfo
import org.jetbrains.kotlin.psi.KtStringTemplateExpression

class ConnektPathReference(element: KtStringTemplateExpression, private val requestInfo: RequestInfo) :
    PsiReferenceBase.Poly<KtStringTemplateExpression>(element) {
    private val project = element.project

    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
        val endpointsService = EndpointsService.getInstance(project)
        // Endpoints are collected again from the project's production scope on every resolve and
        // kept only if RequestEndpointMatcher accepts them. Endpoints without a PSI element are
        // dropped rather than producing empty results.
        val endpoints = endpointsService.collectEndpoints(GlobalSearchScopes.projectProductionScope(project))

        return endpoints
            .filter { RequestEndpointMatcher.isRequestForEndpoint(requestInfo, it) }
            .mapNotNull { it.psiElement }
            .map { PsiElementResolveResult(it) }
            .toTypedArray()
    }
}
