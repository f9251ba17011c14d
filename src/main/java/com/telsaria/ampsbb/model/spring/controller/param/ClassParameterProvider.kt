/*
 * Base provider for controller parameters that are identified by a class. It finds the class among
 * the project's libraries, recognises existing method parameters of that type, and adds new ones
 * through a template helper. The class lookup runs once, lazily, and is kept as a smart pointer,
 * so psiClass can become null later if the element is invalidated. Presence checks and reading
 * depend on that lookup, while writing uses only the descriptor's class name and variable name.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.model.spring.controller.param.RequestParameterProvider.Presentation
import com.telsaria.ampintellij.KotlinAsJavaSmartPointerFactory
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampsbb.model.spring.controller.EndpointParam
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiParameter
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.PsiTypesUtil

open class ClassParameterProvider(
    val project: Project,
    override val presentation: Presentation,
    val descriptor: ClassParamDescriptor,
) : RequestParameterProvider<ClassParamDescriptor> {

    /**
     * The lazy value is computed on first use only; if the name or the class is missing then, null
     * is cached and never retried.
     */
    private val pointer: SmartPsiElementPointer<PsiElement>? by lazy {
        val classFqn = descriptor.classFqn ?: return@lazy null
        project.findLibraryClass(classFqn)?.let { pc ->
            KotlinAsJavaSmartPointerFactory.createPointer(pc) { psiElement -> psiElement is PsiClass }
        }
    }

    val psiClass: PsiClass?
        get() = pointer?.element as? PsiClass

    override fun isPresented(psiMethod: PsiMethod): Boolean = psiClass != null

    override fun paramDescriptor(): ClassParamDescriptor = descriptor

    override fun read(psiParameter: PsiParameter): EndpointParam? {
        val psiClass = psiClass ?: return null
        // A parameter whose type is the class or any of its subtypes counts as this reserved
        // variable.
        return if (PsiTypesUtil.getClassType(psiClass).isAssignableFrom(psiParameter.type)) {
            EndpointParam.ReservedVariable(psiParameter)
        } else null
    }

    /**
     * Returns null and changes nothing when the method has no containing class, no template helper
     * exists, or the class name is unresolved.
     */
    override fun write(psiMethod: PsiMethod): PsiElement? {
        val targetClass = psiMethod.containingClass ?: return null
        val templateHelper = TemplateHelper.getInstance(targetClass) ?: return null
        val classFqn = descriptor.classFqn ?: return null
        return templateHelper.addParameterToMethodSignature(
            psiMethod,
            descriptor.variableName,
            classFqn,
        )
    }
}
