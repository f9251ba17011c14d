/*
 * Offers a Spring Security CsrfToken parameter named csrfToken in the other-parameters group.
 * Detection and insertion are left to the base class provider.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

class CsrfTokenParameterProvider(project: Project) : ClassParameterProvider(
    project,
    OtherParameterPresentation(
        "CSRF Token",
        SpringBundle.message("spring.controller.request.param.help.csrfToken"),
    ),
    ClassParamDescriptor.Simple(
        classFqn = "org.springframework.security.web.csrf.CsrfToken",
        variableName = "csrfToken",
    ),
)
