/*
 * Answers controller questions for a project: whether a method handles requests, and which
 * parameter descriptors endpoints treat as reserved or as model parameters. isRequestMethod caches
 * its answer on the method. The two descriptor lists are rebuilt from their providers on every
 * call.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampsbb.SpringClasses
import com.telsaria.ampsbb.model.spring.controller.param.ClassParamDescriptor
import com.telsaria.ampsbb.model.spring.controller.param.ModelMapParameterProvider
import com.telsaria.ampsbb.model.spring.controller.param.ModelParameterProvider
import com.telsaria.ampsbb.model.spring.controller.param.MvcClassParameterProvider
import com.telsaria.ampsbb.model.spring.controller.param.RequestParameterProvider
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiMethod

@Service(Service.Level.PROJECT)
class ControllerService(val project: Project) {

    fun isRequestMethod(psiMethod: PsiMethod): Boolean {
        // A method without a containing class, or whose class fails BeanSearch.isController,
        // yields false. Otherwise the method must carry one of the annotations named by the first
        // component of each mapping entry.
        return psiMethod.cachedValue() {
            val beanClass = psiMethod.containingClass ?: return@cachedValue false
            if (!BeanSearch.isController(beanClass)) return@cachedValue false

            SpringClasses.ControllerAnnotations.requestMappingAnnotationsMap
                .any { psiMethod.hasAnnotation(it.first) }
        }
    }

    fun reservedEndpointParams(): List<ClassParamDescriptor> {
        // Descriptors keep the order of the providers; any provider whose descriptor is not
        // class-based contributes nothing.
        return RequestParameterProvider.providers(project)
            .map { it.paramDescriptor() }
            // keep only class-based descriptors
            .filterIsInstance<ClassParamDescriptor>()
    }

    fun modelEndpointParams(): List<ClassParamDescriptor> {
        // Only the Model and ModelMap providers are consulted, in that order, and each is built
        // fresh per call. No type filter is needed here, since the list compiles as
        // ClassParamDescriptor straight from paramDescriptor.
        return listOf<MvcClassParameterProvider>(ModelParameterProvider(project), ModelMapParameterProvider(project))
            .map { it.paramDescriptor() }
    }

    companion object {
        fun getInstance(project: Project): ControllerService = project.service()
    }
}
