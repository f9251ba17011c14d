/*
 * Offers a Spring validation Errors parameter named errors through the MVC class provider, using
 * the MVC presentation and help text from the message bundle.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

class ErrorsParameterProvider(project: Project) : MvcClassParameterProvider(
    project,
    MvcParameterPresentation(
        "Errors",
        SpringBundle.message("spring.controller.request.param.help.errors"),
    ),
    ClassParamDescriptor.Simple(
        classFqn = "org.springframework.validation.Errors",
        variableName = "errors",
    ),
)
