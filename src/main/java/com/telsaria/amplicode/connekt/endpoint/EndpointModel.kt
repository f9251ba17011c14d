/*
 * Builds an EndpointModel, made of a request mapping, its endpoint parameters and a search scope,
 * either from an EndpointInfo or from an annotated PSI declaration, reading PSI inside read
 * actions. The model then drives a live template in a Connekt script. Host names come from all
 * ConnektHostNameSuggester extensions, and the context path comes from Spring property sources,
 * both looked up within the model's scope, so the scope decides which suggestions appear.
 */
package com.telsaria.amplicode.connekt.endpoint

import com.telsaria.ampsbb.model.spring.controller.EndpointParam
import com.telsaria.ampsbb.model.spring.controller.RequestMapping
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampjpb.backend.props.SpringPropertiesConfiguration
import com.telsaria.amplicode.connekt.scratch.AmplicodeSpringConnektScratchService
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.RequestMappingUtils
import com.telsaria.ampsbb.service.security.EndpointInfo
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiParameterListOwner
import com.intellij.psi.search.GlobalSearchScopeUtil
import io.amplicode.connekt.intellij.script.ConnektScript
import io.amplicode.connekt.intellij.script.startTemplate
import io.amplicode.connekt.intellij.template.ConnektHostNameSuggester
import io.amplicode.connekt.intellij.template.buildTemplate

data class EndpointModel(
    val requestMapping: RequestMapping,
    val endpointParams: List<EndpointParam>,
    val requestMappingUsageScope: GlobalSearchScope
)

suspend fun EndpointInfo.toEndpointModel(project: Project): EndpointModel {
    /**
     * Throws IllegalArgumentException when the info has no request mapping, so callers must pass
     * mapped endpoints.
     */
    val requestMapping = requireNotNull(requestMapping)
    
    /**
     * Parameters load only when the element is a method; otherwise this is null and becomes an
     * empty list at the return.
     */
    val endpointParams = (psiElement as? PsiMethod)?.let {
        readAction {
            ControllerParser.getInstance(project).loadEndpointParameters(it)
        }
    }
    
    /**
     * A non-method element falls back to the whole project scope, which widens host and property
     * lookups.
     */
    val requestMappingUsageScope = (psiElement as? PsiMethod)?.let { 
        GlobalSearchScopeUtil.toGlobalSearchScope(it.useScope, project)
    } ?: GlobalSearchScope.allScope(project)
    
    return EndpointModel(requestMapping, endpointParams ?: emptyList(), requestMappingUsageScope)
}

/**
 * Returns null when no request mapping can be parsed, unlike toEndpointModel, which throws in that
 * case.
 */
suspend fun PsiModifierListOwner.parseRequestInfo(): EndpointModel? {
    val psiModifierListOwner = this
    val project = psiModifierListOwner.project

    val requestMapping = readAction { 
        RequestMappingUtils.parseRequestMapping(psiModifierListOwner)
    } ?: return null

    // Declarations without a parameter list, such as classes, get no parameters.
    val endpointParams = if (psiModifierListOwner is PsiParameterListOwner) {
        readAction {
            ControllerParser.getInstance(project).loadEndpointParameters(psiModifierListOwner)
        }
    }
    else emptyList()
    // There is no all-scope fallback here; the declaration's own use scope is always taken.
    val requestMappingUsageScope = GlobalSearchScopeUtil.toGlobalSearchScope(psiModifierListOwner.useScope, project)
    return EndpointModel(requestMapping, endpointParams, requestMappingUsageScope)
}

fun EndpointModel.startTemplateInScratchFile(project: Project) {
    // Templates from this path always open in the project's generated-requests scratch file.
    val scratchFile = AmplicodeSpringConnektScratchService.getInstance(project).generatedRequestsScratchFile
    scratchFile.startTemplate(this)
}

fun ConnektScript.startTemplate(endpointModel: EndpointModel) {
    val script = this
    val endpoint = endpointModel.requestMapping
    val endpointParams = endpointModel.endpointParams
    val requestMappingUsageScope = endpointModel.requestMappingUsageScope
    val hostNames = runReadAction {
        // Results from every provider are concatenated in extension order, and duplicates are
        // kept.
        ConnektHostNameSuggester.EP.extensions.flatMap { provider ->
            provider.provideHostNames(script, requestMappingUsageScope)
        }
    }

    // Sources without the key are skipped and the first match wins; contextPath stays null when
    // none defines it.
    val contextPath: String? = runReadAction {
        SpringPropertiesConfiguration.getInstance(project).loadPropertySourcesFromScope(
            requestMappingUsageScope, requestMappingUsageScope
        ).asSequence().mapNotNull {
            it.findProperty("server.servlet.context-path")
        }.map {
            it.value
        }.firstOrNull()
    }

    // The hosts and context path gathered above are combined with the mapping into a template
    // model, then built into a template for this script.
    val templateModel = RequestTemplateModelFactory.getInstance(project)
        .createRequestTemplateModel(endpoint, endpointParams, hostNames, contextPath)
        .buildTemplate(project)
    script.startTemplate(templateModel)
}
