/*
 * Offers Spring's HttpEntity as a request-category controller parameter, and replaces the
 * inherited write so that the inserted parameter carries a type argument.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod

internal class HttpEntityParameterProvider(project: Project) : ClassParameterProvider(
    project,
    RequestParamPresentation(
        "Http Entity",
        SpringBundle.message("spring.controller.request.param.help.httpEntity")
    ),
    ClassParamDescriptor.Simple(
        "org.springframework.http.HttpEntity",
        "httpEntity"
    )
) {
    /**
     * Returns null if the method has no containing class or the descriptor lacks a class name;
     * otherwise adds, for example, httpEntity typed
     * org.springframework.http.HttpEntity<java.lang.Object>.
     */
    override fun write(psiMethod: PsiMethod): PsiElement? = psiMethod.containingClass?.let(TemplateHelper::getInstance)
        ?.let { helper ->
            descriptor.classFqn?.let { fqn ->
                helper.addParameterToMethodSignature(
                    psiMethod, descriptor.variableName,
                    "$fqn<java.lang.Object>"
                )
            }
        }
}
