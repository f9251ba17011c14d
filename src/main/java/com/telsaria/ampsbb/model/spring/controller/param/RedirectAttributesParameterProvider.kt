/*
 * Offers Spring's RedirectAttributes as a controller parameter named redirectAttributes under Mvc
 * Parameters; it is hidden on classes annotated RestController or ResponseBody.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

class RedirectAttributesParameterProvider(project: Project) : MvcClassParameterProvider(
    project,
    MvcParameterPresentation(
        "Redirect Attributes",
        SpringBundle.message("spring.controller.request.param.help.redirectAttributes")
    ),
    ClassParamDescriptor.Simple(
        "org.springframework.web.servlet.mvc.support.RedirectAttributes",
        "redirectAttributes"
    )
)
