/*
 * Class parameter provider whose class name comes from a Dynamic descriptor, so its presence
 * depends on the method's module.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.model.spring.controller.param.RequestParameterProvider.Presentation
import com.telsaria.ampjpb.util.module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiMethod

open class DynamicClassParameterProvider(
    project: Project,
    presentation: Presentation,
    descriptor: ClassParamDescriptor.Dynamic,
) : ClassParameterProvider(project, presentation, descriptor) {
    override fun isPresented(psiMethod: PsiMethod): Boolean {
        // The cast always succeeds because the constructor accepts only a Dynamic descriptor.
        val fqnDescriptor = (descriptor as ClassParamDescriptor.Dynamic).fqnDescriptor
        // The name must first resolve for the method's module; only then does the base check run,
        // which relies on the project-wide lookup.
        return fqnDescriptor.getFqnOptional(psiMethod.project, psiMethod.module).isPresent &&
                super.isPresented(psiMethod)
    }
}
