/*
 * Defines the contract each controller-parameter provider meets: a per-method presence check, a
 * descriptor, reading an endpoint parameter from a PSI parameter, writing one into a method, and
 * display metadata; implementations are discovered through a project-level extension point.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.model.spring.controller.EndpointParam
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiParameter

import javax.swing.Icon

interface RequestParameterProvider<T : ControllerParamDescriptor> {
    fun isPresented(psiMethod: PsiMethod): Boolean

    fun paramDescriptor(): T

    fun read(psiParameter: PsiParameter): EndpointParam?
    fun write(psiMethod: PsiMethod): PsiElement?

    val presentation: Presentation

    companion object {
        val EP = ExtensionPointName<RequestParameterProvider<*>>(
            "com.telsaria.ampsbb.requestParamTypeProvider")

        fun providers(project: Project): List<RequestParameterProvider<*>> = EP.getExtensions(project).toList()

        /**
         * Unlike the project overload, this keeps only providers whose isPresented accepts the
         * method, so Mvc providers drop out on REST controllers.
         */
        fun providers(psiMethod: PsiMethod): List<RequestParameterProvider<*>> = EP.getExtensions(psiMethod.project)
                .filter { it.isPresented(psiMethod) }
    }

    interface Presentation {
        val name: String
        val icon: Icon?
        val category: String
        val description: String
    }
}
