/*
 * Gathers a class's injection declarations into one list in a fixed order: fields, then autowired
 * constructor parameters, then parameters of methods annotated with Autowired. Fields and
 * constructor parameters each pass through their own recognizer, which keeps only those it
 * accepts. Every parameter of an Autowired method is taken as is, with no recognizer. The class is
 * a project-level service obtained through getInstance.
 */
package com.telsaria.ampsbb.bean.navigation.injection

import com.telsaria.ampjpb.util.autowiredConstructor
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiParameter
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElementOfType

/**
 * Finds injection declarations in a class: injected fields, autowired constructor parameters and autowired method parameters.
 */
@Service(Service.Level.PROJECT)
class ContainingInjectionsSearch(private val project: Project) {
    companion object {
        fun getInstance(project: Project): ContainingInjectionsSearch = project.service()
    }

    fun findInjectionsInClass(psiClass: PsiClass): List<InjectionDeclaration> = buildList {
        addAll(findFieldInjectionsInClass(psiClass))
        addAll(findConstructorInjectionsInClass(psiClass))
        addAll(findSetterInjectionsInClass(psiClass))
    }

    private fun findFieldInjectionsInClass(psiClass: PsiClass): List<InjectionDeclaration> {
        val injectionRecognizer = FieldInjectionDeclarationRecognizer()
        // Fields the recognizer returns null for are left out.
        return psiClass.fields.mapNotNull(injectionRecognizer::recognizeInjection)
    }

    private fun findConstructorInjectionsInClass(psiClass: PsiClass): List<InjectionDeclaration> {
        // An empty list results when there is no autowired constructor or it cannot be converted
        // to a UMethod.
        return psiClass.autowiredConstructor()
            ?.toUElementOfType<UMethod>()
            ?.let { constructor ->
                val paramInjectionRecognizer = MethodParamInjectionDeclarationRecognizer()
                // Only parameters whose conclusion is a declaration are kept.
                constructor.uastParameters.asSequence()
                    .map(paramInjectionRecognizer::analyzeUParameter)
                    .mapNotNull { conclusion -> conclusion.ifDeclaration }
                    .toList()
            }.orEmpty()
    }

    /**
     * Any Autowired method counts, whatever its name or parameter count; a class that cannot be
     * converted to UAST gives an empty list.
     */
    private fun findSetterInjectionsInClass(psiClass: PsiClass): List<InjectionDeclaration> =
        psiClass.toUElementOfType<UClass>()
            ?.methods?.asSequence()
            ?.filter(::isAutowiredMethod)
            ?.flatMap(::getParametersAsInjections)
            ?.toList()
            .orEmpty()

    /**
     * Parameters without a PsiParameter Java view are skipped.
     */
    private fun getParametersAsInjections(method: UMethod): List<InjectionDeclaration.Parameter> =
        method.uastParameters
            .mapNotNull { it.javaPsi as? PsiParameter }
            .map(InjectionDeclaration::Parameter)

    /**
     * Matched by the annotation's fully qualified name.
     */
    private fun isAutowiredMethod(method: UMethod): Boolean =
        method.findAnnotation("org.springframework.beans.factory.annotation.Autowired") != null
}
