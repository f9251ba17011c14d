/*
 * Narrows the inherited presence check so Model-style parameters are offered only when the
 * containing class carries neither RestController nor ResponseBody.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiMethod

open class MvcClassParameterProvider(
    project: Project,
    presentation: RequestParameterProvider.Presentation,
    descriptor: ClassParamDescriptor
) : ClassParameterProvider(project, presentation, descriptor) {
    override fun isPresented(psiMethod: PsiMethod): Boolean {
        val isPresented = super.isPresented(psiMethod)
        // Example: on a RestController class the result is false even when the inherited check
        // passed.
        psiMethod.containingClass?.let { controllerClass ->
            val isRestController = controllerClass.hasAnnotation("org.springframework.web.bind.annotation.RestController")
                || controllerClass.hasAnnotation("org.springframework.web.bind.annotation.ResponseBody")
            return isPresented && !isRestController
        }

        // A method with no containing class is never presented.
        return false
    }
}
