/*
 * Offers Spring's Model as a controller parameter named model under Mvc Parameters, and is hidden
 * on classes annotated RestController or ResponseBody.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

class ModelParameterProvider(project: Project) : MvcClassParameterProvider(
    project,
    MvcParameterPresentation(
        "Model",
        SpringBundle.message("spring.controller.request.param.help.model")
    ),
    ClassParamDescriptor.Simple(
        "org.springframework.ui.Model",
        "model"
    )
)
