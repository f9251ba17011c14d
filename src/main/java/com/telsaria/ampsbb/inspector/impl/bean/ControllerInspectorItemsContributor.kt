/*
 * Builds the inspector table for Spring controllers: request mapping, cross-origin and, for
 * methods, caching and endpoint-parameter groups, followed by security and general bean items. The
 * contributor checks for the Controller stereotype and then calls the shared builder functions in
 * a fixed order, and that order is the order of groups in the table. contributeControllerItems
 * accepts any annotation-holder model; method models also get async and parameter items, and
 * PsiMethod holders get caching. Parameter subgroups are built from ControllerParser's parsed
 * endpoint parameters, with each subgroup's items chosen by the parameter's subtype and its
 * temporal, number and validation traits.
 */
package com.telsaria.ampsbb.inspector.impl.bean

import com.telsaria.ampjpb.util.SpringAnnotationUtil
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.model.spring.BeanParser
import com.intellij.openapi.project.Project
import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.inspector.dsl.PTableGroupConfigurer
import com.telsaria.ampsbb.inspector.impl.bean.controller.ClassRequestMappingConsumesItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.ClassRequestMappingHeadersItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.ClassRequestMappingMethodItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.ClassRequestMappingNameItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.ClassRequestMappingParamsItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.ClassRequestMappingPathItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.ClassRequestMappingProducesItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.ResponseStatusItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.cache.CacheCachePrivateItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.cache.CacheCachePublicItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.cache.CacheEnableItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.cache.CacheImmutableItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.cache.CacheMaxAgeItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.cache.CacheMustRevalidateItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.cache.CacheNoCacheItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.cache.CacheNoStoreItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.cache.CacheNoTransformItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.cache.CacheProxyRevalidateItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.cache.CacheSharedCacheMaxAgeItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.cache.CacheStaleIfErrorItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.cache.CacheStaleWhileRevalidateItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.crossorigin.CrossOriginAllowCredentialsItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.crossorigin.CrossOriginAllowedHeadersItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.crossorigin.CrossOriginEnableItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.crossorigin.CrossOriginExposedHeadersItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.crossorigin.CrossOriginMaxAgeItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.crossorigin.CrossOriginMethodItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.crossorigin.CrossOriginPatternsItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.crossorigin.CrossOriginValuesItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.param.EndpointParamRequiredItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.param.NameParamItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.param.NumberParamPatternItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.param.NumberStyleItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.param.RequestHeaderInspectorItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.param.RequestParamDefaultItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.param.RequestParamTypeItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.param.RequestParamValidateItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.param.TemporalParamFallbackPatternsItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.param.TemporalParamIsoItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.param.TemporalParamPatternItem
import com.telsaria.ampsbb.inspector.impl.bean.controller.param.wizard.RequestParameterProviderHolder
import com.telsaria.ampsbb.inspector.impl.bean.controller.param.wizard.ReservedControllerParamWizard
import com.telsaria.ampsbb.inspector.impl.bean.method.BeanMethodInspectorModel
import com.telsaria.ampsbb.inspector.impl.bean.method.item.BeanMethodAsyncItem
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.EndpointParam
import com.telsaria.ampsbb.model.spring.controller.EndpointParam.ClassVariable
import com.telsaria.ampsbb.model.spring.controller.EndpointParam.ModelAttribute
import com.telsaria.ampsbb.model.spring.controller.EndpointParam.ModelVariable
import com.telsaria.ampsbb.model.spring.controller.EndpointParam.RequestBody
import com.telsaria.ampsbb.model.spring.controller.EndpointParam.RequestHeaderVariable
import com.telsaria.ampsbb.model.spring.controller.EndpointParam.RequestParam
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiMethod
import com.intellij.util.containers.orNull

class ControllerInspectorItemsContributor(private val project: Project) : SpringComponentInspectorItemsContributor {

    val beanParser: BeanParser = BeanParser.getInstance(project)

    override fun PTableItemsContainer.contribute(model: SpringComponentInspectorModel) {
        // Inheritance counts here, so a subclass of a @Controller class qualifies. A null psiClass
        // yields false and nothing is added.
        val controller = model.psiClass?.let {
            SpringAnnotationUtil.isAnnotatedByInheritance(it, "org.springframework.stereotype.Controller")
        } == true
        if (!controller) {
            return
        }

        // Display order: controller groups, then security, then general bean items.
        // contributeBeanGeneralItems opens the general group collapsed for controllers unless they
        // are also services.
        contributeControllerItems(model)
        contributeSecurityItems(model)
        contributeBeanGeneralItems(model)
    }
}

fun PTableItemsContainer.contributeControllerItems(model: SpringAnnotationHolderInspectorModel) {
    // Without a project the function adds nothing at all, not even the cross-origin or caching
    // groups.
    val project = model.project ?: return
    group(SpringBundle.message("request.mapping")) {
        item(ClassRequestMappingPathItem(model))

        // One item per RequestMethod constant, so this subgroup follows that enum's entries in
        // their declared order.
        group(SpringBundle.message("methods"), false) {
            RequestMethod.values().forEach {
                item(ClassRequestMappingMethodItem(model, it))
            }
        }

        item(ClassRequestMappingNameItem(project, model))
        item(ClassRequestMappingConsumesItem(model))
        item(ClassRequestMappingProducesItem(model))
        item(ClassRequestMappingHeadersItem(model))
        item(ClassRequestMappingParamsItem(model))
        item(ResponseStatusItem(model))

        // Only method-level models get the async item and the parameter list. Class-level models
        // stop after ResponseStatusItem.
        if (model is BeanMethodInspectorModel) {
            item(BeanMethodAsyncItem(model))
            contributeParameters(model)
        }
    }

    val annotationHolder = model.annotationHolder
    group(SpringBundle.message("cross.origin"), false) {
        item(CrossOriginEnableItem(model))
        // The enable item is always listed. The detail items appear only when the holder already
        // carries @CrossOrigin, and a null holder has no annotation either. return@group leaves
        // only this group's builder, so the code after the group still runs.
        val crossOriginAnnotation = annotationHolder?.getAnnotation("org.springframework.web.bind.annotation.CrossOrigin") ?: return@group
        item(CrossOriginValuesItem(model))
        item(CrossOriginPatternsItem(model))
        item(CrossOriginAllowedHeadersItem(model))
        item(CrossOriginExposedHeadersItem(model))

        group(SpringBundle.message("methods"), false) {
            RequestMethod.values().forEach {
                item(CrossOriginMethodItem(model, it))
            }
        }

        item(CrossOriginAllowCredentialsItem(model))
        item(CrossOriginMaxAgeItem(model))
    }

    // Caching is offered only for methods. A class holder or a null holder ends here, and the
    // smart cast lets annotationHolder be passed as a PsiMethod below.
    if (annotationHolder !is PsiMethod) {
        return
    }

    @Suppress("UnstableApiUsage")
    group("Caching", false) {
        item(CacheEnableItem(model))

        // Same gating as cross-origin: the detail items appear only when ControllerParser finds a
        // caching call for this method. A null result leaves the group with just the enable item.
        ControllerParser.getInstance(project).getCachingAddingMethodCall(annotationHolder) ?: return@group
        item(CacheMaxAgeItem(model))
        item(CacheSharedCacheMaxAgeItem(model))
        item(CacheNoCacheItem(model))
        item(CacheNoStoreItem(model))
        item(CacheMustRevalidateItem(model))
        item(CacheNoTransformItem(model))
        item(CacheCachePublicItem(model))
        item(CacheCachePrivateItem(model))
        item(CacheProxyRevalidateItem(model))
        item(CacheStaleWhileRevalidateItem(model))
        item(CacheStaleIfErrorItem(model))
        item(CacheImmutableItem(model))
    }
}

/**
 * Both project and PsiMethod are needed. If either is missing, the parameter group is left out,
 * while the rest of the request mapping group remains.
 */
private fun PTableGroupConfigurer.contributeParameters(model: BeanMethodInspectorModel) {
    val project = model.project ?: return
    val psiMethod = model.psiMethod ?: return

    group(SpringBundle.message("endpoint.params")) {
        // The create action opens the wizard. Writes happen only when the dialog is confirmed, and
        // they run inside one write command, so the added parameters form a single undoable
        // action. Selected entries that are not RequestParameterProviderHolder are ignored.
        withCreateAction(SpringBundle.message("add.argument")) {
            val wizard = ReservedControllerParamWizard(project, psiMethod)
            if (wizard.showAndGet()) {
                WriteCommandAction.runWriteCommandAction(project) {
                    wizard.selectedItems
                        .filterIsInstance<RequestParameterProviderHolder>()
                        .forEach { it.parameterProvider.write(psiMethod) }
                }
            }
        }

        // Reserved variables never get a row. Every other parsed parameter gets its own collapsed
        // subgroup, named after the parameter and listed in the order the parser returns.
        ControllerParser.getInstance(project)
            .loadEndpointParameters(psiMethod)
            .filter { it !is EndpointParam.ReservedVariable }
            .forEach { contributeParameter(model, it) }
    }
}

private fun PTableItemsContainer.contributeParameter(model: BeanMethodInspectorModel, parameter: EndpointParam) {
    group(parameter.name, false) {
        // ModelVariable parameters skip the type, name, required, format and default items, and
        // can show at most the validate item below.
        if (parameter !is ModelVariable) {
            item(RequestParamTypeItem(model, parameter))
            // Header parameters use a header-specific name item in place of NameParamItem.
            if (parameter is RequestHeaderVariable) {
                item(RequestHeaderInspectorItem(model, parameter))
            } else {
                item(NameParamItem(model, parameter))
            }

            // Every parameter kind except ModelAttribute offers the required flag.
            if (parameter !is ModelAttribute) {
                item(EndpointParamRequiredItem(model, parameter))
            }
            
            // The temporal and number checks are independent, so a parameter that reports both
            // gets both format subgroups.
            if (parameter.isTemporal) {
                group("Date Format", false) {
                    item(TemporalParamIsoItem(model, parameter))
                    item(TemporalParamPatternItem(model, parameter))
                    item(TemporalParamFallbackPatternsItem(model, parameter))
                }
            }

            if (parameter.isNumber) {
                group("Number Format", false) {
                    item(NumberStyleItem(model, parameter))
                    item(NumberParamPatternItem(model, parameter))
                }
            }

            // Only RequestParam gets a default value item.
            if (parameter is RequestParam) {
                item(RequestParamDefaultItem(model, parameter))
            }
        }

        // This check sits outside the ModelVariable test, so a ModelVariable can still show the
        // validate item.
        if (parameter.isValidatable(model)) {
            item(RequestParamValidateItem(model, parameter))
        }
    }
}

/**
 * True only for RequestBody, ClassVariable and ModelVariable, and only when the project check
 * passes. For example, a RequestParam is never validatable, and a RequestBody is validatable only
 * where the Valid annotation class resolves.
 */
private fun EndpointParam.isValidatable(model: BeanMethodInspectorModel): Boolean =
    isValidationProject(model) && when (this) {
        is RequestBody, is ClassVariable, is ModelVariable -> true
        else -> false
    }

private fun isValidationProject(model: BeanMethodInspectorModel): Boolean {
    val project = model.project ?: return false
    val psiMethod = model.psiMethod ?: return false
    // Looks up JavaEeClasses.Validation.Valid in the method's module. An empty Optional becomes
    // null through orNull, so a missing project, method, module or class all give false.
    return psiMethod.module?.let { JavaEeClasses.Validation.Valid.getFqnOptional(project, it).orNull() } != null
}
