/*
 * Offers a BindingResult parameter named bindingResult through the MVC class provider, using the
 * MVC presentation and help text from the message bundle.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

class BindingResultParameterProvider(project: Project) : MvcClassParameterProvider(
    project,
    MvcParameterPresentation(
        "Binding Result",
        SpringBundle.message("spring.controller.request.param.help.bindingResult"),
    ),
    ClassParamDescriptor.Simple(
        classFqn = "org.springframework.validation.BindingResult",
        variableName = "bindingResult",
    ),
)
