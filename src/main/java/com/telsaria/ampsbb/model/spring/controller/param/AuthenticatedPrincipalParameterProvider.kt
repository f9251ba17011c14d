/*
 * Offers a UserDetails parameter marked with @AuthenticationPrincipal as an authentication
 * parameter. Reading reports a parameter only when it carries that annotation and also passes the
 * base class type check. Writing lets the base class insert the parameter and then annotates it.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.model.spring.controller.EndpointParam
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.telsaria.ampsbb.service.annotation.getAnnotationElement
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiParameter

class AuthenticatedPrincipalParameterProvider(project: Project) : ClassParameterProvider(
    project,
    AuthenticationPresentation(
        "Authenticated Principal",
        SpringBundle.message("spring.controller.request.param.help.authenticatedPrincipal"),
    ),
    ClassParamDescriptor.Simple(
        classFqn = "org.springframework.security.core.userdetails.UserDetails",
        variableName = "authenticatedPrincipal",
    ),
) {

    /**
     * The annotation is checked first, so this provider does not report a UserDetails parameter
     * that lacks it.
     */
    override fun read(psiParameter: PsiParameter): EndpointParam? =
        if (psiParameter.getAnnotationElement("org.springframework.security.core.annotation.AuthenticationPrincipal") != null)
            super.read(psiParameter) else null

    override fun write(psiMethod: PsiMethod): PsiElement? {
        val psiElement = super.write(psiMethod)

        // Only the first parameter whose type text exactly equals the class name is matched, so a
        // subtype-typed parameter stays unannotated.
        val principalParameter = psiMethod.parameterList.parameters.firstOrNull { it.type.canonicalText == descriptor.classFqn }

        if (principalParameter != null) {
            principalParameter.addAnnotation("org.springframework.security.core.annotation.AuthenticationPrincipal")
        }

        // Returns the base result even when no parameter was found to annotate.
        return psiElement
    }
}
