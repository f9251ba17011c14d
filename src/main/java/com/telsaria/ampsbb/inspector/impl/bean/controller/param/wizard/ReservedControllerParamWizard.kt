/*
 * Builds a single-step wizard that offers parameters a controller method could still add: reserved
 * types from request parameter providers, and HTTP headers. The candidate list is computed in the
 * constructor, before the step is registered and the wizard is initialized. Each descriptor
 * implements RequestParameterProviderHolder, so a selected item exposes the provider that writes
 * it.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.param.wizard

import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampjpb.util.getStringAttributeValue
import com.telsaria.ampsbb.model.spring.controller.param.ClassParamDescriptor
import com.telsaria.ampsbb.model.spring.controller.param.RequestParameterProvider
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.palette.bean.event.ChooseClassStep
import com.telsaria.ampsbb.ui.codegeneration.CodeGenerationWizard
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PsiTypesUtil

class ReservedControllerParamWizard(
        val project: Project,
        psiMethod: PsiMethod
): CodeGenerationWizard(
        SpringBundle.message("endpointParam.title"),
        project
) {

    private val reservedClassesStep: ChooseClassStep = ChooseClassStep(project, this)

    init {
        reservedClassesStep.classDescriptors = reservedControllerClasses(psiMethod)

        addStep(reservedClassesStep)
        init()

        helpButton.isVisible = false
        setModifierVisible(false)
    }

    /**
     * Returns the step's current classDescriptors list, the same property that is assigned in
     * init.
     */
    val selectedItems: List<SelectClassDescriptor>
        get() = reservedClassesStep.classDescriptors

    override fun getDimensionServiceKey(): String {
        return "com.telsaria.ampsbb.ui.codegeneration.ReservedControllerParamWizard"
    }

    private fun reservedControllerClasses(psiMethod: PsiMethod): List<SelectClassDescriptor> {
        return slowOrNonBlocking(Computable<List<SelectClassDescriptor>> {
            // Only parameters with class types are kept, because primitive and array types cannot
            // match a reserved class.
            val psiMethodParams = psiMethod.parameterList.parameters
                    .map { it.type }
                    .filterIsInstance(PsiClassType::class.java)

            // Collects the header names already bound by @RequestHeader on this method. Parameters
            // without the annotation or its name attribute are dropped.
            val existingHttpHeaders: List<String> = psiMethod.parameterList.parameters
                    .mapNotNull {
                        it.getAnnotation("org.springframework.web.bind.annotation.RequestHeader")?.getStringAttributeValue("name")
                    }

            val httpHeaders: List<HttpHeaderParamDescriptor> = SpringUtil.getHttpHeaders(project)
                    .map { HttpHeaderParamDescriptor(it) }
                    .filter { !existingHttpHeaders.contains(it.name) }

            val providerDescriptors = RequestParameterProvider.providers(psiMethod)
                    .mapNotNull {provider ->
                        val paramDescriptor = provider.paramDescriptor()
                        // Only providers that describe a class with a known name, which also
                        // resolves in the project's libraries, yield a descriptor. All other
                        // providers are skipped.
                        if (paramDescriptor !is ClassParamDescriptor) return@mapNotNull null
                        val fqn: String = paramDescriptor.classFqn ?: return@mapNotNull null
                        val pc = findLibraryClass(project, fqn)
                                ?: return@mapNotNull null

                        EndpointReservedParamDescriptor(pc, provider)
                    }
                    // skip reserved params whose type is already taken by a method parameter
                    .filter { param ->
                        psiMethodParams.none { methodParam ->
                            PsiTypesUtil.getClassType(param.psiClass!!).isAssignableFrom(methodParam)
                        }
                    }

            // Provider descriptors come first, followed by the header descriptors.
            val result = providerDescriptors.toMutableList<SelectClassDescriptor>()
            result.addAll(httpHeaders)
            result
        })
    }
}
