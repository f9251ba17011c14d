/*
 * Finds Spring exception-handler methods that apply to a controller: methods annotated with
 * ExceptionHandler in ControllerAdvice classes of the controller's module, followed by those in
 * the controller class itself. Each handler is paired with the throwable classes it handles. These
 * come from the annotation's class list, or from the method's throwable parameters when that list
 * gives none. Per-class results are wrapped in cachedValue on the class they belong to.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampjpb.util.libraryClass
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.util.isThrowable
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassObjectAccessExpression
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiMethod
import com.intellij.psi.impl.source.PsiClassReferenceType
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.AnnotatedElementsSearch

@Service(Service.Level.PROJECT)
class ExceptionHandlerManager(val project: Project) {
    companion object {
        fun getInstance(project: Project): ExceptionHandlerManager {
            return project.service()
        }
    }

    /**
     * May be null when the ControllerAdvice class cannot be found; global lookups then return
     * nothing.
     */
    private val controllerAdviceAnnotationPsi by project.libraryClass(
        "org.springframework.web.bind.annotation.ControllerAdvice",
    )

    /**
     * The default scope excludes test sources, so advice classes under test roots are not found.
     */
    fun globalExceptionHandlers(
        module: Module,
        scope: GlobalSearchScope = module.getModuleScope(false),
    ): List<ExceptionHandler> {
        val configurationAnnotationPsi = controllerAdviceAnnotationPsi
            ?: return emptyList()

        return AnnotatedElementsSearch.searchPsiClasses(configurationAnnotationPsi, scope)
            .flatMap { exceptionHandlers(it) }
    }

    fun controllerExceptionHandlers(controllerClass: PsiClass): List<ExceptionHandler> {
        // Global handlers come first in the result, local ones after. The combined list is held on
        // the controller class.
        return controllerClass.cachedValue {
            // A class with no module gets no handlers at all, not even its own local ones.
            val module = controllerClass.module
                ?: return@cachedValue emptyList()

            val globalHandlers = globalExceptionHandlers(module)
            val localHandlers = exceptionHandlers(controllerClass)
            globalHandlers + localHandlers
        }
    }

    private fun exceptionHandlers(psiClass: PsiClass): List<ExceptionHandler> {
        return psiClass.cachedValue {
            // allMethods includes inherited methods, so handlers declared in a superclass count
            // for the subclass.
            psiClass.allMethods
                .filter { it.hasAnnotation("org.springframework.web.bind.annotation.ExceptionHandler") }
                .map { ExceptionHandler(it, collectHandledThrowables(it)) }
        }
    }

    private fun collectHandledThrowables(psiMethod: PsiMethod): List<PsiClass> {
        val annotation = psiMethod.getAnnotation("org.springframework.web.bind.annotation.ExceptionHandler")
            ?: return emptyList()

        val value = annotation.findAttributeValue("value")
            ?: return emptyList()

        // arrayAttributeValues accepts a single value or an array. For example, {A.class, B.class}
        // yields [A, B]. Entries that are not class literals are dropped, and so are types that do
        // not resolve.
        val annotationClasses = AnnotationUtil.arrayAttributeValues(value)
            .filterIsInstance<PsiClassObjectAccessExpression>()
            .mapNotNull { (it.operand.type as? PsiClassReferenceType)?.resolve() }
        if (annotationClasses.isNotEmpty()) {
            return annotationClasses
        }

        // No classes listed in the annotation: use the throwable parameter types instead
        return psiMethod.parameterList.parameters
            .mapNotNull { it.type as? PsiClassType }
            .filter { it.isThrowable(project) }
            .mapNotNull { it.resolve() }
    }
}
