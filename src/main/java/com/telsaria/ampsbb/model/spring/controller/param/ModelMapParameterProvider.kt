/*
 * Offers Spring's ModelMap as a controller parameter named modelMap; as an Mvc provider it is not
 * presented on classes annotated RestController or ResponseBody.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

class ModelMapParameterProvider(project: Project) : MvcClassParameterProvider(
    project,
    MvcParameterPresentation(
        "Model Map",
        SpringBundle.message("spring.controller.request.param.help.modelMap")
    ),
    ClassParamDescriptor.Simple(
        "org.springframework.ui.ModelMap",
        "modelMap"
    )
)
